/*
 * Holds key strings and corner ids shared across the app, plus one static bitmap slot. All fields
 * are public static and not final, so any code can reassign them.
 */
package com.selsalor.tools.xnotch_xoutof10.utils;

import android.graphics.Bitmap;

public final class XNotchConstants {

    public static String updateKey = "update";
    /**
     * Corner ids run from 1 to 4 in the order left bottom, right bottom, left top, right top.
     */
    public static int cornerLeftBottomId = 1;
    public static int cornerRightBottomId = 2;
    public static int cornerLeftTopId = 3;
    public static int cornerRightTopId = 4;
    public static String keyLeftBottomCorner = "LEFT_BOTTOM_CORNER";
    public static String keyRightBottomCorner = "RIGHT_BOTTOM_CORNER";
    public static String keyLeftTopCorner = "LEFT_TOP_CORNER";
    public static String keyRightTopCorner = "RIGHT_TOP_CORNER";
    public static String keyHorizontalBonus = "HORIZONTAL_BONUS";
    public static String keyRadiusCorner = "RADIUS_CORNER";
    public static String keyColorNotch = "COLOR_NOTCH";
    public static String keyEnableXNotch = "ENABLE_XNOTCH";
    public static String keyVerticalBonus = "VERTICAL_BONUS";
    public static String keyShowXNotch = "SHOW_XNOTCH";
    public static String keyActionUpdateXNotch = "ACTION_UPDATE_XNOTCH";
    public static String keyActionUpdateXNotchAddRemove = "ACTION_UPDATE_XNOTCH_ADD_REMOVE";
    /**
     * A single process-wide bitmap slot that stays null until some code assigns it.
     */
    public static Bitmap notchBitmap;
}
