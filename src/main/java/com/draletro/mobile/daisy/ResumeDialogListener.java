/*
 * Click handler for a two-choice resume dialog that forwards a saved reading position to the
 * activity's bookmark opener. The constructor captures the preview text, SMIL path and stack, and
 * the audio and text offsets. onClick passes them on with a flag that is true for the first choice
 * and false for the second.
 */
package com.draletro.mobile.daisy;

import android.content.DialogInterface;

final class ResumeDialogListener implements DialogInterface.OnClickListener
{
    final AbstractReaderActivity activity;

    private final String preview;
    private final String smilPath;
    private final String smilStack;
    private final long   audioOffset;
    private final long   textOffset;

    /**
     * Holds the saved position until the user picks; stack and offsets are passed on
     * unchanged.
     */
    ResumeDialogListener(final AbstractReaderActivity activity, final String preview,
                         final String smilPath,final String smilStack,final long audioOffset,
                         final long textOffset)
    {
        this.activity    = activity;
        this.preview     = preview;
        this.smilPath    = smilPath;
        this.smilStack   = smilStack;
        this.audioOffset = audioOffset;
        this.textOffset  = textOffset;
    }

    @Override
    public final void onClick(final DialogInterface dialog, final int which)
    {
        // which is the chosen item's position: 0 passes true, 1 passes false, and any other value,
        // such as a negative DialogInterface button constant, does nothing.
        if      (which == 0) activity.openBookmarkActivity(true,preview,smilPath,
                smilStack,audioOffset,textOffset);

        else if (which == 1) activity.openBookmarkActivity(false,preview,smilPath,
                smilStack,audioOffset,textOffset);
    }
}
