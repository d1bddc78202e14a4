/*
 * Turns touch events on a view into gesture callbacks: tap, double tap, long press, and left,
 * right, down and short or long upward swipes. onTouch passes every event except outside touches
 * to a GestureDetector. Its inner handler classifies the gesture and calls the matching hook,
 * which is empty here and meant to be overridden in a subclass.
 */
package com.selsalor.tools.xnotch_xoutof10.view;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.selsalor.tools.xnotch_xoutof10.utils.AppUtils;

public class SwipeTouchListener implements View.OnTouchListener {
    private final GestureDetector gestureDetector;
    private Context context;

    public SwipeTouchListener(Context ctx) {
        context = ctx;
        gestureDetector = new GestureDetector(ctx, new GestureHandler());
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Outside touches are left unconsumed and never reach the detector.
        if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
            return false;
        } else {
            return gestureDetector.onTouchEvent(event);
        }
    }

    /**
     * The hooks below do nothing here; a subclass supplies the behaviour.
     */
    public void onSingleTap() {
    }

    public void onDoubleTapped() {
    }

    public void onLongPressed() {
    }

    public void onSwipeLeft() {
    }

    public void onSwipeRight() {
    }

    public void onSwipeDown() {
    }

    public void onSwipeUpShort() {
    }

    public void onSwipeUpLong() {
    }

    private final class GestureHandler extends GestureDetector.SimpleOnGestureListener {
        /**
         * The detector reports velocities in pixels per second, so 1.0 accepts almost any fling
         * that clears the distance.
         */
        private float minVelocity = 1.0F;

        private GestureHandler() {
        }

        @Override
        public final boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // Minimum travel in pixels, read from preferences on each fling.
            float swipeDistance = AppUtils.getIntPreference(context, AppUtils.TOUCHABLE_UPDATE_MARGIN_ACTION, AppUtils.DEFAULT_SWIPE_DISTANCE);
            float diffY = e2.getY() - e1.getY();
            float diffX = e2.getX() - e1.getX();
            try {
                // The axis with the larger travel decides the direction. Example with a distance
                // setting of 100: diffX -300 and diffY 50 gives a left swipe. diffX 40 and diffY
                // -700 on a 2000-pixel screen is upward and past the quarter mark of 500, so it
                // counts as a long swipe up.
                if (Math.abs(diffX) > Math.abs(diffY)) {
                    // A fling must travel farther than the swipe distance setting, at a velocity
                    // above minVelocity.
                    if (Math.abs(diffX) > swipeDistance && Math.abs(velocityX) > this.minVelocity) {
                        if (diffX > 0.0F) {
                            onSwipeRight();
                        } else {
                            onSwipeLeft();
                        }
                    }
                } else if (Math.abs(diffY) > swipeDistance && Math.abs(velocityY) > this.minVelocity) {
                    if (diffY > 0.0F) {
                        onSwipeDown();
                    } else {
                        // Upward swipes shorter than a quarter of the screen count as short
                        if (Math.abs(diffY) < AppUtils.getScreenHeight(context) / 4) {
                            onSwipeUpShort();
                        } else onSwipeUpLong();

                    }
                }
            } catch (Exception exception) {
                exception.printStackTrace();
            }
            // Returning false leaves the fling unconsumed, whichever hook ran.
            return false;
        }

        @Override
        public final boolean onSingleTapConfirmed(MotionEvent e) {
            // Fires only after the detector has ruled out a double tap.
            onSingleTap();
            return super.onSingleTapConfirmed(e);

        }

        @Override
        public final boolean onDoubleTap(MotionEvent e) {
            onDoubleTapped();
            return super.onDoubleTap(e);
        }

        @Override
        public final boolean onDown(MotionEvent e) {
            // The down is claimed so that the rest of the gesture reaches the detector.
            return true;
        }

        @Override
        public final void onLongPress(MotionEvent e) {
            super.onLongPress(e);
            onLongPressed();
        }

    }
}
