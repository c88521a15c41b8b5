/*
 * A WebView whose only added behaviour is claiming touch events from its parent views; the three
 * constructors just pass through.
 */
package com.fenlenia.lsplat.lsbtvapp.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.WebView;

public class CustomWebView extends WebView {
    public CustomWebView(Context context) {
        super(context);
    }

    public CustomWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    // Keeps parent views from intercepting touches meant for the page
    @Override
    public boolean onTouchEvent(MotionEvent event){
        // Runs on every event, not just the first, because a parent ViewGroup clears this request
        // when a new gesture starts.
        this.requestDisallowInterceptTouchEvent(true);
        return super.onTouchEvent(event);
    }
}
