/*
 * Holds preference key names and static helpers that read and write values through the tray
 * AppPreferences library. Each call builds a new AppPreferences from the context, so callers need
 * no shared instance. Night mode is stored as a boolean under the key night. hasNavigationBar
 * instead reads a framework boolean resource. The instance constructor opens a private
 * SharedPreferences file named preference, which is separate from the tray store.
 */
package com.selsalor.tools.xnotch_xoutof10.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;

public final class PreferenceHelper {
    public static String rateOneKey = "Rate_one";
    public static String tutorialKey = "Tutorial";

    public static String enableServiceKey = "enable_service";
    public static String showNotificationKey = "show_notification";

    public static String visibleLockscreenKey = "visible_lockscreen";

    public static String showHideBgKey = "show_hide_bg";

    public static String bgBlurKey = "bg_blur";

    public static String touchableHeightKey = "touchable_height";

    public static String autoTimeOffKey = "auto_time_off";

    private SharedPreferences preferences;

    public PreferenceHelper(Context context) {
        preferences = context.getSharedPreferences("preference", Context.MODE_PRIVATE);
    }

    public static int getInt(Context context, final String key) {
        net.grandcentrix.tray.AppPreferences preferences = new net.grandcentrix.tray.AppPreferences(context);
        // Returns 0 when the key has no stored value.
        return preferences.getInt(key, 0);
    }

    public static void putInt(Context context, String key, int value) {
        net.grandcentrix.tray.AppPreferences preferences = new net.grandcentrix.tray.AppPreferences(context);
        preferences.put(key, value);
    }

    public static void putString(Context context, String key, String value) {
        net.grandcentrix.tray.AppPreferences preferences = new net.grandcentrix.tray.AppPreferences(context);
        preferences.put(key, value);
    }

    public static void setNightMode(Context context, boolean value) {
        net.grandcentrix.tray.AppPreferences preference = new net.grandcentrix.tray.AppPreferences(context);
        preference.put("night", value);
    }

    public static boolean isNightMode(Context context) {
        return getBoolean(context, "night");
    }

    public static boolean hasNavigationBar(Resources resources) {
        // getIdentifier returns 0 when the framework has no such resource, so a missing resource
        // counts as no navigation bar.
        int id = resources.getIdentifier("config_showNavigationBar", "bool", "android");
        return id > 0 && resources.getBoolean(id);
    }

    public static String getString(Context context,String key,String defaultString){
        net.grandcentrix.tray.AppPreferences preference = new net.grandcentrix.tray.AppPreferences(context);
        // defaultString is returned when the key is absent.
        return preference.getString(key,defaultString);
    }

    private static boolean getBoolean(Context context, String key) {
        net.grandcentrix.tray.AppPreferences preferences = new net.grandcentrix.tray.AppPreferences(context);
        return preferences.getBoolean(key);
    }
}
