/*
 * Package-private marker interface with no methods to implement.
 */
package com.jallalin.upgrade;

interface UpdateListener {
}
