package com.selsalor.tools.xnotch_xoutof10.view;

import android.view.animation.Interpolator;
public class BounceInterpolator implements Interpolator {
}
