/*
 * Builds a row of square icons from the shortcuts stored under "arr_app" and lets a finger either
 * tap one or pan the row. Each icon's click calls listener.launchApp without a null check, so
 * listener must be set before a tap. Every event passes first through onInterceptTouchEvent, which
 * records the down position and locks the outer scroll view. Once a move passes the touch slop and
 * maxScroll is positive, panning turns on, the intercept returns true, and onTouchEvent scrolls
 * the row itself. endGesture releases both locks on up or cancel, releasing the list only if a pan
 * locked it.
 */
package com.selsalor.tools.xnotch_xoutof10.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.selsalor.tools.xnotch_xoutof10.R;
import com.selsalor.tools.xnotch_xoutof10.model.AppItem;
import com.selsalor.tools.xnotch_xoutof10.utils.AppUtils;

/**
 * The panel's row of app shortcuts: one icon per app stored under "arr_app", in the stored order.
 * Tapping an icon hands its package to listener.launchApp. While a finger is on the row the panel's
 * scroll view is locked (lockScrollView); when the icons do not fit, the row pans along its
 * orientation, and the list is locked for the pan (lockScrollList).
 */
public class CustomLayout extends LinearLayout {

    public interface OnAppLaunchListener {
        void launchApp(String packageName);

        void lockScrollView();

        void unlockScrollView();

        void lockScrollList();

        void unlockScrollList();
    }

    /**
     * Receives launches and the lock and unlock calls; the touch code checks it for null, the icon
     * clicks do not.
     */
    public OnAppLaunchListener listener;
    /**
     * The context handed to AppUtils.loadItems when the icons are built.
     */
    public Context service;
    private final int touchSlop;
    /**
     * downPos is where the finger went down, along the orientation, for the slop test; lastPos is
     * the previous position, for each pan step.
     */
    private float downPos, lastPos;
    /**
     * True from the move that passes the slop until up or cancel; while true the intercept claims
     * the gesture.
     */
    private boolean panning;

    public CustomLayout(Context context) {
        this(context, null);
    }

    public CustomLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setupApps() {
        // Clearing first keeps a reload from adding every icon a second time.
        removeAllViews();
        int size = getResources().getDimensionPixelSize(R.dimen.size_oval);
        for (final AppItem item : AppUtils.loadItems(service, "-_-", "___", "arr_app")) {
            ImageView icon = new ImageView(getContext());
            icon.setImageDrawable(item.icon);
            icon.setContentDescription(item.title);
            icon.setScaleType(ImageView.ScaleType.FIT_CENTER);
            LayoutParams params = new LayoutParams(size, size);
            // A sixth of the icon on each side, by integer division: with size 60 px the margin is
            // 10 px, so each icon takes 80 px along the row.
            params.setMargins(size / 6, size / 6, size / 6, size / 6);
            icon.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.launchApp(item.packageName);
                }
            });
            addView(icon, params);
        }
        // Back to the start, so a rebuilt, shorter row cannot keep an offset past its new end.
        scrollTo(0, 0);
    }

    /** Reads "arr_app" again, after the shortcuts were chosen or rearranged. */
    public void reload() {
        setupApps();
    }

    /**
     * The coordinate along the row's orientation, so the same code serves horizontal and vertical
     * rows.
     */
    private float position(MotionEvent ev) {
        return getOrientation() == HORIZONTAL ? ev.getX() : ev.getY();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning false until a pan starts lets a plain tap reach the icon's click listener.
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downPos = lastPos = position(ev);
                panning = false;
                // Locks the outer scroll on every down, taps included, so the panel stays still
                // while the finger is on the row.
                if (listener != null) listener.lockScrollView();
                break;
            case MotionEvent.ACTION_MOVE:
                startPanIfMoved(ev);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                endGesture();
                break;
        }
        // Once true, the rest of the gesture goes to onTouchEvent and the icon under the finger
        // gets a cancel instead of a click.
        return panning;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Claims a down no icon took, such as one between icons, so that gesture's moves
                // still arrive here.
                return true;
            case MotionEvent.ACTION_MOVE:
                startPanIfMoved(ev);
                if (!panning) return true;
                float pos = position(ev);
                // Moving the finger back moves the content forward: lastPos 200 and pos 170 add 30
                // to the current scroll, clamped to 0..maxScroll.
                int offset = Math.max(0, Math.min(maxScroll(),
                        (getOrientation() == HORIZONTAL ? getScrollX() : getScrollY()) + Math.round(lastPos - pos)));
                // Advances each step so every move adds only its own distance.
                lastPos = pos;
                if (getOrientation() == HORIZONTAL) scrollTo(offset, 0);
                else scrollTo(0, offset);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                endGesture();
                return true;
        }
        return false;
    }

    /** A move past the touch slop starts a pan, if the icons reach past the row. */
    private void startPanIfMoved(MotionEvent ev) {
        // maxScroll() > 0 means a row that fits never pans and never locks the list.
        if (!panning && Math.abs(position(ev) - downPos) > touchSlop && maxScroll() > 0) {
            panning = true;
            // Starting from here rather than from downPos keeps the first pan step from jumping by
            // the slop distance.
            lastPos = position(ev);
            if (listener != null) listener.lockScrollList();
        }
    }

    private void endGesture() {
        // Releasing the list only when a pan locked it keeps lock and unlock calls paired.
        if (panning && listener != null) listener.unlockScrollList();
        panning = false;
        if (listener != null) listener.unlockScrollView();
    }

    /** How far the icons reach past the row's end. */
    private int maxScroll() {
        if (getChildCount() == 0) return 0;
        View last = getChildAt(getChildCount() - 1);
        // Every child gets this class's LayoutParams from setupApps, so the cast holds.
        LayoutParams params = (LayoutParams) last.getLayoutParams();
        // Example: last icon's right edge 500, right margin 10 and width 400 give 110 px of pan; a
        // row wider than its icons gives 0.
        return getOrientation() == HORIZONTAL
                ? Math.max(0, last.getRight() + params.rightMargin - getWidth())
                : Math.max(0, last.getBottom() + params.bottomMargin - getHeight());
    }
}
