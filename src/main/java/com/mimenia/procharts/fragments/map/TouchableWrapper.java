/*
 * Wraps the map view so that drags and long presses can be noticed without taking touches away
 * from the map. Each event is first fed to a gesture detector, then dispatched to the children as
 * usual, and the parent's result is returned unchanged.
 */
package com.mimenia.procharts.fragments.map;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * Frame around the map view that reports drags and long presses on the map to a callback, then
 * hands every touch on to the map unchanged.
 */
public class TouchableWrapper extends FrameLayout {

    public interface IGestureCallback {
        void onDrag();
        void onLongPress();
    }

    private IGestureCallback mCallback;
    private final GestureDetector mGestureDetector;

    public TouchableWrapper(Context context) {
        this(context, null);
    }

    public TouchableWrapper(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TouchableWrapper(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The detector calls onScroll for each movement step of a drag, so onDrag can fire many
        // times per gesture; returning false claims nothing.
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (mCallback != null) {
                    mCallback.onDrag();
                }
                return false;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                if (mCallback != null) {
                    mCallback.onLongPress();
                }
            }
        });
    }

    /**
     * Only one callback is held: a later call replaces it, and null turns reporting off.
     */
    public void setOnDragListener(IGestureCallback callback) {
        mCallback = callback;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        mGestureDetector.onTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }
}
