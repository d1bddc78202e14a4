/*
 * Mutable holder for one app's label, package name, icon, optional activity name, selection flag
 * and sort order. The constructors fill only label, package, icon and optionally activity, leaving
 * selected false and order 0.
 */
package com.selsalor.tools.xnotch_xoutof10.model;

import android.graphics.drawable.Drawable;

public final class AppInfo {
    public String label;
    public String packageName;
    public Drawable icon;
    public String activityName;
    public boolean selected;
    public int order;

    public AppInfo() {
    }

    public AppInfo(String label, String packageName, Drawable icon) {
        this.label = label;
        this.icon = icon;
        this.packageName = packageName;
    }

    public AppInfo(String label, String packageName, String activityName, Drawable icon) {
        this.label = label;
        this.icon = icon;
        this.packageName = packageName;
        this.activityName = activityName;
    }

}
