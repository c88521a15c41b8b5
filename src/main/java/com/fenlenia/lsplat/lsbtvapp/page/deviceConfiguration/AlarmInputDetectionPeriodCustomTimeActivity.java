/*
 * Edits a weekly schedule of time ranges stored under one device-config option. The option's JSON
 * value is parsed into scheduleList, one entry per weekday with Sunday at 0, and the RecyclerView
 * shows the ranges of the selected weekDay. Tapping a row opens SelectTimeDialogFragment;
 * onSelectTime rewrites that range in place and saveWeeDay sends the whole day back through
 * deviceConfig.setting. The copy button opens a picker whose result clones the shown day onto
 * other days and saves each one. Replies to a setting can trigger a config refresh, which comes
 * back through the config-info observer and rebuilds the list.
 */
package com.fenlenia.lsplat.lsbtvapp.page.deviceConfiguration;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenlenia.lsplat.live.CustomViewModelFactory;
import com.fenlenia.lsplat.live.device.DeviceConfigViewModel;
import com.fenlenia.lsplat.live.device.DeviceListViewModel;
import com.fenlenia.lsplat.lsbtvapp.HsBaseActivity;
import com.fenlenia.lsplat.lsbtvapp.R;
import com.fenlenia.lsplat.lsbtvapp.dialog.SelectTimeDialogFragment;
import com.fenlenia.lsplat.work.data.DeviceItem;
import com.fenlenia.lsplat.work.data.model.IDeviceConfig;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AlarmInputDetectionPeriodCustomTimeActivity extends HsBaseActivity implements SelectTimeDialogFragment.SelectTimeListener{
    /**
     * Intent extra key for the option id; start writes it and onCreate reads it.
     */
    private static final String REQUEST_OPTIONS_KEY = "ret_options_k";
    private TextView sunTextView;
    private TextView monTextView;
    private TextView tuesTextView;
    private TextView wedTextView;
    private TextView thurTextView;
    private TextView friTextView;
    private TextView satTextView;
    private RecyclerView recyclerView;
    private ImageView copyImageView;
    private DeviceConfigViewModel deviceConfigViewModel;
    private DeviceListViewModel deviceListViewModel;
    private IDeviceConfig deviceConfig;
    /**
     * Set before every setting request so that the setting observer reacts only to replies that
     * follow a save made from this screen.
     */
    private boolean isWaitSettingBack = false;
    private SelectTimeDialogFragment selectTimeDialogFragment;
    /**
     * Outer index is the weekday (0 is Sunday), and each inner String[] holds a start at [0] and a
     * stop at [1] as "HH:mm". showContent rebuilds it and onSelectTime edits its arrays in place.
     */
    private final List<List<String[]>> scheduleList = new ArrayList<>();
    /**
     * Index of the day shown in the list, set to today in initView and passed to the copy picker
     * as the source day.
     */
    private int weekDay = 0;
    /**
     * Sub-attribute key passed to querySubAttr and setting; 0 means none was supplied.
     */
    private int options = 0;
    private ActivityResultLauncher<Integer> launcherCopyActivity;
    private String deviceMark = "";

    /**
     * The only way shown to open this screen; options must be non-zero or onCreate finishes at
     * once.
     */
    public static void start(Context context, int options) {
        Intent intent = new Intent(context, AlarmInputDetectionPeriodCustomTimeActivity.class);
        intent.putExtra(REQUEST_OPTIONS_KEY, options);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setStatusColor(getColorIntByRes(R.color.homeUserBackground), getColorIntByRes(R.color.progressBlackBackground));
        setSupportSpringScroll(false);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alarm_input_detection_period_custom_time);

        getBaseRootView().setBackgroundResource(R.color.homeUserBackground);
        getCustomTitleView().setTitleContent(R.string.custom_time);
        getCustomTitleView().getRootView().setBackgroundResource(R.color.homeUserBackground);

        Intent intent = getIntent();
        if (intent.hasExtra(REQUEST_OPTIONS_KEY)) {
            options = intent.getIntExtra(REQUEST_OPTIONS_KEY, 0);
        }
        // Returning here also skips registering the launcher and the observers, so none of them
        // exist on a finishing instance.
        if (options == 0) {
            finish();
            return;
        }
        // AndroidX requires registerForActivityResult to run before the activity is started, which
        // is why it sits in onCreate.
        launcherCopyActivity = registerForActivityResult(AlarmInputDetectionPeriodCopyActivity.LAUNCHER, new ActivityResultCallback<List<Integer>>() {
            @Override
            public void onActivityResult(List<Integer> result) {
                // Ignores an empty pick and an out-of-range weekDay; before any schedule has
                // loaded scheduleList is empty, so nothing is copied.
                if (result != null && result.size() > 0 && weekDay >= 0 && weekDay < scheduleList.size()) {
                    List<String[]> oldSchedule = scheduleList.get(weekDay);
                    // Counts the days copied so far, so isEnd is true only on the save that brings
                    // the count up to result.size(); for result [1,3,5] with weekDay 2 the third
                    // save carries isEnd true.
                    int result0 = 0;
                    for (Integer integer : result) {
                        if (integer != weekDay) {
                            ++result0;
                            // Each target day gets its own copy of the source day's list and its
                            // String[] entries, so a later in-place edit in onSelectTime changes
                            // only the selected day.
                            List<String[]> copySchedule = new ArrayList<>();
                            for (String[] times : oldSchedule) {
                                copySchedule.add(times.clone());
                            }
                            scheduleList.set(integer, copySchedule);
                            // Sends the source day's ranges, which match the new copy, with week
                            // set to the target day and copyFrom set to the source day.
                            saveWeeDay(oldSchedule, integer, result0 == result.size(), true, weekDay);
                        }
                    }
                }
            }
        });

        // Must run before the observers, because initDate uses copyImageView and showContent
        // notifies the adapter that is set here.
        initView();
        deviceListViewModel = ViewModelProviders.of(this, CustomViewModelFactory.getInstance()).get(DeviceListViewModel.class);
        deviceConfigViewModel = ViewModelProviders.of(this, CustomViewModelFactory.getInstance()).get(DeviceConfigViewModel.class);
        deviceConfig = deviceConfigViewModel.getDeviceConfig();
        deviceMark = deviceConfigViewModel.getDeviceMark();
        // A non-empty config string is parsed into deviceConfig and the schedule is rebuilt from
        // it.
        deviceConfigViewModel.getConfigInfoLiveData().observe(this, new Observer<String>() {
            @Override
            public void onChanged(String s) {
                dismissLoading();
                if (!TextUtils.isEmpty(s) && deviceConfig != null) {
                    deviceConfig.parse(s);
                    showContent();
                }
            }
        });

        deviceConfigViewModel.getConfigSettingLiveData().observe(this, new Observer<Integer>() {
            @Override
            public void onChanged(Integer integer) {
                dismissLoading();
                // The reply is a bit mask: only when 0x1 and 0x4 are both set is the config
                // fetched again. For example 5 refreshes, while 1 or 4 only hides the loading
                // view.
                if (integer != null && isWaitSettingBack) {
                    isWaitSettingBack = false;
                    if ((integer & 0x1) > 0) {
                        if (deviceConfig != null && (integer & 0x4) > 0) {
                            showLoading();
                            deviceConfig.refresh();
                        } else {
                            dismissLoading();
                        }
                    } else {
                        dismissLoading();
                    }
                }
            }
        });

        // Each observer keeps its own flag, so initDate runs once for the first list from each
        // source and later updates are ignored.
        deviceListViewModel.getBtvDeviceListLiveData().observe(this, new Observer<List<DeviceItem>>() {
            private boolean isFirstRequest = true;
            @Override
            public void onChanged(List<DeviceItem> deviceItems) {
                if (isFirstRequest) {
                    isFirstRequest = false;
                    initDate(deviceItems);
                }
            }
        });

        deviceListViewModel.getIotDeviceListLiveData().observe(this, new Observer<List<DeviceItem>>() {
            private boolean isFirstRequest = true;
            @Override
            public void onChanged(List<DeviceItem> deviceItems) {
                if (isFirstRequest) {
                    isFirstRequest = false;
                    initDate(deviceItems);
                }
            }
        });

        // Draws whatever deviceConfig already holds, without waiting for a config-info update.
        showContent();
    }

    /**
     * Looks for the device whose tag mark equals deviceMark among the top-level items and one
     * level of children. If the attribute queried with 7 is empty, the copy button is hidden;
     * INVISIBLE keeps its space in the layout.
     */
    private void initDate(List<DeviceItem> deviceItems) {
        if (deviceItems != null) {
            DeviceItem deviceItem = null;
            boolean isFind = false;
            for (DeviceItem item : deviceItems) {
                if (TextUtils.equals(deviceMark, item.deviceTagMark())) {
                    deviceItem = item;
                    isFind = true;
                    break;
                }

                if (item.getChildList() != null) {
                    for (DeviceItem cItem : item.getChildList()) {
                        if (TextUtils.equals(deviceMark, cItem.deviceTagMark())) {
                            deviceItem = cItem;
                            isFind = true;
                            break;
                        }
                    }
                }
                // The inner break leaves only the child loop, so isFind is needed to stop the
                // outer loop too.
                if (isFind) {
                    break;
                }
            }

            if (deviceItem != null) {
                String compatible = deviceItem.queryDeviceAttr(7);
                if (TextUtils.isEmpty(compatible)) {
                    copyImageView.setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    /**
     * Expects a value such as [[["08:00","12:00"]],[],...], with one array per day. An empty value
     * leaves the current list alone. Any exception, including the null that optJSONArray returns
     * for a non-array element, stops the rebuild and is swallowed, which keeps only the days
     * parsed up to that point.
     */
    private void showContent() {
        if (deviceConfig == null) {
            return;
        }
        String value = deviceConfig.querySubAttr(options, "");
        if (!TextUtils.isEmpty(value)) {
            try {
                JSONArray array = new JSONArray(value);
                scheduleList.clear();
                for (int i = 0; i < array.length(); ++i) {
                    JSONArray obj = array.optJSONArray(i);
                    List<String[]> dayList = new ArrayList<>();
                    for (int x = 0; x < obj.length(); ++x) {
                        JSONArray timeObj = obj.optJSONArray(x);
                        String[] time = new String[timeObj.length()];
                        for (int y = 0; y < timeObj.length(); ++y) {
                            time[y] = timeObj.optString(y);
                        }
                        dayList.add(time);
                    }
                    scheduleList.add(dayList);
                }

                if (recyclerView != null && recyclerView.getAdapter() != null) {
                    recyclerView.getAdapter().notifyDataSetChanged();
                }
            } catch (Exception ignored) {
            }
        }
    }

    private void initView() {
        sunTextView = findViewById(R.id.sun);
        monTextView = findViewById(R.id.mon);
        tuesTextView = findViewById(R.id.tues);
        wedTextView = findViewById(R.id.wed);
        thurTextView = findViewById(R.id.thur);
        friTextView = findViewById(R.id.fri);
        satTextView = findViewById(R.id.sat);
        recyclerView = findViewById(R.id.schedule);
        copyImageView = findViewById(R.id.copy);
        copyImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                launcherCopyActivity.launch(weekDay);
            }
        });

        // DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so subtracting 1 gives the 0–6 index
        // used by scheduleList and the items array; Wednesday, 4, becomes 3.
        Calendar calendar = Calendar.getInstance();
        weekDay = calendar.get(Calendar.DAY_OF_WEEK) - 1;

        TextView[] items = new TextView[]{sunTextView, monTextView, tuesTextView, wedTextView, thurTextView, friTextView, satTextView};
        // getDayOfWeekString takes the Calendar values 1–7, hence the loop from 1. The tag stores
        // the zero-based index that the click listener reads back.
        for (int i = 1; i <= 7; ++i) {
            int index = i - 1;
            items[index].setText(DateUtils.getDayOfWeekString(i, DateUtils.LENGTH_SHORTEST));
            items[index].setTag(index);
            if (index == weekDay) {
                items[index].setTextColor(ContextCompat.getColor(this, R.color.white));
                items[index].setBackgroundResource(R.drawable.red_dot);
            } else {
                items[index].setTextColor(ContextCompat.getColor(this, R.color.week_text_color));
                items[index].setBackgroundResource(R.drawable.week_selector);
            }
            items[index].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clicking the day already shown does nothing; otherwise the day buttons are
                    // restyled and the list is rebound to the new day.
                    if (v.getTag() instanceof Integer) {
                        int cWeekDay = (Integer) v.getTag();
                        if (weekDay == cWeekDay) {
                            return;
                        }
                        weekDay = cWeekDay;
                        changeWeek();
                        if (recyclerView.getAdapter() != null) {
                            recyclerView.getAdapter().notifyDataSetChanged();
                        }
                    }
                }
            });
        }

        // Rows are inflated with no parent and so have no layout params, and RecyclerView then
        // falls back to these defaults, which make every row match the list's width.
        LinearLayoutManager layoutManager = new LinearLayoutManager(this) {
            @Override
            public RecyclerView.LayoutParams generateDefaultLayoutParams() {
                return new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT);
            }
        };
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(new Adapter());
    }

    /**
     * Applies the same highlight rules as initView: the selected day gets white text on red_dot
     * and the rest use week_selector.
     */
    private void changeWeek() {
        TextView[] items = new TextView[]{sunTextView, monTextView, tuesTextView, wedTextView, thurTextView, friTextView, satTextView};
        for (int i = 0; i < 7; ++i) {
            items[i].setTag(i);
            if (i == weekDay) {
                items[i].setTextColor(ContextCompat.getColor(this, R.color.white));
                items[i].setBackgroundResource(R.drawable.red_dot);
            } else {
                items[i].setTextColor(ContextCompat.getColor(this, R.color.week_text_color));
                items[i].setBackgroundResource(R.drawable.week_selector);
            }
        }
    }

    /**
     * index is the row position taken from the view tag. Rows with fewer than two strings cannot
     * be edited. The dialog is created once and reused, and the row index is passed as its request
     * code so onSelectTime knows which range to rewrite.
     */
    private void showChangeTimeDialog(int index) {
        String[] times = scheduleList.get(weekDay).get(index);
        if (times.length < 2) {
            return;
        }
        String start = times[0];
        String stop = times[1];
        int[] startValues = new int[2];
        int[] stopValues = new int[2];

        parseTime(start, startValues);
        parseTime(stop, stopValues);

        if (selectTimeDialogFragment == null) {
            selectTimeDialogFragment = new SelectTimeDialogFragment();
        }
        selectTimeDialogFragment.setRequestCode(index);
        selectTimeDialogFragment.setInitTime(startValues[0], startValues[1], stopValues[0], stopValues[1]);
        selectTimeDialogFragment.show(getSupportFragmentManager(), "select_time");
    }

    @Override
    public void onSelectTime(int startHour, int startMinute, int endHour, int endMinute, int requestCode) {
        // Both ends are compared in seconds since midnight, so 09:30 (34200) to 09:00 (32400) is
        // rejected and the dialog stays open. A start of 00:00 skips the check altogether.
        int time = startHour * 60 * 60 + startMinute * 60;
        if (time != 0 && time >= endHour * 60 * 60 + endMinute * 60) {
            showMessage(R.string.time_error);
            return;
        }

        // The dialog is dismissed only after the range passes the check.
        selectTimeDialogFragment.dismiss();

        List<String[]> dayList = scheduleList.get(weekDay);
        String[] times = dayList.get(requestCode);
        if (times == null || times.length < 2) {
            return;
        }

        // Hours and minutes are zero-padded to two digits, so 9 and 5 become "09:05". Because the
        // String[] is shared with scheduleList, writing into it updates the schedule without a set
        // call.
        StringBuilder builder = new StringBuilder();
        if (startHour < 10) {
            builder.append(0);
        }
        builder.append(startHour);
        builder.append(':');

        if (startMinute < 10) {
            builder.append(0);
        }
        builder.append(startMinute);
        times[0] = builder.toString();
        builder.setLength(0);

        if (endHour < 10) {
            builder.append(0);
        }
        builder.append(endHour);
        builder.append(':');
        if (endMinute < 10) {
            builder.append(0);
        }
        builder.append(endMinute);
        times[1] = builder.toString();

        // Only the edited row is redrawn, and then the whole day is sent.
        recyclerView.getAdapter().notifyItemChanged(requestCode);
        saveData();
    }

    /**
     * A single edit is saved as one final, non-copy request for the shown day, with copyFrom 0.
     */
    private void saveData() {
        int current = weekDay;
        if (current >= 0 && current < scheduleList.size()) {
            saveWeeDay(scheduleList.get(current), current, true, false, 0);
        }
    }

    /**
     * Builds a payload such as
     * {"isEnd":true,"isCopy":false,"copyFrom":0,"week":3,"data":[["08:00","12:00"]]} and passes it
     * to setting under options. The reply arrives through the setting observer. A null dayList
     * sends nothing.
     */
    private void saveWeeDay(List<String[]> dayList, int week, boolean isEnd, boolean isCopy, int copyFrom) {
        if (dayList != null) {
            isWaitSettingBack = true;
            JSONArray array = new JSONArray();
            for (String[] times : dayList) {
                JSONArray tArray = new JSONArray();
                for (String t : times) {
                    tArray.put(t);
                }
                array.put(tArray);
            }

            try {
                JSONObject object = new JSONObject();
                object.put("isEnd", isEnd);
                object.put("isCopy", isCopy);
                object.put("copyFrom", copyFrom);
                object.put("week", week);
                object.put("data", array);
                showLoading();
                isWaitSettingBack = true;
                deviceConfig.setting(options, object.toString());
            } catch (JSONException ignored) {
            }
        }
    }
    /**
     * Writes the hour to times[0] and the minute to times[1], so "7:45" gives 7 and 45. An empty,
     * colon-less or non-numeric string gives 0 and 0, and anything after the second part is
     * ignored.
     */
    private void parseTime(String time, int[] times) {
        if (times == null || times.length < 2) {
            return;
        }
        if (TextUtils.isEmpty(time)) {
            times[0] = 0;
            times[1] = 0;
            return;
        }
        String[] tArray = time.split(":");
        if (tArray.length < 2) {
            times[0] = 0;
            times[1] = 0;
            return;
        }

        try {
            int hour = Integer.parseInt(tArray[0]);
            int minute = Integer.parseInt(tArray[1]);
            times[0] = hour;
            times[1] = minute;
        } catch (Exception ignored) {
            times[0] = 0;
            times[1] = 0;
        }
    }
    /**
     * The row click reads the position tag set in onBindViewHolder and opens the editor for that
     * row.
     */
    class ViewHolder extends RecyclerView.ViewHolder {

        private TextView timeTextView;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            timeTextView = itemView.findViewById(R.id.schedule_time);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (v.getTag() instanceof Integer) {
                        int index = (Integer) v.getTag();
                        showChangeTimeDialog(index);
                    }
                }
            });
        }
    }

    class Adapter extends RecyclerView.Adapter<ViewHolder> {

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = View.inflate(AlarmInputDetectionPeriodCustomTimeActivity.this, R.layout.schedule_item_layout, null);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            // The tag is reset on every bind, so a recycled row always carries its current
            // position. Text is set only for entries with at least a start and a stop.
            String[] times = scheduleList.get(weekDay).get(position);

            holder.itemView.setTag(position);
            if (times.length >= 2) {
                holder.timeTextView.setText(times[0] +"-" +times[1]);
            }
        }

        @Override
        public int getItemCount() {
            // Returns 0 until a schedule has loaded, and also when weekDay lies past the loaded
            // days; with only five days in the data, Saturday (6) shows an empty list.
            if (weekDay >= 0 && weekDay < scheduleList.size() && scheduleList.get(weekDay) != null) {
                return scheduleList.get(weekDay).size();
            }
            return 0;
        }
    }
}
