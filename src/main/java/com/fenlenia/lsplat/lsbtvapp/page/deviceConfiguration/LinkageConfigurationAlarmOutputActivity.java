/*
 * Shows and edits the device's alarm output linkage: whether it is enabled, which time option is
 * selected, and whether its detection schedule covers every whole day. Each change sends a small
 * JSON object under one linkage code, with the loading view shown and isWaitSettingBack raised.
 * showContent reads the full "all" object with its enable, time {current, array} and schedule
 * fields. The period row opens AlarmInputDetectionPeriodActivity with the same code.
 */
package com.fenlenia.lsplat.lsbtvapp.page.deviceConfiguration;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.fenlenia.lsplat.lsbtvapp.R;
import com.fenlenia.lsplat.lsbtvapp.dialog.ListOptionsDialogFragment;
import com.fenlenia.lsplat.lsbtvapp.view.MySwitchView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LinkageConfigurationAlarmOutputActivity extends BaseDeviceConfigActivity {

    public static void start(Context context) {
        Intent intent = new Intent(context, LinkageConfigurationAlarmOutputActivity.class);
        context.startActivity(intent);
    }

    private MySwitchView outputSwitch;
    private TextView timeValueTextView;
    private TextView timeStatusTextView;

    private ListOptionsDialogFragment optionsDialogFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setStatusColor(getColorIntByRes(R.color.homeUserBackground), getColorIntByRes(R.color.progressBlackBackground));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_linkage_configuration_alarm_output);
        getBaseRootView().setBackgroundResource(R.color.homeUserBackground);
        getCustomTitleView().setTitleContent(R.string.alarm_output_linkage);
        getCustomTitleView().getRootView().setBackgroundResource(R.color.homeUserBackground);
        outputSwitch = findViewById(R.id.output_alarm_linkage_switch);
        timeValueTextView = findViewById(R.id.time_value);
        timeStatusTextView = findViewById(R.id.detection_period);
        outputSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (deviceConfig == null) return;
                try {
                    showLoading();
                    isWaitSettingBack = true;
                    JSONObject data = new JSONObject();
                    // Only the changed field goes into the object, so a toggle sends {"enable":
                    // true} or {"enable": false}.
                    data.put("enable", isChecked);
                    // alarm output settings
                    deviceConfig.setting(-2147483544, data.toString());
                } catch (JSONException ignore) {
                }
            }
        });
        findViewById(R.id.time_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (deviceConfig == null) return;
                // The time dialog is created once and reused, and each choice sends {"time": code}
                // with the option's code.
                if (optionsDialogFragment == null) {
                    optionsDialogFragment = new ListOptionsDialogFragment();
                    optionsDialogFragment.setListener(new ListOptionsDialogFragment.OptionsListener() {
                        @Override
                        public void onOption(int code, int position) {
                            try {
                                showLoading();
                                isWaitSettingBack = true;
                                JSONObject data = new JSONObject();
                                data.put("time", code);
                                deviceConfig.setting(-2147483544, data.toString());
                            } catch (JSONException ignore) {
                            }
                        }
                    });
                }
                // The "all" sub-attribute returns the full object, and only its "time" part feeds
                // the dialog. If the result is empty or does not parse, nothing is shown.
                String result = deviceConfig.querySubAttr(-2147483544, "all");
                if (!TextUtils.isEmpty(result)) {
                    try {
                        JSONObject resultObject = new JSONObject(result);
                        JSONObject dataObject = resultObject.optJSONObject("time");
                        String current = dataObject.optString("current");
                        JSONArray arrays = dataObject.optJSONArray("array");
                        List<String> timeList = new ArrayList<>();
                        for (int i = 0; i < arrays.length(); i++) {
                            timeList.add(arrays.optString(i));
                        }
                        optionsDialogFragment.setOptionsList(timeList, current);
                        optionsDialogFragment.show(getSupportFragmentManager(), "choose_time");
                    } catch (JSONException ignore) {
                    }
                }
            }
        });
        findViewById(R.id.detection_period_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The linkage code is passed on so the period screen edits this output's schedule.
                AlarmInputDetectionPeriodActivity.start(LinkageConfigurationAlarmOutputActivity.this, -2147483544);
            }
        });
        initViewModel();
    }

    @Override
    public String deviceConfigUrl() {
        return "/api/event/alarm-out";
    }

    @Override
    public void showContent() {
        if (deviceConfig == null) return;
        String result = deviceConfig.querySubAttr(-2147483544, "all");
        if (!TextUtils.isEmpty(result)) {
            try {
                JSONObject resultObject = new JSONObject(result);
                boolean enable = resultObject.optBoolean("enable");
                outputSwitch.setCheckedStatus(enable);
                JSONObject dataObject = resultObject.optJSONObject("time");
                String current = dataObject.optString("current");
                timeValueTextView.setText(current);
                JSONArray scheduleArray = resultObject.optJSONArray("schedule");
                JSONArray fullDayJSONArray = new JSONArray();
                JSONArray fullDayJSONArray2 = new JSONArray();
                // Locale.US keeps the digits ASCII whatever the device locale is, so the strings
                // can match the device's text.
                String dayStartTime = String.format(Locale.US, "%02d:%02d", 0, 0);
                String dayEndTime = String.format(Locale.US, "%02d:%02d", 23, 59);
                String dayEndTime2 = String.format(Locale.US, "%02d:%02d", 24, 0);
                // The two reference periods serialize as ["00:00","23:59"] and ["00:00","24:00"],
                // so the device may mark a whole day with either end time.
                fullDayJSONArray.put(dayStartTime);
                fullDayJSONArray2.put(dayStartTime);
                fullDayJSONArray.put(dayEndTime);
                fullDayJSONArray2.put(dayEndTime2);
                // count days whose schedule contains a full-day period
                int int1 = 0;
                for (int i = 0; i < scheduleArray.length(); i++) {
                    JSONArray dayArray = scheduleArray.optJSONArray(i);
                    for (int k = 0; k < dayArray.length(); k++) {
                        // The match is an exact text comparison with each period's string form, so
                        // a period written with other spacing or other times does not count.
                        if (TextUtils.equals(fullDayJSONArray.toString(), dayArray.optString(k))
                                || TextUtils.equals(fullDayJSONArray2.toString(), dayArray.optString(k))) {
                            int1++;
                            // Break stops the inner loop after the first full-day period, so a day
                            // adds at most one to the count.
                            break;
                        }
                    }
                }
                int type = 0;
                // All-day is reported only when at least seven days match. For example, six
                // matching days give a count of 6, type 1 and the custom label.
                if (int1 < 7) {
                    type = 1;
                }
                timeStatusTextView.setText(type == 0 ? R.string.all_day_detection : R.string.custom_time_period);
            } catch (JSONException ignore) {
            }
        }
    }
}
