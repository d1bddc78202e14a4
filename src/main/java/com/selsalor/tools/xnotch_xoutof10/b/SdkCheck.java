/*
 * Reports whether the device runs API 24 or later; the strobe code uses it to choose camera2 over
 * the legacy camera.
 */
package com.selsalor.tools.xnotch_xoutof10.b;

import android.os.Build;

public final class SdkCheck {
    public static boolean isNougatOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
    }
}
