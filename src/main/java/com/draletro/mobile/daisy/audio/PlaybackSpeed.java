package com.draletro.mobile.daisy.audio;

/**
 * Speed steps of the NLS player, slowest first. The speed seek bars use a step's ordinal as their
 * progress, so a bar's max is values().length - 1 and NORMAL_SPEED sits at index 2.
 */
public enum PlaybackSpeed {
    HALF_SPEED(0.5f),
    THREE_QUARTER_SPEED(0.75f),
    NORMAL_SPEED(1.0f),
    ONE_AND_A_QUARTER_SPEED(1.25f),
    ONE_AND_A_HALF_SPEED(1.5f),
    ONE_AND_THREE_QUARTER_SPEED(1.75f),
    DOUBLE_SPEED(2.0f);

    private final float value;

    private PlaybackSpeed(float value) {
        this.value = value;
    }

    /**
     * The time-scale factor handed to the native decoder: 2.0 plays twice as fast.
     */
    public final float getValue() {
        return value;
    }

    public final double getMultiplier() {
        return value;
    }

    /**
     * Shown next to the speed bar, e.g. "1.5x".
     */
    @Override
    public final String toString() {
        return Double.toString(getMultiplier()) + "x";
    }
}
