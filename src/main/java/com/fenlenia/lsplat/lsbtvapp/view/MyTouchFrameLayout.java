/*
 * Frame layout that shows every touch event to an optional listener before normal dispatch. The
 * listener's return value is ignored, so it can observe events but not consume or block them.
 * Children and this view's own handling proceed as usual.
 */
package com.fenlenia.lsplat.lsbtvapp.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public class MyTouchFrameLayout extends FrameLayout {

    private OnTouchListener listener;

    public MyTouchFrameLayout(Context context) {
        super(context);
    }

    public MyTouchFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyTouchFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setListener(OnTouchListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (listener != null) {
            listener.onTouch(this,ev);
        }
        return super.dispatchTouchEvent(ev);
    }
}
