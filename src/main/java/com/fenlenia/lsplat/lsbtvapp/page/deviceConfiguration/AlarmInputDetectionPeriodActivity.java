/*
 * Lets the user pick between all-day detection and a custom time schedule for one device setting,
 * chosen by the nonzero integer options passed to start(). onCreate reads options, then watches
 * two device lists and looks up the current device by its mark the first time each list arrives; a
 * device without attribute 7 is sent straight to the custom time page. showContent reads the
 * stored schedule for options from deviceConfig and sets the check marks and the custom time row
 * from it. Tapping all day rewrites every day's periods and sends the days one by one through
 * deviceConfig.setting.
 */
package com.fenlenia.lsplat.lsbtvapp.page.deviceConfiguration;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.fenlenia.lsplat.live.CustomViewModelFactory;
import com.fenlenia.lsplat.live.device.DeviceListViewModel;
import com.fenlenia.lsplat.lsbtvapp.R;
import com.fenlenia.lsplat.work.data.DeviceItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AlarmInputDetectionPeriodActivity extends BaseDeviceConfigActivity {

    private static final String REQUEST_OPTIONS_KEY = "ret_options_k";

    /**
     * options has to be nonzero; onCreate closes the page at once for 0, which is also the field's
     * default when the extra is missing.
     */
    public static void start(Context context, int options) {
        Intent intent = new Intent(context, AlarmInputDetectionPeriodActivity.class);
        intent.putExtra(REQUEST_OPTIONS_KEY, options);
        context.startActivity(intent);
    }

    /**
     * Selects both the sub-attribute read from deviceConfig and the endpoint returned by
     * deviceConfigUrl.
     */
    private int options = 0;
    /**
     * Matched against deviceTagMark of top-level devices and of their child channels in initDate.
     */
    private String deviceMark = "";
    private DeviceListViewModel deviceListViewModel;


    private View allDayDetectionLayout;
    private View customTimePeriodLayout;
    private View customTimeLayout;
    private ImageView allDayDetectionState;
    private ImageView customTimePeriodState;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setStatusColor(getColorIntByRes(R.color.homeUserBackground), getColorIntByRes(R.color.progressBlackBackground));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alarm_input_detection_period);
        getBaseRootView().setBackgroundResource(R.color.homeUserBackground);
        getCustomTitleView().setTitleContent(R.string.detection_period);
        getCustomTitleView().getRootView().setBackgroundResource(R.color.homeUserBackground);
        Intent intent = getIntent();
        if (intent.hasExtra(REQUEST_OPTIONS_KEY)) {
            options = intent.getIntExtra(REQUEST_OPTIONS_KEY, 0);
        }
        // Nothing is selected, so the page closes before any view or view model is set up.
        if (options == 0) {
            finish();
            return;
        }
        initView();
        initViewModel();
        deviceListViewModel = ViewModelProviders.of(this, CustomViewModelFactory.getInstance())
                .get(DeviceListViewModel.class);
        // deviceConfigViewModel is read here, only after initViewModel has run on the line above.
        deviceMark = deviceConfigViewModel.getDeviceMark();
        // Each observer keeps its own isFirstRequest flag, so initDate runs at most once per list,
        // once for the BTV list and once for the IoT list, and later updates are ignored.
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
    }

    /**
     * Searches each top-level device and then its channels, and the first match wins; findFlag
     * exists because the inner break only leaves the channel loop. For example, if the mark
     * matches the second channel of the first device, both loops stop there. A null list or no
     * match leaves the page as it is.
     */
    private void initDate(List<DeviceItem> deviceList) {
        if (deviceList == null) {
            return;
        }
        DeviceItem deviceItem = null;
        boolean findFlag = false;
        for (DeviceItem device : deviceList) {
            if (TextUtils.equals(deviceMark, device.deviceTagMark())) {
                deviceItem = device;
                break;
            }
            if (device.getChildList() != null) {
                for (DeviceItem channelItem : device.getChildList()) {
                    if (TextUtils.equals(deviceMark, channelItem.deviceTagMark())) {
                        deviceItem = channelItem;
                        findFlag = true;
                        break;
                    }
                }
            }
            if (findFlag) {
                break;
            }
        }
        // Without device attribute 7 only the custom time page is offered
        if (deviceItem != null
                && TextUtils.isEmpty(deviceItem.queryDeviceAttr(7))) {
            // This page is replaced rather than kept under the custom time page, so backing out of
            // that page skips it.
            AlarmInputDetectionPeriodCustomTimeActivity.start(this, options);
            finish();
        }


    }

    @Override
    public void showContent() {
        if (deviceConfig == null) {
            return;
        }
        // The stored value is expected to be a JSON array of days, each an array of periods, each
        // period an array of start and end strings; optString on a period yields that array's JSON
        // text, which is then compared with the text of the reference arrays.
        String srcJsonData = deviceConfig.querySubAttr(options, "");
        boolean isCustomTime = false;
        if (!TextUtils.isEmpty(srcJsonData)) {
            // If parsing fails, or the stored value is empty, isCustomTime stays false and all-day
            // is shown.
            try {
                // A day counts as all-day when one of its periods is 00:00-23:59 or 00:00-24:00
                JSONArray timePeriodJsonArray = new JSONArray();
                JSONArray timePeriodJsonArray1 = new JSONArray();
                String timeStart = String.format(Locale.US, "%02d:%02d", 0, 0);
                String timeEnd = String.format(Locale.US, "%02d:%02d", 23, 59);
                String timeEnd1 = String.format(Locale.US, "%02d:%02d", 24, 0);
                timePeriodJsonArray.put(timeStart);
                timePeriodJsonArray1.put(timeStart);
                timePeriodJsonArray.put(timeEnd);
                timePeriodJsonArray1.put(timeEnd1);
                JSONArray weeDayArray = new JSONArray(srcJsonData);
                int isAllDayNum = 0;
                for (int weeDayIndex = 0; weeDayIndex < weeDayArray.length(); weeDayIndex++) {
                    JSONArray singleWeeDayArray = weeDayArray.optJSONArray(weeDayIndex);
                    for (int timePeriodIndex = 0; timePeriodIndex < singleWeeDayArray.length(); timePeriodIndex++) {
                        if (TextUtils.equals(timePeriodJsonArray.toString(), singleWeeDayArray.optString(timePeriodIndex))
                                || TextUtils.equals(timePeriodJsonArray1.toString(), singleWeeDayArray.optString(timePeriodIndex))) {
                            // The break stops a day from being counted twice when it has several
                            // full periods.
                            isAllDayNum++;
                            break;
                        }
                    }
                }
                // Custom means fewer than seven full days: six all-day days and one partial day
                // give 6 and select custom, and an empty array gives 0 and also selects custom.
                isCustomTime = isAllDayNum < 7;
            } catch (Exception e) {}
        }

        // Visibility is checked before each animation so a view already in the target state is not
        // animated again.
        if (isCustomTime) {
            if (allDayDetectionState.getVisibility() == View.VISIBLE) {
                animationDismissView(allDayDetectionState);
            }
            if (customTimePeriodState.getVisibility() != View.VISIBLE) {
                animationShowView(customTimePeriodState);
            }
            if (customTimeLayout.getVisibility() != View.VISIBLE) {
                animationShowView(customTimeLayout);
            }
        } else {
            if (customTimeLayout.getVisibility() == View.VISIBLE) {
                animationDismissView(customTimeLayout);
            }
            if (customTimePeriodState.getVisibility() == View.VISIBLE) {
                animationDismissView(customTimePeriodState);
            }
            if (allDayDetectionState.getVisibility() != View.VISIBLE) {
                animationShowView(allDayDetectionState);
            }
        }
    }

    /**
     * Requires setContentView to have run, since every view is looked up by id in the inflated
     * layout.
     */
    private void initView() {
        allDayDetectionLayout = findViewById(R.id.all_day_detection_layout);
        customTimePeriodLayout = findViewById(R.id.custom_time_period_layout);
        customTimeLayout = findViewById(R.id.custom_time_layout);
        allDayDetectionState = findViewById(R.id.all_day_detection_state);
        customTimePeriodState = findViewById(R.id.custom_time_period_state);
        // Unlike the custom option below, choosing all day writes to the device immediately.
        allDayDetectionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                animationDismissView(customTimeLayout);
                animationDismissView(customTimePeriodState);
                animationShowView(allDayDetectionState);

                setDefaultTime();
            }
        });
        // Only shows the custom time row; nothing is saved until that row is tapped and the custom
        // time page is opened.
        customTimePeriodLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                animationDismissView(allDayDetectionState);
                animationShowView(customTimePeriodState);
                animationShowView(customTimeLayout);
            }
        });

        customTimeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlarmInputDetectionPeriodCustomTimeActivity.start(AlarmInputDetectionPeriodActivity.this, options);
            }
        });


    }

    /**
     * Rebuilds the stored schedule with the same shape, keeping each day's period count and each
     * period's length. The first period of a day becomes "0" to "23:59" and every other period is
     * filled with "0". For example, [["08:00","12:00"],["13:00","18:00"]] becomes
     * [["0","23:59"],["0","0"]]. With no stored data nothing is sent.
     */
    private void setDefaultTime() {
        List<List<String[]>> weeDayList1 = new ArrayList<>();
        String srcJsonData = deviceConfig.querySubAttr(options, "");
        if (!TextUtils.isEmpty(srcJsonData)) {
            try {
                JSONArray weeDayArray = new JSONArray(srcJsonData);
                weeDayList1.clear();
                for (int weeDay = 0; weeDay < weeDayArray.length(); weeDay++) {
                    JSONArray weeDayTimePeriodArray = weeDayArray.optJSONArray(weeDay);
                    List<String[]> singleTime = new ArrayList<>();
                    for (int timePeriodIndex = 0; timePeriodIndex < weeDayTimePeriodArray.length(); timePeriodIndex++) {
                        JSONArray timePeriodStartEndArray = weeDayTimePeriodArray.optJSONArray(timePeriodIndex);
                        String[] timePeriodArray = new String[timePeriodStartEndArray.length()];
                        for (int timeIndex = 0; timeIndex < timePeriodStartEndArray.length(); timeIndex++) {
                            if (timePeriodIndex == 0) {
                                if (timeIndex == 0) {
                                    timePeriodArray[timeIndex] = "0";
                                } else {
                                    timePeriodArray[timeIndex] = "23:59";
                                }
                            } else {
                                timePeriodArray[timeIndex] = "0";
                            }
                        }
                        singleTime.add(timePeriodArray);
                    }
                    weeDayList1.add(singleTime);
                }
                int[] weeDays = {0, 1, 2, 3, 4, 5, 6};

                // Days are sent in the fixed order 0 to 6, and only day 6 is marked as the end of
                // the batch.
                for (int weekDay : weeDays) {
                    saveWeeDay(weeDayList1.get(weekDay), weekDay, weekDay == 6);
                }
            } catch (Exception e) {}
        }
    }

    /**
     * Turns one day's periods into {"isEnd":…,"week":…,"data":[[…],…]}, shows the loading view and
     * passes the text to deviceConfig.setting under options. A null day list sends nothing.
     */
    private void saveWeeDay(List<String[]> monday, int week, boolean isEnd) {
        if (monday == null) {
            return;
        }
        isWaitSettingBack = true;
        JSONArray allTime = new JSONArray();
        for (String[] showTime : monday) {
            JSONArray singleTime = new JSONArray();
            for (String time : showTime) {
                singleTime.put(time);
            }
            allTime.put(singleTime);
        }

        try {
            JSONObject timeData = new JSONObject();
            timeData.put("isEnd", isEnd);
            timeData.put("week", week);
            timeData.put("data", allTime);
            showLoading();
            isWaitSettingBack = true;
            deviceConfig.setting(options, timeData.toString());
        } catch (JSONException e) {}
    }

    /**
     * Maps each supported options value to its endpoint; any other value gives null.
     */
    @Override
    public String deviceConfigUrl() {
        if (options == -2147483578) {
            return "/api/event/alarm-schedule";
        } else if (options == -2147483581) {
            return "/api/event/motion";
        } else if (options == -2147483547) {
            return "/api/storage/regular-record-property";
        }
        return null;
    }
}
