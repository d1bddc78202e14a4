/*
 * Draws a filled notch shape and rounded screen corners as an overlay View, using geometry and
 * colour read from shared preferences. The constructor reads the status bar height, loads the
 * settings and registers a receiver. Each update broadcast reloads the settings and calls
 * invalidate, so draw repaints with the new values. draw places the notch by display rotation: on
 * the top edge in portrait, the left edge at rotation 90 and the right edge at 270. It then masks
 * each enabled corner. The receiver is unregistered when the view leaves its window.
 */
package com.selsalor.tools.xnotch_xoutof10.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;

import com.selsalor.tools.xnotch_xoutof10.utils.AppUtils;
import com.selsalor.tools.xnotch_xoutof10.utils.XNotchConstants;

public final class NotchOverlayView extends View {
    Context context;
    Paint paint;
    int statusBarHeight;
    /**
     * Settings mirrored from preferences by loadSettings; draw reads them and the receiver
     * refreshes them.
     */
    int shapeMode, color, notchWidth, cornerRadius, bottomLeftCorner, padding, topLeftCorner, bottomRightCorner, topRightCorner;
    /**
     * Extra half-width of the notch in pixels, derived in draw as notchWidth minus 60. The default
     * width of 60 gives 0, and a width of 80 widens each side by 20.
     */
    int curveOffset;
    /**
     * Used only to read the display rotation in draw.
     */
    private WindowManager windowManager;

    public NotchOverlayView(Context context, WindowManager wm) {
        super(context);
        this.context = context;
        this.paint = null;
        this.statusBarHeight = 0;
        this.paint = new Paint();
        Resources resources = context.getResources();
        int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
        // Height of the system status bar dimension in pixels, or 0 when the platform defines no
        // such resource; it sets how far the notch reaches from the edge.
        this.statusBarHeight = resourceId > 0 ? resources.getDimensionPixelSize(resourceId) : 0;
        this.windowManager = wm;
        this.loadSettings();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(XNotchConstants.keyActionUpdateXNotch);
        // Registered on the passed context, so that context must outlive the view until
        // onDetachedFromWindow unregisters the receiver.
        context.registerReceiver(settingsReceiver, intentFilter);
    }

    private BroadcastReceiver settingsReceiver = new BroadcastReceiver() {
        @Override
        public final void onReceive(Context context, Intent intent) {
            // Only the update action triggers a reload; invalidate then schedules draw with the
            // new values.
            if (intent != null && intent.getAction().equals(XNotchConstants.keyActionUpdateXNotch)) {
                loadSettings();
                invalidate();
            }
        }
    };

    /**
     * Defaults: black, notch width and corner radius 60, no vertical padding, and the notch shown
     * (1). Each corner flag defaults to 0, which means that corner is drawn.
     */
    public final void loadSettings() {
        color = AppUtils.getIntPreference(context, XNotchConstants.keyColorNotch, Color.BLACK);
        notchWidth = AppUtils.getIntPreference(context, XNotchConstants.keyHorizontalBonus, 60);
        cornerRadius = AppUtils.getIntPreference(context, XNotchConstants.keyRadiusCorner, 60);
        bottomLeftCorner = AppUtils.getIntPreference(context, XNotchConstants.keyLeftBottomCorner, 0);
        topLeftCorner = AppUtils.getIntPreference(context, XNotchConstants.keyLeftTopCorner, 0);
        bottomRightCorner = AppUtils.getIntPreference(context, XNotchConstants.keyRightBottomCorner, 0);
        topRightCorner = AppUtils.getIntPreference(context, XNotchConstants.keyRightTopCorner, 0);
        padding = AppUtils.getIntPreference(context, XNotchConstants.keyVerticalBonus, 0);
        shapeMode = AppUtils.getIntPreference(context, XNotchConstants.keyShowXNotch, 1);
    }


    @Override
    public final void draw(Canvas canvas) {
        // Everything is painted in one filled, anti-aliased colour. An exception during drawing is
        // logged, and the rest of that frame is skipped instead of propagating.
        super.draw(canvas);
        try {
            int width = getWidth();
            int height = getHeight();
            paint.setColor(color);
            paint.setStyle(Paint.Style.FILL);
            paint.setAntiAlias(true);
            Path path = new Path();
            // Only shape mode 1 draws a notch; any other value leaves just the corners.
            if (shapeMode == 1) {
                // Portrait (rotation 0 or 180)
                if (this.windowManager != null && this.windowManager.getDefaultDisplay().getOrientation() == Surface.ROTATION_0 || this.windowManager.getDefaultDisplay().getOrientation() == Surface.ROTATION_180) {
                    // Portrait notch, centred at the top. Example with width 1080, notchWidth 60
                    // and a status bar of 63: left = 360 - 67 - 0 = 293 and right = 720 + 67 =
                    // 787. The rect runs from -63 to 63, so only its lower half, with its rounded
                    // lower corners, shows.
                    curveOffset = notchWidth - 60;
                    canvas.drawRoundRect(
                            new RectF((width / 3) - (width / 16) - curveOffset, -statusBarHeight - padding,
                                    ((width * 2) / 3) + (width / 16) + curveOffset, (float) statusBarHeight + (float) padding),
                            50.0f, 50.0f, paint);

                    // Adds a curved fill, 20 pixels square, just outside each end of the notch on
                    // the top edge, blending the notch into the edge. The same path object keeps
                    // its earlier shapes, so each drawPath repaints them too.
                    path.moveTo((float) ((width / 3) - (width / 16) - 20) - curveOffset, 0);
                    path.lineTo((float) ((width / 3) - (width / 16)) - curveOffset, 0);
                    path.arcTo(
                            new RectF((float) ((width / 3) - (width / 16) - 20) - curveOffset, 0,
                                    (float) ((width / 3) - (width / 16)) - curveOffset, 20),
                            0, -90.0f);
                    canvas.drawPath(path, paint);
                    path.moveTo((float) (((width * 2) / 3) + (width / 16)) + curveOffset, 0);
                    path.lineTo((float) (((width * 2) / 3) + (width / 16) + 20) + curveOffset, 0);
                    path.arcTo(
                            new RectF((float) (((width * 2) / 3) + (width / 16)) + curveOffset, 0,
                                    (float) (((width * 2) / 3) + (width / 16) + 20) + curveOffset, 20),
                            -90.0f, -90.0f);
                    canvas.drawPath(path, paint);
                }

                // Landscape (rotation 90)
                if (this.windowManager != null && this.windowManager.getDefaultDisplay().getOrientation() == Surface.ROTATION_90) {
                    // At rotation 90 the same shape is turned onto the left edge, with height
                    // taking the place of width and padding extending the notch to the right.
                    curveOffset = notchWidth - 60;
                    canvas.drawRoundRect(
                            new RectF(-statusBarHeight - padding, (height / 3) - (height / 16) - curveOffset,
                                    (float) statusBarHeight + padding, ((height * 2) / 3) + (height / 16) + curveOffset),
                            50.0f, 50.0f, paint);

                    // Here the end fills sit on the left edge, spanning x from 0 to 20, at each
                    // end of the notch.
                    path.moveTo(0, (height / 3) - (height / 16) - 20 - curveOffset);
                    path.lineTo(0, (height / 3) - (height / 16) - curveOffset);
                    path.arcTo(
                            new RectF(0, ((height / 3) - (height / 16) - 20) - curveOffset,
                                    20, (height / 3) - (height / 16) - curveOffset),
                            90.0f, 90.0f);
                    canvas.drawPath(path, paint);
                    path.moveTo(0, ((height * 2) / 3 + (height / 16)) + curveOffset);
                    path.lineTo(0, (height * 2) / 3 + (height / 16) + 20 + curveOffset);
                    path.arcTo(
                            new RectF(0, ((height * 2) / 3 + (height / 16)) + curveOffset,
                                    20, ((height * 2) / 3 + (height / 16) + 20) + curveOffset),
                            180.0f, 90.0f);
                    canvas.drawPath(path, paint);
                }
                // Reverse landscape (rotation 270)
                if (this.windowManager != null && this.windowManager.getDefaultDisplay().getOrientation() == Surface.ROTATION_270) {
                    // Rotation 270 mirrors the shape onto the right edge at canvasWidth, where the
                    // outer half of the rect lies past the canvas.
                    int canvasWidth = canvas.getWidth();
                    curveOffset = notchWidth - 60;
                    canvas.drawRoundRect(
                            new RectF(canvasWidth - statusBarHeight - padding, (height / 3) - (height / 16) - curveOffset,
                                    (float) statusBarHeight + padding + canvasWidth, (float) ((height * 2) / 3) + (height / 16) + curveOffset),
                            50.0f, 50.0f, paint);

                    path.moveTo(canvasWidth, (float) ((height / 3) - (height / 16) - 20) - curveOffset);
                    path.lineTo(canvasWidth, (float) ((height / 3) - (height / 16)) - curveOffset);
                    path.arcTo(
                            new RectF(canvasWidth - 20, (float) ((height / 3) - (height / 16) - 20) - curveOffset,
                                    canvasWidth, (float) ((height / 3) - (height / 16)) - curveOffset), 90.0f, -90.0f);
                    canvas.drawPath(path, paint);
                    path.moveTo(canvasWidth, (float) (((height * 2) / 3) + (height / 16)) + curveOffset);
                    path.lineTo(canvasWidth, (float) (((height * 2) / 3) + (height / 16) + 20) + curveOffset);
                    path.arcTo(
                            new RectF(canvasWidth - 20, (float) (((height * 2) / 3) + (height / 16)) + curveOffset,
                                    canvasWidth, (float) (((height * 2) / 3) + (height / 16) + 20) + curveOffset),
                            0, -90.0f);
                    canvas.drawPath(path, paint);
                }
            }
            // Rounded screen corners
            // LeftTop
            if (this.topLeftCorner == 0) {
                path.moveTo(0, 0);
                path.lineTo(cornerRadius, 0);
                path.arcTo(
                        new RectF(0, 0,
                                cornerRadius * 2, cornerRadius * 2),
                        -90.0f, -90.0f);
                canvas.drawPath(path, paint);
            }
            // Right Top
            if (this.topRightCorner == 0) {
                // Top right mirrors this: with radius 60 the oval is (width-120, 0, width, 120),
                // and the arc starts at its right point (width, 60) and sweeps back to its top
                // point.
                path.moveTo(width - cornerRadius, 0);
                path.lineTo(width, 0);
                path.arcTo(
                        new RectF(width - cornerRadius * 2, 0,
                                width, cornerRadius * 2),
                        0, -90.0f);
                canvas.drawPath(path, paint);
            }

            // Left Bottom
            if (this.bottomLeftCorner == 0) {
                // Bottom left: the arc starts at the oval's bottom point (radius, height), at 90°,
                // and sweeps round to its left point (0, height - radius).
                path.moveTo(0, height - cornerRadius);
                path.lineTo(0, height);
                path.arcTo(
                        new RectF(0, height - cornerRadius * 2,
                                cornerRadius * 2, height),
                        90.0f, 90.0f);
                canvas.drawPath(path, paint);
            }

            // Right Bottom
            if (this.bottomRightCorner == 0) {
                // Bottom right: the arc starts at the oval's right point (width, height - radius)
                // and sweeps 90° clockwise to its bottom point (width - radius, height).
                path.moveTo(width - cornerRadius, height);
                path.lineTo(width, height);
                path.arcTo(
                        new RectF(width - cornerRadius * 2, height - cornerRadius * 2,
                                width, height),
                        0, 90);
                canvas.drawPath(path, paint);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected final void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        try {
            // When the receiver is not registered, for example after a second detach,
            // unregisterReceiver throws IllegalArgumentException, which is only logged.
            context.unregisterReceiver(settingsReceiver);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }

    }
}
