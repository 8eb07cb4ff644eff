/*
 * Both touch entry points wrap the ViewPager implementation and turn an IllegalArgumentException
 * into a logged warning and a false return, so the event counts as unhandled instead of crashing
 * the app.
 */
package com.dravivo.carrefour.util;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;

/**
 * ViewPager that ignores the "pointerIndex out of range" IllegalArgumentException that zoomable
 * image pages (multi-touch) can trigger.
 */
public class SafeViewPager extends ViewPager {

    private static final String TAG = "SafeViewPager";

    public SafeViewPager(Context context) {
        super(context);
    }

    public SafeViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        try {
            return super.onTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            Log.w(TAG, "onTouchEvent: " + e.getMessage());
            return false;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            Log.w(TAG, "onInterceptTouchEvent: " + e.getMessage());
            // False means the pager does not take this event from the page, so the child keeps
            // receiving the gesture.
            return false;
        }
    }
}
