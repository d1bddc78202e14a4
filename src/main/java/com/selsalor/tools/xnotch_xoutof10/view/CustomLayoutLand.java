/*
 * Adds only init, which rebuilds the icons through setupApps. As with CustomLayout, listener must
 * be set before an icon is tapped.
 */
package com.selsalor.tools.xnotch_xoutof10.view;

import android.content.Context;
import android.util.AttributeSet;

/** The landscape panel's row of app shortcuts: the same row as CustomLayout, filled by init(). */
public class CustomLayoutLand extends CustomLayout {

    public CustomLayoutLand(Context context) {
        super(context);
    }

    public CustomLayoutLand(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void init() {
        setupApps();
    }
}
