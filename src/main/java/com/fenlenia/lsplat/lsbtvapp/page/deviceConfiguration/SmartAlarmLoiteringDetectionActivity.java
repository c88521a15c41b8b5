/*
 * Sets up the loitering detection screen on top of BaseSmartAlarmActivity by giving the parent a
 * layout, a title, a fixed action value and the switch, time and area views it works with. The
 * static start method opens the screen with a plain explicit intent that carries no extras.
 * onCreate runs the parent setup, binds the views, and then calls the parent's initViewModel. The
 * getters return the fields bound in initView, so they give null until that step has run.
 */
package com.fenlenia.lsplat.lsbtvapp.page.deviceConfiguration;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.fenlenia.lsplat.lsbtvapp.R;
import com.fenlenia.lsplat.lsbtvapp.view.MySwitchView;

public class SmartAlarmLoiteringDetectionActivity extends BaseSmartAlarmActivity {

    private MySwitchView loiteringDetectionStateSwitch;
    private TextView detectionAreaTextView;
    private TextView detectionPeriodTextView;
    private TextView detectionPeriodStateTextView;

    public static void start(Context context){
        Intent intent = new Intent(context, SmartAlarmLoiteringDetectionActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The parent's onCreate runs before the view lookups, so findViewById can only find views
        // that are in the content view by then.
        super.onCreate(savedInstanceState);
        initView();
        initViewModel();
    }

    private void initView(){
        loiteringDetectionStateSwitch = findViewById(R.id.loitering_detection_state);
        detectionAreaTextView = findViewById(R.id.detection_area);
        detectionPeriodTextView = findViewById(R.id.detection_period);
        detectionPeriodStateTextView = findViewById(R.id.detection_period_state);
    }

    @Override
    public MySwitchView getMySwitchView() {
        return loiteringDetectionStateSwitch;
    }

    @Override
    public TextView getTimeTextView() {
        return detectionPeriodStateTextView;
    }

    @Override
    public View getAreaView() {
        return detectionAreaTextView;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_smart_alarm_loitering_detection;
    }

    @Override
    public String getShowTitle() {
        return getString(R.string.loitering_detection);
    }

    // Operation code for loitering detection
    @Override
    public int getActionOptions() {
        // The value is fixed, so the same constant comes back on every call.
        return -2147483568;
    }
}
