/*
 * Plain holder of one installed app's details; toString returns the title, so anything that
 * renders items through toString shows it.
 */
package com.selsalor.tools.xnotch_xoutof10.model;

import android.graphics.drawable.Drawable;

public final class AppItem {
    public long position;
    public long installTime;
    public String versionName;
    public int versionCode;
    public String title;
    public String packageName;
    public Drawable icon;
    @Override
    public final String toString() {
        return this.title;
    }
}
