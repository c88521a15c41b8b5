/*
 * Shows and edits one device's alarm-input settings: an on/off switch, an alarm type picked from
 * two options, and a label that sums up the weekly detection schedule. Each user change first
 * calls showLoading and sets isWaitSettingBack, then calls deviceConfig.setting with an attribute
 * id. showContent reads the same ids back through querySubAttr to refresh the views. Schedule
 * editing goes to AlarmInputDetectionPeriodActivity with id 0x80000046, the same id that
 * showContent parses for the summary.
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

import java.util.Arrays;
import java.util.Locale;

import org.json.JSONArray;

public class GeneralAlarmAlarmInputActivity extends BaseDeviceConfigActivity {
    private TextView alarmTypeState;
    private TextView detectionPeriodState;


    private MySwitchView alarmInputSwitch;
    private TextView alarmTypeTextView;
    private TextView detectionPeriodTextView;
    /**
     * Built on the first tap of the alarm type row and reused after that, so its options listener
     * is attached only once.
     */
    private ListOptionsDialogFragment optionsDialogFragment;

    public static void start(Context context) {
        context.startActivity(new Intent(context, GeneralAlarmAlarmInputActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setStatusColor(getColorIntByRes(R.color.homeUserBackground), getColorIntByRes(R.color.progressBlackBackground));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_general_alarm_alarm_input);

        getBaseRootView().setBackgroundResource(R.color.homeUserBackground);

        getCustomTitleView().setTitleContent(R.string.alarm_input);
        getCustomTitleView().getRootView().setBackgroundResource(R.color.homeUserBackground);
        // showContent reads the view fields that initView assigns, so the views are bound before
        // initViewModel runs.
        initView();
        initViewModel();
    }

    private void initView() {
        alarmInputSwitch = findViewById(R.id.alarm_input);

        alarmTypeTextView = findViewById(R.id.alarm_type);
        detectionPeriodTextView = findViewById(R.id.detection_period);
        alarmTypeState = findViewById(R.id.alarm_type_state);
        detectionPeriodState = findViewById(R.id.detection_period_state);

        detectionPeriodTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The schedule screen is told which attribute id to edit; the motion-detection
                // page opens the same screen with a different id.
                AlarmInputDetectionPeriodActivity.start(GeneralAlarmAlarmInputActivity.this, 0x80000046);
            }
        });
        alarmInputSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // No request is sent until deviceConfig exists; the switch state is sent as "1" or
                // "0".
                if (deviceConfig != null) {
                    showLoading();
                    isWaitSettingBack = true;
                    deviceConfig.setting(0x80000044, isChecked ? "1" : "0");
                }
            }
        });

        alarmTypeTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (deviceConfig == null) return;
                if (optionsDialogFragment == null) {
                    optionsDialogFragment = new ListOptionsDialogFragment();
                    optionsDialogFragment.setListener(new ListOptionsDialogFragment.OptionsListener() {
                        @Override
                        public void onOption(int optionCode, int index) {
                            if (deviceConfig != null) {
                                showLoading();
                                isWaitSettingBack = true;
                                deviceConfig.setting(0x80000045, String.valueOf(optionCode));
                            }
                        }
                    });
                }
                // The preselected entry matches the mapping in showContent: a stored type of "0"
                // picks the first option, and anything else, including an empty value, picks the
                // second.
                String[] optionsList = {getString(R.string.open_always), getString(R.string.close_always)};
                String type = deviceConfig.querySubAttr(0x80000045, "");
                optionsDialogFragment.setOptionsList(Arrays.asList(optionsList), TextUtils.equals(type, "0") ? optionsList[0] : optionsList[1]);
                optionsDialogFragment.show(getSupportFragmentManager(), "s_op_alarm");
            }
        });

    }


    @Override
    public void showContent() {
        if (deviceConfig == null) return;
        // Only the exact text "1" turns the switch on; an empty or other value shows it off.
        String enable = deviceConfig.querySubAttr(0x80000044, "");
        alarmInputSwitch.setCheckedStatus(TextUtils.equals("1", enable));
        String type = deviceConfig.querySubAttr(0x80000045, "");
        alarmTypeState.setText(TextUtils.equals(type, "0") ? R.string.open_always : R.string.close_always);

        String plan = deviceConfig.querySubAttr(0x80000046, "");
        boolean isCustomTime = false;
        // If the plan is empty or fails to parse, isCustomTime stays false, so the label falls
        // back to all-day detection.
        if (!TextUtils.isEmpty(plan)) {
            try {
                // Two reference spans, 00:00–23:59 and 00:00–24:00, are compared as JSON text with
                // each day's entries, so an entry matches only when its text is exactly
                // ["00:00","23:59"] or ["00:00","24:00"].
                JSONArray all2359Array = new JSONArray();
                JSONArray all0000Array = new JSONArray();
                String start = String.format(Locale.US, "%02d:%02d", 0, 0);
                String end = String.format(Locale.US, "%02d:%02d", 23, 59);
                String end24 = String.format(Locale.US, "%02d:%02d", 24, 0);
                all2359Array.put(start);
                all0000Array.put(start);
                all2359Array.put(end);
                all0000Array.put(end24);
                // Count the days whose schedule contains a whole-day span
                int allDay = 0;
                JSONArray root = new JSONArray(plan);
                for (int i = 0; i < root.length(); i++) {
                    JSONArray oneDayTimeArray = root.optJSONArray(i);
                    for (int j = 0; j < oneDayTimeArray.length(); j++) {
                        if (TextUtils.equals(all2359Array.toString(), oneDayTimeArray.optString(j))
                                || TextUtils.equals(all0000Array.toString(), oneDayTimeArray.optString(j))) {
                            allDay++;
                            // The break makes each day count at most once, even if it lists
                            // several whole-day spans.
                            break;
                        }
                    }
                }
                // Example: seven days that each hold ["00:00","24:00"] give allDay 7 and the
                // all-day label; if one day holds only ["08:00","18:00"], allDay is 6 and the
                // label shows a custom period.
                isCustomTime = allDay < 7;
            } catch (Exception e) {
            }
        }
        detectionPeriodState.setText(isCustomTime ? R.string.custom_time_period : R.string.all_day_detection);
    }

    @Override
    public String deviceConfigUrl() {
        return "/api/event/alarm-schedule";
    }
}
