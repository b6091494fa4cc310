/*
 * A DrawerLayout that remembers whether a child has asked it not to intercept touches. For events
 * with more than one pointer it briefly lifts that block so the drawer can take part in dispatch,
 * then puts it back.
 */
package com.velbetra.htmlbook.view.base;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.drawerlayout.widget.DrawerLayout;

public class CustomDrawerLayout extends DrawerLayout {
    private boolean mIsDisallowIntercept = false;

    public CustomDrawerLayout(Context context) {
        super(context);
    }

    public CustomDrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomDrawerLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void requestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        // The request is recorded here so that dispatchTouchEvent knows whether a child has
        // blocked interception.
        mIsDisallowIntercept = disallowIntercept;
        super.requestDisallowInterceptTouchEvent(disallowIntercept);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Single-pointer events, and all events while nothing is blocked, go through unchanged, so
        // the child keeps control of one-finger gestures.
        if (ev.getPointerCount() > 1 && mIsDisallowIntercept) {
            requestDisallowInterceptTouchEvent(false);
            boolean actionHandled = super.dispatchTouchEvent(ev);
            // The block is reapplied after dispatch so the child's request still holds for the
            // following events.
            requestDisallowInterceptTouchEvent(true);
            return actionHandled;
        } else {
            return super.dispatchTouchEvent(ev);
        }
    }
}
