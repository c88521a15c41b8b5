/*
 * Horizontal scroll view that passes every scroll-position change to one optional listener after
 * the base class has handled it. The listener gets the new left and top offsets in pixels, then
 * the previous ones.
 */
package com.fenlenia.lsplat.lsbtvapp.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

public class LiveHorizontalScrollView extends HorizontalScrollView {

    private ScrollChangedListener listener;

    public LiveHorizontalScrollView(Context context) {
        super(context);
    }

    public LiveHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LiveHorizontalScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setListener(ScrollChangedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (listener != null)
            listener.onScrollChanged(l, t, oldl, oldt);
    }

    public interface ScrollChangedListener {
        void onScrollChanged(int l, int t, int oldl, int oldt);
    }

}
