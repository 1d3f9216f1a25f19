/*
 * Turns single taps on a RecyclerView's rows into callbacks that carry the tapped child view and
 * its adapter position. It watches touches from the intercept hook without consuming them, so the
 * RecyclerView still scrolls and handles touches as usual.
 */
package com.belberio.miniequalizer.views.touch;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public class ItemClickListener implements RecyclerView.OnItemTouchListener {

    GestureDetector gestureDetector;
    private ItemClickCallback callback;

    public ItemClickListener(Context context, ItemClickCallback clickListener) {
        super();
        callback = clickListener;
        // The detector's onTouchEvent returns true only when an up event completes a single tap,
        // so this one check gates the callback below.
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return true;
            }
        });
    }


    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {

        View childView = rv.findChildViewUnder(e.getX(), e.getY());

        // A tap that lands between rows finds no child and is ignored.
        if (childView != null && callback != null && gestureDetector.onTouchEvent(e)) {
            callback.onItemClick(childView, rv.getChildPosition(childView));
        }

        // do not consume this but interpret it in parallel
        return false;
    }

    /**
     * RecyclerView sends events here only after an intercept returns true, which never happens in
     * this class.
     */
    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {
        // do nothing
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        // do nothing

    }


    public interface ItemClickCallback {
        void onItemClick(View child, int position);
    }
}
