/*
 * Sections of a DTBook document that DtbookParser records as it reaches them.
 */
package com.draletro.mobile.daisy.c.a.smil;

enum DtbookStage {
    INIT, FRONTMATTER, BODYMATTER, REARMATTER 
}
