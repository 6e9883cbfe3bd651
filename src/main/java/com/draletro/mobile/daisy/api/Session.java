/*
 * Empty marker type; BaseApiClient holds one as its session field.
 */
package com.draletro.mobile.daisy.api;

public interface Session {
}
