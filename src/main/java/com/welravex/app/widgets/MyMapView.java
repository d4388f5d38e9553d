/*
 * Layout that stops a linked NestedScrollView from intercepting touches while a finger is down on
 * it, so gestures on its children are not taken over by the scroll container. On release the
 * scroll view may intercept again. setScrollView must run before the first touch, because
 * dispatchTouchEvent uses the field without a null check.
 */
package com.welravex.app.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import androidx.core.widget.NestedScrollView;

public class MyMapView extends RelativeLayout {

    private NestedScrollView scrollView;

    public MyMapView(Context context) {
        super(context);
    }


    public MyMapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyMapView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnTouchChangeListener(TouchChangeListener onTouchChangeListener) {
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            scrollView.requestDisallowInterceptTouchEvent(true);
        } else if (ev.getAction() == MotionEvent.ACTION_UP) {
            scrollView.requestDisallowInterceptTouchEvent(false);
        } else if (ev.getAction() == MotionEvent.ACTION_MOVE) {
        }
        // Events still reach the children as usual.
        return super.dispatchTouchEvent(ev);
    }
    public void setScrollView(NestedScrollView scrollView) {
        this.scrollView = scrollView;
    }

    public interface TouchChangeListener {
    }
}
