/*
 * Shows and edits motion-detection settings for a device: an enable switch, a humanoid-only
 * switch, a sensitivity seek bar, and rows that open the detection area and the weekly schedule.
 * Each editable control writes through deviceConfig.setting only when isCanSetting accepts the
 * flag that isSubMenuEnable returns for its attribute id. showContent uses the same flags with
 * isCanShow to enable or disable each row, then fills in values read by querySubAttr. The schedule
 * row opens AlarmInputDetectionPeriodActivity with id 0x80000043, which showContent also parses to
 * pick the period label.
 */
package com.fenlenia.lsplat.lsbtvapp.page.deviceConfiguration;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.fenlenia.lsplat.lsbtvapp.R;
import com.fenlenia.lsplat.lsbtvapp.view.MySwitchView;
import com.talroria.appbaselib.settings.LanguageManager;

import org.json.JSONArray;

import java.util.Locale;

public class GeneralAlarmMotionDetectionActivity extends BaseDeviceConfigActivity {
    private MySwitchView motionDetection;
    private MySwitchView humanoidMotionDetectionOnly;
    private View detectionAreaLayout;
    private View detectionPeriodLayout;

    private SeekBar sensitivityRangeSeekbar;
    private TextView sensitivityRange;
    private TextView detectionPeriod;
    private TextView sensitivityEnableView;

    public static void start(Context context) {
        Intent intent = new Intent(context, GeneralAlarmMotionDetectionActivity.class);
        context.startActivity(intent);
    }

    /**
     * onCreate uses this as the layout to inflate.
     */
    public int layoutId() {
        return R.layout.activity_general_alarm_motion_detection;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setStatusColor(getColorIntByRes(R.color.homeUserBackground), getColorIntByRes(R.color.progressBlackBackground));
        super.onCreate(savedInstanceState);
        setContentView(layoutId());
        getBaseRootView().setBackgroundResource(R.color.homeUserBackground);

        getCustomTitleView().setTitleContent(R.string.alert_push);
        getCustomTitleView().getRootView().setBackgroundResource(R.color.homeUserBackground);
        // showContent reads the view fields that initView assigns, so the views are bound before
        // initViewModel runs.
        initView();
        initViewModel();
    }

    private void initView() {
        motionDetection = findViewById(R.id.motion_detection);
        humanoidMotionDetectionOnly = findViewById(R.id.humanoid_motion_detection_only);
        detectionAreaLayout = findViewById(R.id.detection_area_layout);
        detectionPeriodLayout = findViewById(R.id.detection_period_layout);

        sensitivityRangeSeekbar = findViewById(R.id.sensitivity_range_seekbar);
        sensitivityRange = findViewById(R.id.sensitivity_range);
        detectionPeriod = findViewById(R.id.detection_period);
        sensitivityEnableView = findViewById(R.id.sensitity_enable);

        detectionAreaLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MotionDetectionAreaActivity.start(GeneralAlarmMotionDetectionActivity.this);
            }
        });

        detectionPeriodLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlarmInputDetectionPeriodActivity.start(GeneralAlarmMotionDetectionActivity.this, 0x80000043);
            }
        });

        // The enable switch uses the listener field declared at the end of the class; that field
        // is assigned during construction, so it is already set here.
        motionDetection.setOnCheckedChangeListener(onCheckedChangeListener);

        humanoidMotionDetectionOnly.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // A write needs both a loaded config and a writable flag for 0x80000040; otherwise
                // the switch moves on screen and no request is sent.
                if (deviceConfig != null && isCanSetting(deviceConfig.isSubMenuEnable(0x80000040))) {
                    showLoading();
                    isWaitSettingBack = true;
                    deviceConfig.setting(0x80000040, isChecked ? "1" : "0");
                }
            }
        });

        sensitivityRangeSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            // Stays true from touch start to touch stop, so progress during a drag is not sent
            // until the finger lifts.
            private boolean tracking;

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The number label follows the bar while it is dragged. The device is written only
                // in onStopTrackingTouch, so one drag sends one request; a key step sends one too.
                sensitivityRange.setText(String.valueOf(progress));
                // Progress set in code arrives with fromUser false, so the setProgress calls in
                // showContent do not send the value back to the device.
                if (fromUser && !tracking) onStopTrackingTouch(seekBar);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                tracking = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                tracking = false;
                // The value sent is the bar's position when the touch ends, not each step in
                // between.
                if (deviceConfig != null && isCanSetting(deviceConfig.isSubMenuEnable(0x80000042))) {
                    showLoading();
                    isWaitSettingBack = true;
                    deviceConfig.setting(0x80000042, String.valueOf(seekBar.getProgress()));
                }
            }
        });


    }

    @Override
    public void showContent() {
        if (deviceConfig == null) return;
        // Each row is enabled or disabled per attribute before its value is filled in. The seek
        // bar alone uses isCanSetting while its label uses isCanShow, so the label can look active
        // while the bar is locked.
        motionDetection.setEnabled(isCanShow(deviceConfig.isSubMenuEnable(0x8000003F)));

        int humanoidFlag = deviceConfig.isSubMenuEnable(0x80000040);
        boolean humanoidVisible = isCanShow(humanoidFlag);
        humanoidMotionDetectionOnly.setEnabled(humanoidVisible);
        // The parent's first child is enabled or disabled together with the switch, so the whole
        // row looks inactive as one unit; the cast requires the switch to sit inside a ViewGroup.
        ViewGroup parent = (ViewGroup) humanoidMotionDetectionOnly.getParent();
        parent.getChildAt(0).setEnabled(humanoidVisible);
        detectionAreaLayout.setEnabled(isCanShow(deviceConfig.isSubMenuEnable(0x80000041)));
        // If detectionAreaLayout is not a ViewGroup or has no child, the cast or getChildAt path
        // throws, and only the layout itself is enabled.
        try {
            ((ViewGroup) detectionAreaLayout).getChildAt(0).setEnabled(isCanShow(deviceConfig.isSubMenuEnable(0x80000041)));
        } catch (Exception e) {
            detectionAreaLayout.setEnabled(isCanShow(deviceConfig.isSubMenuEnable(0x80000041)));
        }
        int sensitivityFlag = deviceConfig.isSubMenuEnable(0x80000042);
        sensitivityRangeSeekbar.setEnabled(isCanSetting(sensitivityFlag));
        sensitivityEnableView.setEnabled(isCanShow(sensitivityFlag));
        detectionPeriod.setEnabled(isCanShow(deviceConfig.isSubMenuEnable(0x80000043)));

        String enable = deviceConfig.querySubAttr(0x8000003F, "");
        // Only the exact text "1" shows the switch as checked.
        motionDetection.setCheckedStatus(TextUtils.equals("1", enable));

        String humanoidOnly = deviceConfig.querySubAttr(0x80000040, "");
        humanoidMotionDetectionOnly.setCheckedStatus(TextUtils.equals("1", humanoidOnly));

        String sensitivity = deviceConfig.querySubAttr(0x80000042, "");

        // min, max, current
        int[] sen = new int[3];
        // The bar and its label change only when getValue fills sen from the stored text;
        // otherwise they keep their previous state.
        if (getValue(sensitivity, sen)) {
            sensitivityRange.setText(String.valueOf(sen[2]));
            // setMin exists only from API 26, so on older versions the bar keeps a minimum of 0
            // while the label still shows sen[0].
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                sensitivityRangeSeekbar.setMin(sen[0]);
            }
            sensitivityRangeSeekbar.setMax(sen[1]);
            // Example: sen {1, 100, 50} adds "(1-100)" in the app locale to the label, sets the
            // range to 1–100 and moves the thumb to 50.
            sensitivityEnableView.setText(getString(R.string.sensitivity_range_5) + String.format(LanguageManager.getAppLocal(), "(%d-%d)", sen[0], sen[1]));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // The animated setProgress overload needs API 24; older versions jump straight to
                // the value.
                sensitivityRangeSeekbar.setProgress(sen[2], true);
            } else {
                sensitivityRangeSeekbar.setProgress(sen[2]);
            }
        }
        // When isOldDevice is true for the 0x80000043 flag, the period label is left empty instead
        // of showing a parsed summary.
        if (!isOldDevice(deviceConfig.isSubMenuEnable(0x80000043))) {
            String plan = deviceConfig.querySubAttr(0x80000043, "");
            boolean isCustomTime = false;
            if (!TextUtils.isEmpty(plan)) {
                try {
                    // As on the alarm input page, a day counts when one entry's JSON text equals
                    // ["00:00","23:59"] or ["00:00","24:00"], and fewer than seven such days means
                    // a custom schedule.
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
                                break;
                            }
                        }
                    }
                    // An empty or unparsable plan leaves isCustomTime false and shows all-day
                    // detection.
                    isCustomTime = allDay < 7;
                } catch (Exception e) {
                }
            }
            detectionPeriod.setText(isCustomTime ? R.string.custom_time_period : R.string.all_day_detection);
        } else {
            detectionPeriod.setText("");
        }
    }

    /**
     * Listener for the enable switch, gated like the other writes, here with attribute 0x8000003F.
     */
    private CompoundButton.OnCheckedChangeListener onCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (deviceConfig != null && isCanSetting(deviceConfig.isSubMenuEnable(0x8000003F))) {
                showLoading();
                isWaitSettingBack = true;
                deviceConfig.setting(0x8000003F, isChecked ? "1" : "0");
            }
        }
    };

    @Override
    public String deviceConfigUrl() {
        return "/api/event/motion";
    }
}
