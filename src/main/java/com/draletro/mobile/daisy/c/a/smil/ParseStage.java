/*
 * Sections of a SMIL file that SmilParser tracks: before head, inside head and inside body.
 */
package com.draletro.mobile.daisy.c.a.smil;

enum ParseStage {
    INIT, HEAD, BODY
}
