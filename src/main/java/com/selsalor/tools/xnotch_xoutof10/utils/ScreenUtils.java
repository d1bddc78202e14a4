/*
 * Provides two static helpers: one builds a solid oval drawable sized by the size_oval dimension,
 * and the other writes the system auto-rotate setting.
 */
package com.selsalor.tools.xnotch_xoutof10.utils;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.provider.Settings;

import com.selsalor.tools.xnotch_xoutof10.R;

public final class ScreenUtils {

    public static GradientDrawable createOvalDrawable(int color, Context context) {
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setShape(GradientDrawable.OVAL);
        // getDimension returns pixels as a float, which the cast truncates, so 24.6 becomes 24.
        int sizeOval = (int) context.getResources().getDimension(R.dimen.size_oval);
        gradientDrawable.setSize(sizeOval, sizeOval);
        gradientDrawable.setColor(color);
        return gradientDrawable;
    }

    public static void setAutoRotate(boolean autoRotate, Context context) {
        // Writes 1 to turn accelerometer rotation on and 0 to turn it off. Writing system settings
        // needs the write-settings permission granted to the app.
        Settings.System.putInt(context.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, autoRotate ? 1 : 0);
    }

}
