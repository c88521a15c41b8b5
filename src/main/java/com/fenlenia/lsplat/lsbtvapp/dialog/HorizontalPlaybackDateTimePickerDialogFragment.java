/*
 * Shows a calendar next to three wheels for hour, minute and second, and on confirm merges the
 * chosen day with the wheel time into one epoch-millisecond value for the listener. The listener
 * comes from the host context in onAttach or from setListener, and setDate must be called before
 * the view is created to preset the calendar. Each wheel's change listener copies its current
 * index into the matching mNewStartTime field, which the confirm button reads. Those fields start
 * at 0, so the wheels open at 00:00:00; onStart then sizes the window.
 */
package com.fenlenia.lsplat.lsbtvapp.dialog;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CalendarView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.common.apptools.SizeUtil;
import com.fenlenia.lsplat.lsbtvapp.R;
import com.fenlenia.lsplat.lsbtvapp.view.wheelView.OnWheelChangedListener;
import com.fenlenia.lsplat.lsbtvapp.view.wheelView.WheelView;
import com.fenlenia.lsplat.lsbtvapp.view.wheelView.adapter.NumericWheelAdapter;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * 横屏回放日期选择弹窗
 */
public class HorizontalPlaybackDateTimePickerDialogFragment extends BaseDialogFragment {

    /**
     * Typed to the interface nested in PlaybackDateTimePickerDialogFragment, so a host
     * implementing that one interface can receive results from this dialog.
     */
    private PlaybackDateTimePickerDialogFragment.DateTimePickerListener listener;

    private CalendarView calendarView;

    /**
     * Serves both as the lower bound of every wheel and as the "no preset date" marker compared
     * against initShowTime.
     */
    private static final int MIX_TIME = 0;
    private static final int MAX_HOUR = 23;
    private static final int MAX_MINUTE = 59;

    private WheelView mStartTimeHour;
    private WheelView mStartTimeMinute;
    private WheelView mStartTimeSecond;
    /**
     * Hold the wheels' current indices; since each wheel range starts at 0, an index equals the
     * hour, minute or second it shows.
     */
    private int mNewStartTimeHour;
    private int mNewStartTimeMinute;
    private int mNewStartTimeSecond;

    private NumericWheelAdapter mStartTimeHourAdapter;
    private NumericWheelAdapter mStartTimeMinuteAdapter;
    private NumericWheelAdapter mStartTimeSecondAdapter;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // If the host context does not implement the interface, the ClassCastException is caught
        // and listener keeps its previous value; if it does implement it, it replaces anything
        // passed to setListener earlier.
        try{
            listener = (PlaybackDateTimePickerDialogFragment.DateTimePickerListener) context;
        }catch (Exception e){
            //context does not implement the listener
        }
    }

    public void setListener(PlaybackDateTimePickerDialogFragment.DateTimePickerListener listener) {
        this.listener = listener;
    }

    /**
     * Read only in onCreateView, so a setDate call made after the view exists does not move the
     * calendar; 0 keeps the calendar's own default date.
     */
    private long initShowTime = 0;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.dialog_horizontal_screen_playback_date_picker,null);
        calendarView = view.findViewById(R.id.calendarView);

        mStartTimeHour = view.findViewById(R.id.start_time_hour);
        mStartTimeMinute = view.findViewById(R.id.start_time_minute);
        mStartTimeSecond = view.findViewById(R.id.start_time_second);

        // The wheels must already be looked up here, because each init method configures its wheel
        // and reads its current item.
        initStartTimeHourView();
        initStartTimeMinuteView();
        initStartTimeSecondView();

        view.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        view.findViewById(R.id.success).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null){
                    // Keeps the calendar's date and overwrites only hour, minute and second;
                    // MILLISECOND is not set, so any milliseconds carried by getDate() remain.
                    // Example: wheels at 9, 5 and 30 give 09:05:30 on the chosen day.
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTimeInMillis(calendarView.getDate());
                    calendar.set(Calendar.HOUR_OF_DAY,mNewStartTimeHour);
                    calendar.set(Calendar.MINUTE,mNewStartTimeMinute);
                    calendar.set(Calendar.SECOND,mNewStartTimeSecond);
                    listener.onValue(calendar.getTimeInMillis());
                }
                // Dismisses whether or not a listener is set.
                dismiss();
            }
        });

        if(initShowTime != MIX_TIME){
            calendarView.setDate(initShowTime);
        }

        calendarView.setOnDateChangeListener(new CalendarView.OnDateChangeListener() {
            @Override
            public void onSelectedDayChange(@NonNull CalendarView view, int year, int month, int dayOfMonth) {
                // Starts from the current instant and replaces year, month (0-based, as
                // CalendarView passes it) and day, so the stored date keeps the current time of
                // day. Writing it back with setDate makes getDate(), which the confirm button
                // reads, return the tapped day.
                Calendar calendar = Calendar.getInstance();
                calendar.set(Calendar.YEAR, year);
                calendar.set(Calendar.MONTH, month);
                calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                view.setDate(calendar.getTimeInMillis());
            }
        });

        return view;
    }

    public void setDate(long time){
        this.initShowTime = time;
    }

    private void initStartTimeHourView() {
        // Items run from 0 to 23 and are formatted "%02d", so 7 shows as "07"; the cyclic wheel
        // wraps from 23 back to 00.
        mStartTimeHourAdapter = new NumericWheelAdapter(getContext(), MIX_TIME, MAX_HOUR, "%02d");
        mStartTimeHourAdapter.setLabel("");
        mStartTimeHour.setViewAdapter(mStartTimeHourAdapter);
        mStartTimeHourAdapter.setTextColor(getResources().getColor(R.color.black));
        mStartTimeHourAdapter.setTextSize(21);
        mStartTimeHour.setCyclic(true);
        mStartTimeHour.setWheelForeground(R.drawable.action_gray_left_corners_bg);
        mStartTimeHour.setCurrentItem(mNewStartTimeHour);
        mStartTimeHour.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                // The current item's text is passed on so that only the matching item view gets
                // highlighted.
                final String currentStartTime = (String) mStartTimeHourAdapter.getItemText(mStartTimeHour.getCurrentItem());
                setTextViewSize(currentStartTime, mStartTimeHourAdapter);
                mNewStartTimeHour = mStartTimeHour.getCurrentItem();
            }
        });
        mStartTimeHourAdapter.setPosition(mStartTimeHour.getCurrentItem());
    }

    private void initStartTimeMinuteView() {
        mStartTimeMinuteAdapter = new NumericWheelAdapter(getContext(), MIX_TIME, MAX_MINUTE, "%02d");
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
                final String currentStartTime = (String) mStartTimeMinuteAdapter.getItemText(mStartTimeMinute.getCurrentItem());
                setTextViewSize(currentStartTime, mStartTimeMinuteAdapter);
                mNewStartTimeMinute = mStartTimeMinute.getCurrentItem();
            }
        });
        mStartTimeMinuteAdapter.setPosition(mStartTimeMinute.getCurrentItem());
    }

    private void initStartTimeSecondView() {
        // Seconds reuse MAX_MINUTE, giving the same 0 to 59 range as the minute wheel.
        mStartTimeSecondAdapter = new NumericWheelAdapter(getContext(), MIX_TIME, MAX_MINUTE, "%02d");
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
                final String currentStartTime = (String) mStartTimeSecondAdapter.getItemText(mStartTimeSecond.getCurrentItem());
                setTextViewSize(currentStartTime, mStartTimeSecondAdapter);
                mNewStartTimeSecond = mStartTimeSecond.getCurrentItem();
            }
        });
        mStartTimeSecondAdapter.setPosition(mStartTimeSecond.getCurrentItem());
    }

    /**
     * Walks the adapter's item views and compares each trimmed text with the current item's text.
     * A match becomes 22sp and black, and every other view is reset to 21sp gray, which also
     * clears the previous highlight.
     */
    private void setTextViewSize(String currentItemText,
                                 NumericWheelAdapter adapter) {
        ArrayList<View> arrayList = adapter.getTestViews();
        int size = arrayList.size();
        String currentText;
        for (int i = 0; i < size; i++) {
            TextView textView = (TextView) arrayList.get(i);
            currentText = textView.getText().toString().trim();
            if (currentItemText.equals(currentText)) {
                textView.setTextSize(22);
                textView.setTextColor(0xFF000000);
            } else {
                textView.setTextSize(21);
                textView.setTextColor(Color.parseColor("#FF585858"));
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        // Width is the larger of 75% of the longer screen side and 562dp. Example: on a 1920x1080
        // screen at density 2, 0.75*1920 = 1440 px beats 562dp = 1124 px, so 1440 is used; height
        // wraps the content.
        params.width = Math.max((int)(Math.max(getResources().getDisplayMetrics().heightPixels,getResources().getDisplayMetrics().widthPixels) * 0.75),SizeUtil.dp2px(562,requireContext()));
        getDialog().getWindow().setAttributes(params);
    }

    @Override
    public int getTheme() {
        return R.style.OptionsDialog4;
    }

    public interface DateTimePickerListener{
        void onValue(long timeInMillis);
    }
}
