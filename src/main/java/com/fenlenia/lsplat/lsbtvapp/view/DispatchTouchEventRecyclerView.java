/*
 * Hands each touch event to the single listener, if one is set, before RecyclerView handles it as
 * usual. The listener only observes: it cannot consume the event or change what dispatch returns.
 */
package com.fenlenia.lsplat.lsbtvapp.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A RecyclerView that shows every touch to its listener before handling it as usual.
 */
public class DispatchTouchEventRecyclerView extends RecyclerView {

    private OnDispatchTouchListener listener;

    public DispatchTouchEventRecyclerView(Context context) {
        super(context);
    }

    public DispatchTouchEventRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public void setListener(OnDispatchTouchListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // With no listener set, dispatch is exactly the RecyclerView's own.
        if (listener != null) {
            listener.onDispatchTouch(ev);
        }
        return super.dispatchTouchEvent(ev);
    }

    public interface OnDispatchTouchListener {
        void onDispatchTouch(MotionEvent event);
    }
}
