package com.draletro.mobile.daisy;

import android.content.DialogInterface;

final class ResumeDialogListener implements DialogInterface.OnClickListener
{
    final AbstractReaderActivity activity;

    private final String resumeFile;
    private final String resumeName;
    private final String resumeSection;
    private final long   resumeStart;
    private final long   resumeEnd;

    /**
     * Holds the saved position until the user picks; section, start and end are passed on
     * unchanged.
     */
    ResumeDialogListener(final AbstractReaderActivity activt, final String resumeFile,
                         final String resumeName,final String section,final long resumeS,
                         final long resumeE)
    {
        this.activity     = activt;
        this.resumeFile   = resumeFile;
        this.resumeName   = resumeName;
        this.resumeSection= section;
        this.resumeStart  = resumeS;
        this.resumeEnd    = resumeE;
    }

    @Override
    public final void onClick(final DialogInterface dialog, final int which)
    {
        // which is the chosen list item: 0 resumes with true, 1 with false; any other value,
        // including the negative button codes, does nothing.
        if      (which == 0) activity.openBookmarkActivity(true,resumeFile,resumeName,
                resumeSection,resumeStart,resumeEnd);

        else if (which == 1) activity.openBookmarkActivity(false,resumeFile,resumeName,
                resumeSection,resumeStart,resumeEnd);
    }
}
