/*
 * Draws a rounded bar whose white fill is clipped from the progress line down, with an icon near
 * the bottom, and turns vertical drags into levels. The subclasses supply onLevelChanged and onTap
 * and set isVolume and vibrator, which moveTo reads. At the down, a touch stops its parents from
 * intercepting, so an enclosing scroll view cannot take the drag; up or cancel lifts that again.
 */
package com.selsalor.tools.xnotch_xoutof10.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * The panel's sliders (MyViewBG, MyViewBG2, MyViewBGTorch): a rounded bar that fills from the
 * bottom. progress is the part of the bar left empty, in percent counted from the top, so a level
 * L is shown with setProgress(100 - L). Dragging sets the level where the finger is and reports it
 * through onLevelChanged; lifting the finger without having dragged is a tap (onTap).
 */
abstract class SliderBar extends View {

    boolean isVolume;
    Vibrator vibrator;
    /**
     * Starts at 50, half filled, until setProgress is called.
     */
    int progress = 50;
    private Bitmap iconOnEmpty, iconOnFill;
    private final Paint backPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private final int touchSlop;
    private float downY;
    private boolean dragged;

    SliderBar(Context context) {
        this(context, null);
    }

    SliderBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        backPaint.setColor(Color.argb(90, 0, 0, 0));
        fillPaint.setColor(Color.argb(230, 255, 255, 255));
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setIcons(Bitmap iconOnEmpty, Bitmap iconOnFill) {
        this.iconOnEmpty = iconOnEmpty;
        this.iconOnFill = iconOnFill;
        invalidate();
    }

    public void setProgress(int progress) {
        // Clamped to 0..100 so that onDraw's clip and moveTo's level stay in range.
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    /** The level reached by a drag. */
    abstract void onLevelChanged(int level);

    /** A tap: the finger went up without dragging. */
    abstract void onTap();

    @Override
    protected void onDraw(Canvas canvas) {
        // The corner radius is a quarter of the shorter side: 40 px for a bar 160 px wide.
        float w = getWidth(), h = getHeight(), radius = Math.min(w, h) / 4f;
        rect.set(0, 0, w, h);
        canvas.drawRoundRect(rect, radius, radius, backPaint);
        canvas.save();
        // Keeps only the part below the fill line: progress 30 on a 200 px bar clips from y 60
        // down.
        canvas.clipRect(0, h * progress / 100f, w, h);
        canvas.drawRoundRect(rect, radius, radius, fillPaint);
        canvas.restore();
        // The icon sits at the bottom: its filled form once the fill covers it.
        Bitmap icon = h * progress / 100f < h * 3 / 4f ? iconOnFill : iconOnEmpty;
        if (icon != null) {
            // The icon's side is the smaller of half the width and a quarter of the height; it is
            // centred and drawn half a side above the bottom.
            float size = Math.min(w / 2f, h / 4f);
            rect.set((w - size) / 2, h - size * 3 / 2, (w + size) / 2, h - size / 2);
            canvas.drawBitmap(icon, null, rect, null);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                dragged = false;
                // Stops ancestors such as the panel's scroll view from intercepting the rest of
                // this gesture.
                if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                // Moves within the slop leave dragged false, so a small jitter still counts as a
                // tap.
                if (!dragged && Math.abs(event.getY() - downY) > touchSlop) dragged = true;
                if (dragged) moveTo(event.getY());
                return true;
            case MotionEvent.ACTION_UP:
                // A tap only when no move passed the slop; up then falls into the cancel case to
                // release the parent.
                if (!dragged) onTap();
                // fall through
            case MotionEvent.ACTION_CANCEL:
                if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(false);
                return true;
        }
        return false;
    }

    /** Puts the fill line at y and reports the new level; the volume bar ticks on each of its 15 steps. */
    private void moveTo(float y) {
        // y over height as a percent from the top: y 50 on a 200 px bar gives progress 25, level
        // 75; a finger above or below the bar clamps to 0 or 100.
        int newProgress = Math.max(0, Math.min(100, Math.round(y * 100 / getHeight())));
        // An unchanged value gives no tick and no report.
        if (newProgress == progress) return;
        int oldLevel = 100 - progress, level = 100 - newProgress;
        setProgress(newProgress);
        // Volume ticks when level*15/100 changes: going from 60 to 59 is step 9 to 8, a tick;
        // other bars tick only on reaching 0 or 100.
        boolean tick = isVolume ? oldLevel * 15 / 100 != level * 15 / 100 : level == 0 || level == 100;
        if (tick && vibrator != null) vibrator.vibrate(10);
        onLevelChanged(level);
    }
}
