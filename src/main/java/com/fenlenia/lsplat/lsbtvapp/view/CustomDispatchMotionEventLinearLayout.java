/*
 * Passes every touch event to each registered listener, in the order they were added, before
 * LinearLayout dispatches it as usual, and lets one optional intercept listener claim the gesture
 * from the children. Dispatch listeners only observe; what they do has no effect on the value the
 * layout returns.
 */
package com.fenlenia.lsplat.lsbtvapp.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

/**
 * A LinearLayout that shows every touch to its listeners before its children get it, and lets
 * one listener take the touch away from the children.
 */
public class CustomDispatchMotionEventLinearLayout extends LinearLayout {

    /**
     * Holds no nulls and no duplicates, which addListener enforces.
     */
    private final List<CustomDispatchMotionEventListener> listeners = new ArrayList<>();
    private CustomInterceptTouchEventListener customInterceptTouchEventListener;

    public CustomDispatchMotionEventLinearLayout(Context context) {
        super(context);
    }

    public CustomDispatchMotionEventLinearLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public void addListener(CustomDispatchMotionEventListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(CustomDispatchMotionEventListener listener) {
        listeners.remove(listener);
    }

    public void setCustomInterceptTouchEventListener(CustomInterceptTouchEventListener listener) {
        customInterceptTouchEventListener = listener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Iterates over a copy, so a listener may add or remove listeners while it is being called
        // without breaking the loop.
        for (CustomDispatchMotionEventListener listener : new ArrayList<>(listeners)) {
            listener.dispatchTouchEvent(ev);
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // When this returns true, the children get a cancel and the rest of the gesture goes to
        // this layout's own onTouchEvent, as ViewGroup interception works.
        if (customInterceptTouchEventListener != null && customInterceptTouchEventListener.interceptTouchEvent(ev)) {
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    public interface CustomDispatchMotionEventListener {
        void dispatchTouchEvent(MotionEvent ev);
    }

    public interface CustomInterceptTouchEventListener {
        boolean interceptTouchEvent(MotionEvent ev);
    }
}
