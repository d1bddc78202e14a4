/*
 * Reports single taps on RecyclerView items as adapter positions. onInterceptTouchEvent passes
 * each event over a child to a GestureDetector whose listener returns true on single tap up. When
 * the detector returns true, the item's adapter position goes to the listener. The method always
 * returns false, so the RecyclerView still scrolls and handles touches itself.
 */
package com.selsalor.tools.xnotch_xoutof10.utils;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public final class RecyclerTouchListener implements RecyclerView.OnItemTouchListener {

    OnItemClickListener listener;
    private GestureDetector gestureDetector;

    public RecyclerTouchListener(Context context, final RecyclerView recyclerView, OnItemClickListener listener) {

        this.listener = listener;

        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // Returning true makes gestureDetector.onTouchEvent report true for the up event
                // of a tap, and that is what triggers onItemClick.
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
                if (child != null && RecyclerTouchListener.this.listener != null) {
                    recyclerView.getChildAdapterPosition(child);
                }
            }
        });
    }

    @Override
    public final boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent e) {
        View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
        // Because of the short-circuit order, the detector only sees events that land on a child
        // while a listener is set.
        if (child != null && listener != null && gestureDetector.onTouchEvent(e)) {
            listener.onItemClick(recyclerView.getChildAdapterPosition(child));
        }
        return false;
    }

    @Override
    public final void onTouchEvent(RecyclerView rv, MotionEvent e) {

    }

    @Override
    public final void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }
}
