/*
 * Shows a bottom-anchored dialog with two number pickers, one for the hour (0 to 23) and one for
 * the minute (0 to 59). On confirm it reports the pair, tagged with a caller-chosen request code.
 * One change listener serves both pickers and tells them apart by view tag, writing into startHour
 * and startMin. onSaveInstanceState and onCreateView carry those values and the request code
 * across recreation. Initial values come from setInitTime, which either stores them before the
 * view exists or scrolls the pickers afterwards.
 */
package com.fenlenia.lsplat.lsbtvapp.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fenlenia.lsplat.lsbtvapp.R;
import com.fenlenia.lsplat.lsbtvapp.view.NumberPickerView;

public class SelectHourMinDialogFragment extends BaseDialogFragment {

    private NumberPickerView startHourNumberPickerView;
    private NumberPickerView startMinNumberPickerView;

    private int startHour = 0;
    private int startMin = 0;
    private static final int MAX_HOUR = 23;
    private static final int MAX_MINUTE = 59;
    private static final int MIX_TIME = 0;
    private OnChooseTimeListener listener;
    /**
     * Echoed back in onChooseTime so that one host can tell which of several pickers answered.
     */
    private int requestCode;
    private static final String KEY_REQUEST_CODE = "request_code";
    private static final String KEY_START_HOUR = "start_hour";
    private static final String KEY_START_MIN = "start_min";

    public void setRequestCode(int requestCode) {
        this.requestCode = requestCode;
    }

    /**
     * An hour above 23 clamps to the last minute of the day; for example, (25, 10) becomes 23:59.
     * An out-of-range minute is clamped only by initNumberPickerView when the view is built.
     * Before onCreateView the pickers are null, so only the fields change.
     */
    public void setInitTime(int hour, int min) {
        if (hour > MAX_HOUR) {
            hour = MAX_HOUR;
            min = MAX_MINUTE;
        }
        startHour = hour;
        startMin = min;
        if (startHourNumberPickerView != null) {
            startHourNumberPickerView.setMinValue(MIX_TIME);
            startHourNumberPickerView.setMaxValue(MAX_HOUR);
            startHourNumberPickerView.smoothScrollToValue(startHour);
        }
        if (startMinNumberPickerView != null) {
            startMinNumberPickerView.setMinValue(MIX_TIME);
            startMinNumberPickerView.setMaxValue(MAX_MINUTE);
            startMinNumberPickerView.smoothScrollToValue(startMin);
        }
    }

    public interface OnChooseTimeListener {
        void onChooseTime(int hour, int min, int requestCode);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        try {
            // In this class the listener is set only here. A host that does not implement
            // OnChooseTimeListener gets no callback, and confirming just dismisses.
            listener = (OnChooseTimeListener) context;
        } catch (Exception e) {

        }
    }

    @Override
    public int getTheme() {
        return R.style.OptionsDialog3;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Saved values take priority over those from setInitTime. The current fields serve as
        // defaults for any missing key.
        if (savedInstanceState != null) {
            requestCode = savedInstanceState.getInt(KEY_REQUEST_CODE, requestCode);
            startHour = savedInstanceState.getInt(KEY_START_HOUR, startHour);
            startMin = savedInstanceState.getInt(KEY_START_MIN, startMin);
        }
        View view = inflater.inflate(R.layout.select_hou_min_dialog_layout, null);
        startHourNumberPickerView = view.findViewById(R.id.start_hour);
        startMinNumberPickerView = view.findViewById(R.id.start_min);
        view.findViewById(R.id.cancel).setOnClickListener(v -> SelectHourMinDialogFragment.this.dismiss());
        view.findViewById(R.id.sure).setOnClickListener(v -> {
            // The fields hold whatever the pickers last reported, and the callback runs after
            // dismiss is requested.
            SelectHourMinDialogFragment.this.dismiss();
            if (listener != null) {
                listener.onChooseTime(startHour, startMin, SelectHourMinDialogFragment.this.requestCode);
            }
        });
        // Tag 0 marks the hour picker, tag 1 the minute picker
        startHourNumberPickerView.setTag(0);
        startMinNumberPickerView.setTag(1);
        initNumberPickerView(startHourNumberPickerView, startHour, true);
        initNumberPickerView(startMinNumberPickerView, startMin, false);
        return view;
    }

    private void initNumberPickerView(NumberPickerView pickerView, int defaultTime, boolean isAHour) {
        pickerView.setMinValue(MIX_TIME);
        int maxValue = isAHour ? MAX_HOUR : MAX_MINUTE;
        pickerView.setMaxValue(maxValue);
        // Caps the initial value at the top of the range; for example, a minute of 75 shows as 59.
        pickerView.setValue(defaultTime > maxValue ? maxValue : defaultTime);
        pickerView.setOnValueChangedListener(new NumberPickerView.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPickerView picker, int oldVal, int newVal) {
                // The tags set in onCreateView route the value. A picker without an Integer tag
                // changes nothing.
                if (picker.getTag() instanceof Integer) {
                    int i = (int) picker.getTag();
                    if (i == 0) {
                        startHour = newVal;
                    } else if (i == 1) {
                        startMin = newVal;
                    }
                }
            }
        });
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Lets a recreated fragment restore the request code and the selection in onCreateView.
        // The listener is not saved and comes back only through onAttach.
        outState.putInt(KEY_REQUEST_CODE, requestCode);
        outState.putInt(KEY_START_HOUR, startHour);
        outState.putInt(KEY_START_MIN, startMin);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Widens the now-existing dialog window to full width, wraps its height and docks it at
        // the bottom.
        WindowManager.LayoutParams lp = getDialog().getWindow().getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.BOTTOM;
        getDialog().getWindow().setAttributes(lp);
    }
}
