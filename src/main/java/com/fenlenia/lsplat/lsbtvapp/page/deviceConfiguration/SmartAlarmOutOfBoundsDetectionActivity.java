/*
 * Sets up the out-of-bounds detection screen as a subclass of BaseSmartAlarmActivity. It supplies
 * the parent with this screen's layout, title and fixed action value, along with the switch,
 * period state and area views that it looks up. start opens the screen with an explicit intent
 * that has no extras. In onCreate, the parent setup runs first, then the view binding, then the
 * parent's initViewModel. The getters only hand back the fields set in initView, and they return
 * null before it runs.
 */
package com.fenlenia.lsplat.lsbtvapp.page.deviceConfiguration;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.fenlenia.lsplat.lsbtvapp.R;
import com.fenlenia.lsplat.lsbtvapp.view.MySwitchView;

public class SmartAlarmOutOfBoundsDetectionActivity extends BaseSmartAlarmActivity {

    private MySwitchView outOfBoundsDetectionStateSwitch;
    private TextView detectionAreaTextView;
    private TextView detectionPeriodTextView;
    private TextView detectionPeriodStateTextView;

    public static void start(Context context){
        Intent intent = new Intent(context, SmartAlarmOutOfBoundsDetectionActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // This runs before initView because the lookups need the parent's setup to be done first,
        // or findViewById returns null for views that are not yet in the content view.
        super.onCreate(savedInstanceState);
        initView();
        initViewModel();
    }

    private void initView(){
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
        // The period state view, not the detection_period view, is what the parent receives as its
        // time view.
        return detectionPeriodStateTextView;
    }

    @Override
    public View getAreaView() {
        return detectionAreaTextView;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_smart_alarm_out_of_bounds_detection;
    }

    @Override
    public String getShowTitle() {
        return getString(R.string.out_of_bounds_detection);
    }

    // Operation code for out-of-bounds detection
    @Override
    public int getActionOptions() {
        // A fixed constant that does not depend on any state.
        return -2147483572;
    }

}
