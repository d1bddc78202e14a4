package com.selsalor.tools.xnotch_xoutof10.view;

import android.view.animation.Interpolator;

/**
 * A springy curve: it shoots past the end value and swings around it with a shrinking swing.
 * amplitude is the time (as a part of the whole animation) in which the swing shrinks by a factor
 * e, so a smaller value settles sooner; frequency is how fast it swings, in radians per whole
 * animation. The swing left at the end is spread over the whole curve, so it ends exactly at 1.
 */
public class BounceInterpolator implements Interpolator {
    private final double amplitude;
    private final double frequency;

    public BounceInterpolator(double amplitude, double frequency) {
        this.amplitude = amplitude;
        this.frequency = frequency;
    }

    @Override
    public float getInterpolation(float time) {
        return (float) (1 - swing(time) + time * swing(1));
    }

    private double swing(double time) {
        return Math.exp(-time / amplitude) * Math.cos(frequency * time);
    }
}
