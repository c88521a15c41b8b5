/*
 * Shows a bottom-anchored dialog where the user picks a day on a CalendarView and an hour, minute
 * and second on three cyclic wheels, then reports the combined moment in epoch milliseconds. Each
 * wheel's change listener copies the wheel's current index into a matching mNewStartTime field.
 * The confirm handler merges those three fields into the calendar's selected day. A start day can
 * be set with setDate, which has to happen before the view is created. The result goes to a
 * listener taken from a host context that implements DateTimePickerListener, or given through
 * setListener.
 */
package com.fenlenia.lsplat.lsbtvapp.dialog;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CalendarView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fenlenia.lsplat.lsbtvapp.R;
import com.fenlenia.lsplat.lsbtvapp.view.wheelView.OnWheelChangedListener;
import com.fenlenia.lsplat.lsbtvapp.view.wheelView.WheelView;
import com.fenlenia.lsplat.lsbtvapp.view.wheelView.adapter.NumericWheelAdapter;

import java.util.ArrayList;
import java.util.Calendar;

public class PlaybackDateTimePickerDialogFragment extends BaseDialogFragment {

    private CalendarView calendarView;
    /**
     * Receives the picked time. It stays null if the host context does not implement
     * DateTimePickerListener and setListener was never called; confirming then only dismisses.
     */
    private DateTimePickerListener listener;

    private static final int MAX_HOUR = 23;

    private NumericWheelAdapter mStartTimeHourAdapter;

    private WheelView mStartTimeHour;
    /**
     * Selected hour, equal to the wheel index because the hour range starts at 0 (index 7 shows
     * "07"). Its initial 0 makes the wheel open at 00.
     */
    private int mNewStartTimeHour;

    private static final int MAX_MINUTE = 59;

    private NumericWheelAdapter mStartTimeMinuteAdapter;
    private WheelView mStartTimeMinute;
    private int mNewStartTimeMinute;

    /**
     * Lower bound shared by all three wheels. Keeping it at 0 is what lets a wheel index be used
     * directly as the hour, minute or second value.
     */
    private static final int MIX_TIME = 0;

    private NumericWheelAdapter mStartTimeSecondAdapter;
    private WheelView mStartTimeSecond;
    private int mNewStartTimeSecond;
    /**
     * Day to preselect, in epoch milliseconds. 0 means the calendar keeps its own default day.
     */
    private long initShowTime = 0;

    public interface DateTimePickerListener {
        void onValue(long value);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // If the host does not implement DateTimePickerListener, the cast throws and the exception
        // is swallowed, leaving listener unchanged. A value from an earlier setListener therefore
        // survives, while an implementing host replaces it.
        try {
            listener = (DateTimePickerListener) context;
        } catch (Exception e) {

        }
    }

    /**
     * Lets an object other than the host context receive the result. Calling it after attach
     * overrides the host.
     */
    public void setListener(DateTimePickerListener listener) {
        this.listener = listener;
    }

    @Override
    public int getTheme() {
        return R.style.OptionsDialog3;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.dialog_playback_date_picker, null);
        calendarView = view.findViewById(R.id.calendarView);

        mStartTimeHour = view.findViewById(R.id.start_time_hour);
        mStartTimeMinute = view.findViewById(R.id.start_time_minute);
        mStartTimeSecond = view.findViewById(R.id.start_time_second);

        // The wheels must be looked up before these init calls, since each call dereferences its
        // WheelView field.
        initStartTimeHourView();
        initStartTimeMinuteView();
        initStartTimeSecondView();

        view.findViewById(R.id.cancel).setOnClickListener(v -> PlaybackDateTimePickerDialogFragment.this.dismiss());
        view.findViewById(R.id.success).setOnClickListener(v -> {
            if (PlaybackDateTimePickerDialogFragment.this.listener != null) {
                // Starts from the calendar's day and overwrites hour, minute and second with the
                // wheel values. For example, 5 March with wheels at 14, 30 and 05 yields 14:30:05
                // on 5 March in the default time zone.
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(calendarView.getDate());
                calendar.set(Calendar.HOUR_OF_DAY, mNewStartTimeHour);
                calendar.set(Calendar.MINUTE, mNewStartTimeMinute);
                calendar.set(Calendar.SECOND, mNewStartTimeSecond);
                PlaybackDateTimePickerDialogFragment.this.listener.onValue(calendar.getTimeInMillis());
            }
            PlaybackDateTimePickerDialogFragment.this.dismiss();
        });

        // Only a nonzero value stored by setDate moves the calendar.
        if (initShowTime != 0) {
            calendarView.setDate(initShowTime);
        }

        calendarView.setOnDateChangeListener(new CalendarView.OnDateChangeListener() {
            @Override
            public void onSelectedDayChange(@NonNull CalendarView view, int year, int month, int dayOfMonth) {
                // Writes the tapped day back with setDate so that getDate, which the confirm
                // button reads, reflects it. The callback's month is 0-based, as Calendar.MONTH
                // expects. The time of day stays at the current clock time until confirm
                // overwrites it.
                Calendar c = Calendar.getInstance();
                c.set(Calendar.YEAR, year);
                c.set(Calendar.MONTH, month);
                c.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                view.setDate(c.getTimeInMillis());
            }
        });

        return view;
    }

    public void setDate(long date) {
        // Only stores the value; onCreateView reads it, so a call made after the view exists has
        // no visible effect.
        initShowTime = date;
    }

    private void initStartTimeHourView() {
        int min = MIX_TIME;
        int max = MAX_HOUR;
        // Items run from 0 to 23, formatted as two digits, so each index and its value coincide.
        mStartTimeHourAdapter = new NumericWheelAdapter(getContext(), min, max, "%02d");
        mStartTimeHourAdapter.setLabel("");
        mStartTimeHour.setViewAdapter(mStartTimeHourAdapter);
        mStartTimeHourAdapter.setTextColor(getResources().getColor(R.color.black));
        mStartTimeHourAdapter.setTextSize(21);
        // Cyclic, so scrolling past 23 wraps to 00.
        mStartTimeHour.setCyclic(true);
        mStartTimeHour.setWheelForeground(R.drawable.action_gray_left_corners_bg);
        mStartTimeHour.setCurrentItem(mNewStartTimeHour);
        mStartTimeHour.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                // Re-highlights the centred item's text, then stores the wheel's current index as
                // the new hour.
                int currentItem = mStartTimeHour.getCurrentItem();
                String item = (String) mStartTimeHourAdapter.getItemText(currentItem);
                setTextViewSize(item, mStartTimeHourAdapter);
                PlaybackDateTimePickerDialogFragment.this.mNewStartTimeHour = mStartTimeHour.getCurrentItem();
            }
        });
        mStartTimeHourAdapter.setPosition(mStartTimeHour.getCurrentItem());
    }

    private void initStartTimeMinuteView() {
        int min = MIX_TIME;
        int max = MAX_MINUTE;
        mStartTimeMinuteAdapter = new NumericWheelAdapter(getContext(), min, max, "%02d");
        mStartTimeMinuteAdapter.setLabel("");
        mStartTimeMinute.setViewAdapter(mStartTimeMinuteAdapter);
        mStartTimeMinuteAdapter.setTextColor(getResources().getColor(R.color.black));
        mStartTimeMinuteAdapter.setTextSize(21);
        mStartTimeMinute.setCyclic(true);
        mStartTimeMinute.setWheelForeground(R.drawable.action_gray_center_corners_bg);
        mStartTimeMinute.setCurrentItem(mNewStartTimeMinute);
        mStartTimeMinute.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                int currentItem = mStartTimeMinute.getCurrentItem();
                String item = (String) mStartTimeMinuteAdapter.getItemText(currentItem);
                setTextViewSize(item, mStartTimeMinuteAdapter);
                PlaybackDateTimePickerDialogFragment.this.mNewStartTimeMinute = mStartTimeMinute.getCurrentItem();
            }
        });
        mStartTimeMinuteAdapter.setPosition(mStartTimeMinute.getCurrentItem());
    }

    private void initStartTimeSecondView() {
        int min = MIX_TIME;
        // Seconds reuse MAX_MINUTE, giving the same 00 to 59 range as minutes.
        int max = MAX_MINUTE;
        mStartTimeSecondAdapter = new NumericWheelAdapter(getContext(), min, max, "%02d");
        mStartTimeSecondAdapter.setLabel("");
        mStartTimeSecond.setViewAdapter(mStartTimeSecondAdapter);
        mStartTimeSecondAdapter.setTextColor(getResources().getColor(R.color.black));
        mStartTimeSecondAdapter.setTextSize(21);
        mStartTimeSecond.setCyclic(true);
        mStartTimeSecond.setWheelForeground(R.drawable.action_gray_right_corners_bg);
        mStartTimeSecond.setCurrentItem(mNewStartTimeSecond);
        mStartTimeSecond.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                int currentItem = mStartTimeSecond.getCurrentItem();
                String item = (String) mStartTimeSecondAdapter.getItemText(currentItem);
                setTextViewSize(item, mStartTimeSecondAdapter);
                PlaybackDateTimePickerDialogFragment.this.mNewStartTimeSecond = mStartTimeSecond.getCurrentItem();
            }
        });
        mStartTimeSecondAdapter.setPosition(mStartTimeSecond.getCurrentItem());
    }

    // Highlights the wheel item matching the current selection and resets the others
    private void setTextViewSize(String currentItemText, NumericWheelAdapter adapter) {
        // Walks every view the adapter has handed out and compares its trimmed text with the
        // selected text, for example "05". A match is set to size 22 in black, and every other
        // view to 21 in gray.
        ArrayList<View> arrayList = adapter.getTestViews();
        int size = arrayList.size();
        String currentText;
        for (int i = 0; i < size; i++) {
            TextView textView = (TextView) arrayList.get(i);
            currentText = textView.getText().toString().trim();
            if (currentItemText.equals(currentText)) {
                textView.setTextSize(22);
                textView.setTextColor(Color.BLACK);
            } else {
                textView.setTextSize(21);
                textView.setTextColor(Color.parseColor("#FF585858"));
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // By onStart the dialog exists, so its window is stretched to full width, given a wrapped
        // height and pinned to the bottom of the screen.
        WindowManager.LayoutParams lp = getDialog().getWindow().getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.BOTTOM;
        getDialog().getWindow().setAttributes(lp);
    }
}
