package com.draletro.mobile.daisy.c.a.smil;

// Section of the NCX document that is being parsed.
enum NcxState {
    /**
     * Before any section element. The section switches do nothing in this state.
     */
    INIT,
    HEAD,
    DOC_TITLE,
    DOC_AUTHOR,
    NAVMAP,
    PAGELIST,
    NAVLIST
}
