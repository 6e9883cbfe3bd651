/*
 * Extends the standard progress bar with a second marker: a fraction set by setProgressFraction is
 * drawn as a vertical red line over the bar. It is kept apart from the bar's own integer progress.
 * Setting the fraction redraws the view.
 */
package com.draletro.mobile.daisy;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.util.AttributeSet;
import android.widget.ProgressBar;

public class DoubleProgressBar extends ProgressBar  {

    private Paint linePaint = new Paint();

    /**
     * Marker position as a fraction of the width; only values strictly between 0 and 1 are drawn.
     */
    private float progress;

    public DoubleProgressBar(final Context context) {
        super(context);
        initPaint();
    }

    public DoubleProgressBar(final Context context, final AttributeSet customAttributes) {
        super(context, customAttributes);
        initPaint();
    }

    public DoubleProgressBar(final Context context, final AttributeSet customAttributes, final int defaultStyle) {
        super(context, customAttributes, defaultStyle);
        initPaint();
    }

    private void initPaint() {
        linePaint.setColor(Color.RED);
        linePaint.setStrokeWidth(3);
        linePaint.setStyle(Style.STROKE);
    }

    public final void setProgressFraction(final float progress) {
        this.progress = progress;
        // invalidate schedules onDraw, so the marker moves at once.
        invalidate();

    }
    
    public final float getProgressFraction()
    {
        return this.progress;
    }

    @Override
    protected synchronized void onDraw(final Canvas canvas) {

        super.onDraw(canvas);

        // Marker line at the current fraction of the width.
        if ((progress > 0) && (progress < 1)) {
            final int width = canvas.getWidth();
            final int height = canvas.getHeight();
            // Example: a fraction of 0.25 on a 400-pixel-wide canvas draws the line at x = 100
            // across the full height.
            canvas.drawLine(progress * width, 0, progress * width, height, linePaint);
        }

    }
}
