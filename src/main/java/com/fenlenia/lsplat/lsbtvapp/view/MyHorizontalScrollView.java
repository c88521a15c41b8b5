/*
 * Horizontal scroll view that reports press, release, and reaching or leaving each horizontal end
 * to one listener. Edge state is worked out in two places: after each layout from the child's
 * bounds, and on each scroll by comparing the position with the largest scroll position. It also
 * asks its parent not to intercept touches, so enclosing scrolling containers do not take the
 * gesture.
 */
package com.fenlenia.lsplat.lsbtvapp.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;

public class MyHorizontalScrollView extends HorizontalScrollView {

    private IScrollStateListener scrollStateListener;

    public MyHorizontalScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public MyHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyHorizontalScrollView(Context context) {
        super(context);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        prepare();
    }

    private void prepare() {
        if (scrollStateListener != null) {
            // Reads the single content child. Every check fires on every layout, so a child
            // narrower than the view reports both most-left and most-right.
            View child = getChildAt(0);
            if (child.getLeft() >= 0) {// 首次进来判断左边界
                scrollStateListener.onScrollMostLeft();
            }
            if (child.getLeft() < 0) {
                scrollStateListener.onScrollFromMostLeft();
            }
            if (child.getRight() <= getWidth()) {
                scrollStateListener.onScrollMostRight();
            }
            if (child.getRight() > getWidth()) {
                scrollStateListener.onScrollFromMostRight();
            }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Requested on every intercept check, so ancestors cannot take over a gesture that starts
        // here.
        getParent().requestDisallowInterceptTouchEvent(true);

        return super.onInterceptTouchEvent(ev);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (scrollStateListener != null) {
            // Most-left repeats on every change while at 0; leaving 0 reports once.
            if (l == 0) {
                scrollStateListener.onScrollMostLeft();
            } else if (oldl == 0) {
                scrollStateListener.onScrollFromMostLeft();
            }
            // offset is the largest scroll x. Example: child 1000 px and view 400 px give 600;
            // moving from 600 to 580 reports from-most-right, and each change at 600 reports
            // most-right again.
            int offset = (getChildAt(0).getWidth() - getWidth());

            if (l >= offset) {
                scrollStateListener.onScrollMostRight();
            }
            if (oldl >= offset && l < offset) {
                scrollStateListener.onScrollFromMostRight();
            }
        }
    }

    public void setScrollStateListener(IScrollStateListener scrollStateListener) {
        this.scrollStateListener = scrollStateListener;
    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Press and release fire whether or not the touch scrolls, and cancel counts as a
                // release.
                if (scrollStateListener != null)
                    scrollStateListener.onScrollDown();
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                if (scrollStateListener != null)
                    scrollStateListener.onScrollUp();
                break;
        }

        return super.dispatchTouchEvent(ev); // 将事件传递给子View
    }

    public interface IScrollStateListener {
        void onScrollDown();

        void onScrollUp();

        void onScrollFromMostLeft();

        void onScrollMostLeft();

        void onScrollFromMostRight();

        void onScrollMostRight();
    }
}
