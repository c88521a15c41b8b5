/*
 * Configures the area-intrusion smart-alarm screen by handing its switch, detection-area text and
 * period-state text to BaseSmartAlarmActivity through the overridden getters. The layout, title
 * and action option also come from overrides. The class never sets its own content view, so
 * initView has to run after super.onCreate and before initViewModel, since the getters return null
 * until it runs.
 */
package com.fenlenia.lsplat.lsbtvapp.page.deviceConfiguration;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.fenlenia.lsplat.lsbtvapp.R;
import com.fenlenia.lsplat.lsbtvapp.view.MySwitchView;

public class SmartAlarmAreaIntrusionDetectionActivity extends BaseSmartAlarmActivity {
    private MySwitchView areaIntrusionDetectionState;
    private TextView detectionAreaTextView;
    private TextView detectionPeriodTextView;
    private TextView detectionPeriodStateTextView;

    /**
     * Needs only a Context; no extras are passed.
     */
    public static void start(Context context) {
        context.startActivity(new Intent(context, SmartAlarmAreaIntrusionDetectionActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        initViewModel();
    }

    private void initView() {
        areaIntrusionDetectionState = findViewById(R.id.area_intrusion_detection_state);
        detectionAreaTextView = findViewById(R.id.detection_area);
        detectionPeriodTextView = findViewById(R.id.detection_period);
        detectionPeriodStateTextView = findViewById(R.id.detection_period_state);
    }

    @Override
    public MySwitchView getMySwitchView() {
        return areaIntrusionDetectionState;
    }

    @Override
    public TextView getTimeTextView() {
        return detectionPeriodStateTextView;
    }

    /**
     * The detection-area text view is what the base class receives as its area view.
     */
    @Override
    public View getAreaView() {
        return detectionAreaTextView;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_smart_alarm_area_intrusion_detection;
    }

    @Override
    public String getShowTitle() {
        return getString(R.string.area_intrusion_detection);
    }

    /**
     * Action option id given to the base class; it is what distinguishes this alarm type from the
     * other smart-alarm screens.
     */
    @Override
    public int getActionOptions() {
        return -2147483576;
    }
}
