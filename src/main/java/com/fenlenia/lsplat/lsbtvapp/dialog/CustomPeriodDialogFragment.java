/*
 * Lets the user pick a custom start and end time of day on two sets of hour, minute and second
 * wheels, and stores the pair through PushMessageManager. onCreateView loads the saved pair into
 * mTime, splits each value into the six mNew* fields and builds the wheels from them. Each wheel's
 * change listener writes its field back and rebuilds the matching label. Tapping a label area
 * swaps which wheel set is visible. Confirm turns the fields back into values with
 * TimeUtils.getLongTime, rejects a start that is not before the end, then saves, notifies the host
 * and dismisses.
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
import android.widget.TextView;

import com.fenlenia.lsplat.lsbtvapp.HsBaseActivity;
import com.fenlenia.lsplat.lsbtvapp.R;
import com.fenlenia.lsplat.lsbtvapp.utils.TimeUtils;
import com.fenlenia.lsplat.lsbtvapp.view.wheelView.OnWheelChangedListener;
import com.fenlenia.lsplat.lsbtvapp.view.wheelView.OnWheelScrollListener;
import com.fenlenia.lsplat.lsbtvapp.view.wheelView.WheelView;
import com.fenlenia.lsplat.lsbtvapp.view.wheelView.adapter.NumericWheelAdapter;
import com.fenlenia.lsplat.work.cache.PushMessageManager;

import java.util.ArrayList;

/**
 * 自定义周期
 */
public class CustomPeriodDialogFragment extends BaseDialogFragment {
    /**
     * Upper bounds of the wheel ranges. Every range starts at 0, so a wheel's item index equals
     * the value it shows, and the change listeners copy getCurrentItem() straight into the mNew*
     * fields because of this. MAX_MINUTE also bounds the second wheels.
     */
    private static final int MAX_HOUR = 23;
    private static final int MAX_MINUTE = 59;
    private NumericWheelAdapter mStartTimeHourAdapter;
    private NumericWheelAdapter mStartTimeMinuteAdapter;
    private NumericWheelAdapter mStartTimeSecondAdapter;
    private NumericWheelAdapter mEndTimeHourAdapter;
    private NumericWheelAdapter mEndTimeMinuteAdapter;
    private NumericWheelAdapter mEndTimeSecondAdapter;
    /**
     * Selected start parts. They are seeded from mTime[0] in onCreateView, overwritten by the
     * start wheels' listeners, and read by the confirm button and setStartTime.
     */
    private int mNewStartTimeHour;
    private int mNewStartTimeMinute;
    private int mNewStartTimeSecond;

    /**
     * Selected end parts, seeded from mTime[1] and kept in step by the end wheels in the same way.
     */
    private int mNewEndTimeHour;
    private int mNewEndTimeMinute;
    private int mNewEndTimeSecond;

    private WheelView mStartTimeHour;
    private WheelView mStartTimeMinute;
    private WheelView mStartTimeSecond;
    private WheelView mEndTimeHour;
    private WheelView mEndTimeMinute;
    private WheelView mEndTimeSecond;
    private TextView mEndTime;
    private TextView mStartTime;
    private View mStartTimeLayout;
    private View mEndTimeLayout;
    private View mStartWheelView;
    private View mEndWheelView;
    /**
     * A start value equal to this skips the start-before-end check on confirm.
     */
    private static final int MIX_TIME = 0;
    /**
     * Filled by PushMessageManager.getCustomTime; only index 0 (start) and index 1 (end) are read
     * here.
     */
    private final long[] mTime = new long[3];

    /**
     * Host activity when it implements CustomPeriodListener, otherwise null.
     */
    private CustomPeriodListener listener;
    public interface CustomPeriodListener{
        /**
         * Called after the new pair has been saved, just before the dialog closes.
         */
        void toCustomPeriodSure();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that doesn't implement the interface makes this cast throw ClassCastException,
        // which is swallowed. The listener then stays null and confirm only saves and closes.
        try {
            listener = (CustomPeriodListener) context;
        } catch (Exception ignored) {
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.change_custom_period_pop,container,false);
        TextView sure = view.findViewById(R.id.sure);
        TextView cancel = view.findViewById(R.id.cancel);
        mStartTimeHour = view.findViewById(R.id.start_time_hour);
        mStartTimeMinute = view.findViewById(R.id.start_time_minute);
        mStartTimeSecond = view.findViewById(R.id.start_time_second);
        mEndTimeHour = view.findViewById(R.id.end_time_hour);
        mEndTimeMinute = view.findViewById(R.id.end_time_minute);
        mEndTimeSecond = view.findViewById(R.id.end_time_second);
        mEndTime = view.findViewById(R.id.end_time);
        mStartTime = view.findViewById(R.id.start_time);
        mStartTimeLayout = view.findViewById(R.id.start_time_layout);
        mEndTimeLayout = view.findViewById(R.id.end_time_layout);
        mStartWheelView = view.findViewById(R.id.start_wheel_view);
        mEndWheelView = view.findViewById(R.id.end_wheel_view);
        // The stored pair must be loaded before the fields and labels below, since every wheel's
        // starting item comes from it.
        PushMessageManager.getInstance().getCustomTime(mTime);
        // These initial labels come from TimeUtils.generateTime; after the first wheel change they
        // are replaced by the HH:mm:ss text from setStartTime or setEndTime.
        mStartTime.setText(TimeUtils.generateTime(mTime[0]));
        mEndTime.setText(TimeUtils.generateTime(mTime[1]));
        mNewStartTimeHour = TimeUtils.getHourByTimeStamp(mTime[0]);
        mNewStartTimeMinute = TimeUtils.getMinuteByTimeStamp(mTime[0]);
        mNewStartTimeSecond = TimeUtils.getSecondByTimeStamp(mTime[0]);

        mNewEndTimeHour = TimeUtils.getHourByTimeStamp(mTime[1]);
        mNewEndTimeMinute = TimeUtils.getMinuteByTimeStamp(mTime[1]);
        mNewEndTimeSecond = TimeUtils.getSecondByTimeStamp(mTime[1]);

        // Runs after the mNew* fields are set so each wheel opens on the saved value.
        initStartTimeHourView();
        initStartTimeMinuteView();
        initStartTimeSecondView();
        initEndTimeHourView();
        initEndTimeMinuteView();
        initEndTimeSecondView();
        cancel.setOnClickListener(v -> dismiss());
        sure.setOnClickListener(v -> {
            long startTime = TimeUtils.getLongTime(mNewStartTimeHour, mNewStartTimeMinute, mNewStartTimeSecond);
            long endTime = TimeUtils.getLongTime(mNewEndTimeHour, mNewEndTimeMinute, mNewEndTimeSecond);
            // Equal or reversed times are refused, except that a start of 0 always passes; for
            // example, start 0 with end 0 is saved. The refusal also needs the host to be
            // HsBaseActivity, which shows the error; with any other host the pair is saved
            // unchecked.
            if (startTime >= endTime && startTime != MIX_TIME && requireActivity() instanceof HsBaseActivity) {
                ((HsBaseActivity)requireActivity()).showMessage(R.string.time_error);
                return;
            }
            // Saving happens before the listener call so the host reads the new pair.
            PushMessageManager.getInstance().setCustomTime(startTime, endTime);
            if (listener!=null){
                listener.toCustomPeriodSure();
            }
            dismiss();
        });
        // Selecting the start highlights its label in red and shows only the start wheels; the end
        // handler below mirrors this.
        mStartTimeLayout.setOnClickListener(v -> {
            mStartTime.setTextColor(getResources().getColor(R.color.progressRed));
            mEndTime.setTextColor(getResources().getColor(R.color.normalText));
            mStartWheelView.setVisibility( View.VISIBLE);
            mEndWheelView.setVisibility( View.GONE);
        });
        mEndTimeLayout.setOnClickListener(v -> {
            mStartTime.setTextColor(getResources().getColor(R.color.normalText));
            mEndTime.setTextColor(getResources().getColor(R.color.progressRed));
            mStartWheelView.setVisibility( View.GONE);
            mEndWheelView.setVisibility( View.VISIBLE);
        });
        return view;
    }

    /**
     * Builds a cyclic 00–23 hour wheel, so scrolling past 23 wraps to 00.
     */
    private void initStartTimeHourView() {
        mStartTimeHourAdapter = new NumericWheelAdapter(getContext(), 0, MAX_HOUR, "%02d");
        mStartTimeHourAdapter.setLabel("");
        mStartTimeHour.setViewAdapter(mStartTimeHourAdapter);
        mStartTimeHourAdapter.setTextColor(getResources().getColor(R.color.black));
        mStartTimeHourAdapter.setTextSize(21);
        mStartTimeHour.setCyclic(true);
        mStartTimeHour.setWheelForeground(R.drawable.action_gray_left_corners_bg);//选中框左边样式
        mStartTimeHour.addScrollingListener(startScrollListener);
        // The current item is set before the change listener is added, so this first positioning
        // doesn't fire onChanged and doesn't overwrite the generateTime label.
        mStartTimeHour.setCurrentItem(mNewStartTimeHour);

        mStartTimeHour.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                // Re-styles the adapter's items so the one showing the new value stands out, then
                // stores the index as the hour and refreshes the start label.
                String currentText = (String) mStartTimeHourAdapter.getItemText(mStartTimeHour.getCurrentItem());
                setTextViewSize(currentText, mStartTimeHourAdapter);
                mNewStartTimeHour = mStartTimeHour.getCurrentItem();
                setStartTime();

            }
        });
        mStartTimeHourAdapter.setPosition(mStartTimeHour.getCurrentItem());
    }

    private void initStartTimeMinuteView() {
        mStartTimeMinuteAdapter = new NumericWheelAdapter(getContext(), 0, MAX_MINUTE, "%02d");
        mStartTimeMinuteAdapter.setLabel("");
        mStartTimeMinute.setViewAdapter(mStartTimeMinuteAdapter);

        mStartTimeMinuteAdapter.setTextColor(getResources().getColor(R.color.black));
        mStartTimeMinuteAdapter.setTextSize(21);
        mStartTimeMinute.setCyclic(true);
        mStartTimeMinute.setWheelForeground(R.drawable.action_gray_center_corners_bg);//选中框中间样式
        mStartTimeMinute.addScrollingListener(startScrollListener);
        mStartTimeMinute.setCurrentItem(mNewStartTimeMinute);

        mStartTimeMinute.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                String currentText = (String) mStartTimeMinuteAdapter.getItemText(mStartTimeMinute.getCurrentItem());
                setTextViewSize(currentText, mStartTimeMinuteAdapter);
                mNewStartTimeMinute = mStartTimeMinute.getCurrentItem();
                setStartTime();
            }
        });
        mStartTimeMinuteAdapter.setPosition(mStartTimeMinute.getCurrentItem());
    }

    /**
     * Seconds reuse MAX_MINUTE, giving 00–59.
     */
    private void initStartTimeSecondView() {
        mStartTimeSecondAdapter = new NumericWheelAdapter(getContext(), 0, MAX_MINUTE, "%02d");
        mStartTimeSecondAdapter.setLabel("");
        mStartTimeSecond.setViewAdapter(mStartTimeSecondAdapter);

        mStartTimeSecondAdapter.setTextColor(getResources().getColor(R.color.black));
        mStartTimeSecondAdapter.setTextSize(21);
        mStartTimeSecond.setCyclic(true);
        mStartTimeSecond.setWheelForeground(R.drawable.action_gray_right_corners_bg);//选中框右边样式
        mStartTimeSecond.addScrollingListener(startScrollListener);
        mStartTimeSecond.setCurrentItem(mNewStartTimeSecond);

        mStartTimeSecond.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                String currentText = (String) mStartTimeSecondAdapter.getItemText(mStartTimeSecond.getCurrentItem());
                setTextViewSize(currentText, mStartTimeSecondAdapter);
                mNewStartTimeSecond = mStartTimeSecond.getCurrentItem();
                setStartTime();
            }
        });
        mStartTimeSecondAdapter.setPosition(mStartTimeSecond.getCurrentItem());
    }

    private void initEndTimeHourView() {
        mEndTimeHourAdapter = new NumericWheelAdapter(getContext(), 0, MAX_HOUR, "%02d");
        mEndTimeHourAdapter.setLabel("");
        mEndTimeHour.setViewAdapter(mEndTimeHourAdapter);
        mEndTimeHourAdapter.setTextColor(getResources().getColor(R.color.black));
        mEndTimeHourAdapter.setTextSize(21);
        mEndTimeHour.setCyclic(true);
        mEndTimeHour.setWheelForeground(R.drawable.action_gray_left_corners_bg);//选中框左边样式
        // The end wheels register the same scroll listener instance as the start wheels.
        mEndTimeHour.addScrollingListener(startScrollListener);
        mEndTimeHour.setCurrentItem(mNewEndTimeHour);

        mEndTimeHour.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                String currentText = (String) mEndTimeHourAdapter.getItemText(mEndTimeHour.getCurrentItem());
                setTextViewSize(currentText, mEndTimeHourAdapter);
                mNewEndTimeHour = mEndTimeHour.getCurrentItem();
                setEndTime();

            }
        });
        mEndTimeHourAdapter.setPosition(mEndTimeHour.getCurrentItem());
    }

    private void initEndTimeMinuteView() {
        mEndTimeMinuteAdapter = new NumericWheelAdapter(getContext(), 0, MAX_MINUTE, "%02d");
        mEndTimeMinuteAdapter.setLabel("");
        mEndTimeMinute.setViewAdapter(mEndTimeMinuteAdapter);

        mEndTimeMinuteAdapter.setTextColor(getResources().getColor(R.color.black));
        mEndTimeMinuteAdapter.setTextSize(21);
        mEndTimeMinute.setCyclic(true);
        mEndTimeMinute.setWheelForeground(R.drawable.action_gray_center_corners_bg);//选中框中间样式
        mEndTimeMinute.addScrollingListener(startScrollListener);
        mEndTimeMinute.setCurrentItem(mNewEndTimeMinute);

        mEndTimeMinute.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                String currentText = (String) mEndTimeMinuteAdapter.getItemText(mEndTimeMinute.getCurrentItem());
                setTextViewSize(currentText, mEndTimeMinuteAdapter);
                mNewEndTimeMinute = mEndTimeMinute.getCurrentItem();
                setEndTime();
            }
        });
        mEndTimeMinuteAdapter.setPosition(mEndTimeMinute.getCurrentItem());
    }

    private void initEndTimeSecondView() {
        mEndTimeSecondAdapter = new NumericWheelAdapter(getContext(), 0, MAX_MINUTE, "%02d");
        mEndTimeSecondAdapter.setLabel("");
        mEndTimeSecond.setViewAdapter(mEndTimeSecondAdapter);

        mEndTimeSecondAdapter.setTextColor(getResources().getColor(R.color.black));
        mEndTimeSecondAdapter.setTextSize(21);
        mEndTimeSecond.setCyclic(true);
        mEndTimeSecond.setWheelForeground(R.drawable.action_gray_right_corners_bg);//选中框右边样式
        mEndTimeSecond.addScrollingListener(startScrollListener);
        mEndTimeSecond.setCurrentItem(mNewEndTimeSecond);

        mEndTimeSecond.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                String currentText = (String) mEndTimeSecondAdapter.getItemText(mEndTimeSecond.getCurrentItem());
                setTextViewSize(currentText, mEndTimeSecondAdapter);
                mNewEndTimeSecond = mEndTimeSecond.getCurrentItem();
                setEndTime();
            }
        });
        mEndTimeSecondAdapter.setPosition(mEndTimeSecond.getCurrentItem());
    }

    /**
     * Both callbacks are empty. The field is initialised at construction, before onCreateView, so
     * it is non-null when the init methods register it.
     */
    OnWheelScrollListener startScrollListener = new OnWheelScrollListener() {
        @Override
        public void onScrollingStarted(WheelView wheel) {

        }

        @Override
        public void onScrollingFinished(WheelView wheel) {

        }
    };

    /**
     * Compares each item view's trimmed text with the selected text. The match becomes size 22
     * black and every other item becomes size 21 gray; for example, currentItemText "07" enlarges
     * only the view showing "07". The views come from the adapter's getTestViews list.
     */
    private void setTextViewSize(String currentItemText, NumericWheelAdapter adapter) {
        ArrayList<View> itemsView = adapter.getTestViews();
        final int itemsCount = itemsView.size();
        for (int i = 0; i < itemsCount; ++i) {
            TextView itemView = (TextView) itemsView.get(i);
            if (currentItemText.equals(itemView.getText().toString().trim())) {
                itemView.setTextSize(22);
                itemView.setTextColor(Color.BLACK);
            } else {
                itemView.setTextSize(21);
                itemView.setTextColor(Color.parseColor("#FF585858"));
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        //调节弹出框的位置

        WindowManager.LayoutParams attributes = getDialog().getWindow().getAttributes();//获取弹出框的数据
        // Full width, height fitted to content, centred on screen.
        attributes.width = ViewGroup.LayoutParams.MATCH_PARENT;//宽度填满父布局
        attributes.height = ViewGroup.LayoutParams.WRAP_CONTENT;//自适应大小
        attributes.gravity = Gravity.CENTER;//居中
        getDialog().getWindow().setAttributes(attributes);
    }

    @Override
    public int getTheme() {
        return R.style.OptionsDialog4;
    }

    /**
     * Rebuilds the label from the three fields with two-digit padding; for example, 7, 5 and 0
     * give "07:05:00".
     */
    private void setStartTime(){
        String time = String.format("%02d",mNewStartTimeHour)+":"+
                        String.format("%02d",mNewStartTimeMinute) +":"+
                        String.format("%02d",mNewStartTimeSecond);
        mStartTime.setText(time);
    }

    private void setEndTime(){
        String time = String.format("%02d",mNewEndTimeHour)+":"+
                String.format("%02d",mNewEndTimeMinute) +":"+
                String.format("%02d",mNewEndTimeSecond);
        mEndTime.setText(time);
    }
}
