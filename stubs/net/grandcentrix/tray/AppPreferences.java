package net.grandcentrix.tray;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * A small replacement for the Tray library's AppPreferences (net.grandcentrix.tray), holding only
 * the members this app calls. It hands on to the platform's SharedPreferences: every instance uses
 * the one shared file "tray", so what one component writes the next reads. MODE_MULTI_PROCESS
 * reloads the file when another process changed it, and put commits at once. Like Tray, values
 * are kept as text, so a value put as one type can be read as another that it parses to.
 */
public class AppPreferences {
    private final SharedPreferences preferences;

    public AppPreferences(Context context) {
        preferences = context.getApplicationContext().getSharedPreferences("tray", Context.MODE_MULTI_PROCESS);
    }

    public int getInt(String key, int defaultValue) {
        String value = preferences.getString(key, null);
        return value == null ? defaultValue : Integer.parseInt(value);
    }

    public String getString(String key, String defaultValue) {
        return preferences.getString(key, defaultValue);
    }

    /** An unset key reads as false. */
    public boolean getBoolean(String key) {
        // The library's getBoolean throws ItemNotFoundException for an unset key instead of
        // answering false.
        return Boolean.parseBoolean(preferences.getString(key, null));
    }

    public boolean put(String key, int value) {
        return put(key, String.valueOf(value));
    }

    public boolean put(String key, boolean value) {
        return put(key, String.valueOf(value));
    }

    public boolean put(String key, String value) {
        return preferences.edit().putString(key, value).commit();
    }
}
