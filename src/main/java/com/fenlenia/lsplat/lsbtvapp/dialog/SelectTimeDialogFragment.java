/*
 * Lets the user pick a start and end time as hours and minutes on four scrolling pickers, then
 * reports them to a listener together with a caller-chosen request code. The four time fields are
 * the shared state: setInitTime seeds them, the pickers' one change handler writes them, the sure
 * button reads them, and the save and restore steps keep them across recreation. A tag on each
 * picker tells that handler which field to update.
 */
package com.fenlenia.lsplat.lsbtvapp.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.annotation.Nullable;

import com.fenlenia.lsplat.lsbtvapp.R;
import com.fenlenia.lsplat.lsbtvapp.view.NumberPickerView;

public class SelectTimeDialogFragment extends BaseDialogFragment {
    /**
     * Lowest value on every picker; hours run up to MAX_HOUR and minutes up to MAX_MINUTE.
     */
    private static final int MIX_TIME = 0;
    private static final int MAX_HOUR = 23;
    private static final int MAX_MINUTE = 59;

    private int startHour = 0;
    private int startMin = 0;
    private int endHour = 0;
    private int endMin = 0;
    private NumberPickerView startHourNumberPickerView, startMinNumberPickerView, endHourNumberPickerView, endMinNumberPickerView;

    private SelectTimeListener listener;

    /**
     * Passed back unchanged in onSelectTime so a host that opens this dialog for different
     * purposes can tell the replies apart.
     */
    private int requestCode;

    public void setRequestCode(int requestCode) {
        this.requestCode = requestCode;
    }

    /**
     * An hour above 23 pins that time to 23:59, so (24, 10) becomes 23:59; minutes are not checked
     * here. Before the view exists only the fields are set and onCreateView reads them; afterwards
     * the pickers also get their ranges reset and scroll to the new values.
     */
    public void setInitTime(int startHour, int startMin, int endHour, int endMin) {
        if (startHour > MAX_HOUR) {
            startHour = MAX_HOUR;
            startMin = MAX_MINUTE;
        }
        if (endHour > MAX_HOUR) {
            endHour = MAX_HOUR;
            endMin = MAX_MINUTE;
        }
        this.startHour = startHour;
        this.startMin = startMin;
        this.endHour = endHour;
        this.endMin = endMin;
        if (startHourNumberPickerView != null) {
            startHourNumberPickerView.setMinValue(0);
            startHourNumberPickerView.setMaxValue(MAX_HOUR);
            startHourNumberPickerView.smoothScrollToValue(startHour);
        }
        if (startMinNumberPickerView != null) {
            startMinNumberPickerView.setMinValue(0);
            startMinNumberPickerView.setMaxValue(MAX_MINUTE);
            startMinNumberPickerView.smoothScrollToValue(startMin);
        }
        if (endHourNumberPickerView != null) {
            endHourNumberPickerView.setMinValue(0);
            endHourNumberPickerView.setMaxValue(MAX_HOUR);
            endHourNumberPickerView.smoothScrollToValue(endHour);
        }
        if (endMinNumberPickerView != null) {
            endMinNumberPickerView.setMinValue(0);
            endMinNumberPickerView.setMaxValue(MAX_MINUTE);
            endMinNumberPickerView.smoothScrollToValue(endMin);
        }
    }

    /**
     * The cast throws when the host does not implement the interface, and the exception is
     * swallowed so the listener stays as it was.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            listener = (SelectTimeListener) context;
        } catch (Exception ignored) {
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Each restored value falls back to the current field, so state saved in
        // onSaveInstanceState wins over values set before recreation.
        if (savedInstanceState != null) {
            requestCode = savedInstanceState.getInt("request_code", requestCode);
            startHour = savedInstanceState.getInt("start_hour", startHour);
            startMin = savedInstanceState.getInt("start_min", startMin);
            endHour = savedInstanceState.getInt("end_hour", endHour);
            endMin = savedInstanceState.getInt("end_min", endMin);
        }
        View view = inflater.inflate(R.layout.select_time_dialog_layout, null);
        startHourNumberPickerView = view.findViewById(R.id.start_hour);
        startMinNumberPickerView = view.findViewById(R.id.start_min);
        endHourNumberPickerView = view.findViewById(R.id.end_hour);
        endMinNumberPickerView = view.findViewById(R.id.end_min);
        view.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // Sends whatever the change handler last stored; untouched pickers report their initial
        // values.
        view.findViewById(R.id.sure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null)
                    listener.onSelectTime(startHour, startMin, endHour, endMin, requestCode);
            }
        });
        // The tag tells the shared value listener which field a picker updates
        startHourNumberPickerView.setTag(0);
        startMinNumberPickerView.setTag(1);
        endHourNumberPickerView.setTag(2);
        endMinNumberPickerView.setTag(3);
        // Hour pickers get the 0–23 range and minute pickers 0–59.
        initNumberPickerView(startHourNumberPickerView, startHour, true);
        initNumberPickerView(startMinNumberPickerView, startMin, false);
        initNumberPickerView(endHourNumberPickerView, endHour, true);
        initNumberPickerView(endMinNumberPickerView, endMin, false);
        return view;
    }

    /**
     * Sets the range, shows the value capped at the maximum (75 on a minute picker shows 59), and
     * attaches one handler shared by all four pickers. A capped value is only shown: the field
     * keeps its stored number until the user scrolls that picker.
     */
    private void initNumberPickerView(NumberPickerView numberPickerView, int value, boolean isHour) {
        numberPickerView.setMinValue(MIX_TIME);
        int max = isHour ? MAX_HOUR : MAX_MINUTE;
        numberPickerView.setMaxValue(max);
        numberPickerView.setValue(value > max ? max : value);
        numberPickerView.setOnValueChangedListener(new NumberPickerView.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPickerView picker, int oldVal, int newVal) {
                // Pickers without an Integer tag, or with a tag outside 0–3, change nothing.
                if (picker.getTag() instanceof Integer) {
                    int tag = (int) picker.getTag();
                    if (tag == 0) {
                        startHour = newVal;
                    } else if (tag == 1) {
                        startMin = newVal;
                    } else if (tag == 2) {
                        endHour = newVal;
                    } else if (tag == 3) {
                        endMin = newVal;
                    }
                }
            }
        });
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keys must match the ones read in onCreateView or the values are lost on recreation.
        outState.putInt("request_code", requestCode);
        outState.putInt("start_hour", startHour);
        outState.putInt("start_min", startMin);
        outState.putInt("end_hour", endHour);
        outState.putInt("end_min", endMin);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Needs the dialog to exist, which holds by onStart; stretches the window to full width
        // and centres it vertically.
        WindowManager.LayoutParams attributes = getDialog().getWindow().getAttributes();
        attributes.width = ViewGroup.LayoutParams.MATCH_PARENT;
        attributes.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        attributes.gravity = Gravity.CENTER;
        getDialog().getWindow().setAttributes(attributes);
    }

    @Override
    public int getTheme() {
        return R.style.OptionsDialog5;
    }

    public interface SelectTimeListener {
        void onSelectTime(int startHour, int startMin, int endHour, int endMin, int requestCode);
    }
}
