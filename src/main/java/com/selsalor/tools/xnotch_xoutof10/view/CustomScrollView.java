/*
 * Wraps ScrollView so that a flag can switch its scrolling off. While enableScrolling is false,
 * both touch methods return false without running the ScrollView code, so touches stay with the
 * child views.
 */
package com.selsalor.tools.xnotch_xoutof10.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * The panel's vertical scroll view. Scrolling can be switched off while a gesture inside it (the
 * shortcut row) must keep the touches.
 */
public class CustomScrollView extends ScrollView {
    private boolean enableScrolling = true;

    public CustomScrollView(Context context) {
        super(context);
    }

    public CustomScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setEnableScrolling(boolean enableScrolling) {
        this.enableScrolling = enableScrolling;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // With the flag off, the scroll view never takes a gesture from a child.
        return enableScrolling && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // With the flag off, touches that reach the scroll view itself do not scroll it either.
        return enableScrolling && super.onTouchEvent(ev);
    }
}
