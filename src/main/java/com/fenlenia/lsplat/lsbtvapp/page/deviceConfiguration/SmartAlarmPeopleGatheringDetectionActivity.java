/*
 * Sets up the people gathering detection screen as another BaseSmartAlarmActivity subclass. Its
 * layout, title and action value are fixed, and it passes the parent the switch, period state and
 * area views it binds. start launches it with an explicit intent and no extras. onCreate calls the
 * parent's onCreate, binds the views, and then calls the parent's initViewModel. Each getter
 * returns a field assigned in initView, so it gives null if called before that.
 */
package com.fenlenia.lsplat.lsbtvapp.page.deviceConfiguration;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.fenlenia.lsplat.lsbtvapp.R;
import com.fenlenia.lsplat.lsbtvapp.view.MySwitchView;

public class SmartAlarmPeopleGatheringDetectionActivity extends BaseSmartAlarmActivity {

    private MySwitchView outOfBoundsDetectionStateSwitch;
    private TextView detectionAreaTextView;
    private TextView detectionPeriodTextView;
    private TextView detectionPeriodStateTextView;

    public static void start(Context context){
        Intent intent = new Intent(context, SmartAlarmPeopleGatheringDetectionActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        initViewModel();
    }

    private void initView(){
        // The switch field keeps the name outOfBoundsDetectionStateSwitch and is found by the
        // out_of_bounds_detection_state id, looked up in this screen's own layout.
        outOfBoundsDetectionStateSwitch = findViewById(R.id.out_of_bounds_detection_state);
        detectionAreaTextView = findViewById(R.id.detection_area);
        detectionPeriodTextView = findViewById(R.id.detection_period);
        detectionPeriodStateTextView = findViewById(R.id.detection_period_state);
    }

    @Override
    public MySwitchView getMySwitchView() {
        return outOfBoundsDetectionStateSwitch;
    }

    @Override
    public TextView getTimeTextView() {
        // The period state view, not the detection_period view, is what the parent gets as its
        // time view.
        return detectionPeriodStateTextView;
    }

    @Override
    public View getAreaView() {
        return detectionAreaTextView;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_smart_alarm_people_gathering_detection;
    }

    @Override
    public String getShowTitle() {
        return getString(R.string.people_gathering_detection);
    }

    // Operation code for people gathering detection
    @Override
    public int getActionOptions() {
        // Returned unchanged on every call.
        return -2147483564;
    }

}
