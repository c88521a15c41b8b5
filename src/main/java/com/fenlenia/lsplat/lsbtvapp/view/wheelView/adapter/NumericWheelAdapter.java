package com.fenlenia.lsplat.lsbtvapp.view.wheelView.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * The numbers from min to max as wheel items, each written with the format and followed by the
 * label. The view made for the marked position starts out enlarged (22sp, black).
 */
public class NumericWheelAdapter {

    private final Context context;
    private final int minValue;
    private final int maxValue;
    private final String format;
    private String label = "";
    private int textColor = Color.BLACK;
    private int textSize = 21;
    private int position = -1;
    private final ArrayList<View> testViews = new ArrayList<>();

    public NumericWheelAdapter(Context context, int minValue, int maxValue, String format) {
        this.context = context;
        this.minValue = minValue;
        this.maxValue = maxValue;
        this.format = format;
    }

    public void setLabel(String label) {
        this.label = label == null ? "" : label;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public void setTextSize(int textSize) {
        this.textSize = textSize;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public int getItemsCount() {
        return maxValue - minValue + 1;
    }

    public CharSequence getItemText(int index) {
        if (index < 0 || index >= getItemsCount()) {
            return null;
        }
        int value = minValue + index;
        return format != null ? String.format(format, value) : Integer.toString(value);
    }

    /** The item views made so far, those the wheel shows. */
    public ArrayList<View> getTestViews() {
        return testViews;
    }

    /** Binds the item at index (an empty row when out of range) into convertView, or a new view. */
    public View getItem(int index, View convertView, ViewGroup parent) {
        TextView view = (TextView) convertView;
        if (view == null) {
            view = new TextView(context);
            view.setGravity(Gravity.CENTER);
            boolean marked = index == position;
            view.setTextColor(marked ? Color.BLACK : textColor);
            view.setTextSize(TypedValue.COMPLEX_UNIT_SP, marked ? 22 : textSize);
            testViews.add(view);
        }
        CharSequence text = getItemText(index);
        view.setText(text == null ? "" : text + label);
        return view;
    }
}
