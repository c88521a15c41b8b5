package com.fenlenia.lsplat.lsbtvapp.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.NumberPicker;

/**
 * A number picker whose listener is told of every change the user makes by scrolling, and of
 * the moves that smoothScrollToValue makes; setValue moves it silently.
 */
public class NumberPickerView extends NumberPicker {

    private OnValueChangeListener onValueChangeListener;

    public NumberPickerView(Context context) {
        super(context);
    }

    public NumberPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnValueChangedListener(OnValueChangeListener listener) {
        onValueChangeListener = listener;
        super.setOnValueChangedListener(listener == null ? null
                : (picker, oldVal, newVal) -> listener.onValueChange(this, oldVal, newVal));
    }

    public void smoothScrollToValue(int value) {
        int oldVal = getValue();
        setValue(value);
        if (onValueChangeListener != null && getValue() != oldVal) {
            onValueChangeListener.onValueChange(this, oldVal, getValue());
        }
    }

    public interface OnValueChangeListener {
        void onValueChange(NumberPickerView picker, int oldVal, int newVal);
    }
}
