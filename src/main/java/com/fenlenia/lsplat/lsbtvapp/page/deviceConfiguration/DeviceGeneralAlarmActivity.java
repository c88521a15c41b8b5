/*
 * Serves as a menu for general alarm settings, with two rows, motion detection and alarm input,
 * each opening its own configuration screen. No values are edited here; showContent() only enables
 * or disables each row from the sub-menu flag the loaded configuration reports for it.
 */
package com.fenlenia.lsplat.lsbtvapp.page.deviceConfiguration;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.fenlenia.lsplat.lsbtvapp.R;

public class DeviceGeneralAlarmActivity extends BaseDeviceConfigActivity {

    private View motionDetectionLayout;
    private View alarmInputLayout;

    public static void start(Context context){
        Intent intent = new Intent(context, DeviceGeneralAlarmActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setStatusColor(getColorIntByRes(R.color.homeUserBackground),getColorIntByRes(R.color.progressBlackBackground));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_general_alarm);

        getBaseRootView().setBackgroundResource(R.color.homeUserBackground);
        getCustomTitleView().setTitleContent(R.string.general_alarm);
        getCustomTitleView().getRootView().setBackgroundResource(R.color.homeUserBackground);

        initView();
        initViewModel();
    }

    @Override
    public String deviceConfigUrl() {
        // Returns null, so this screen names no configuration path of its own.
        return null;
    }

    private void initView(){
        motionDetectionLayout = findViewById(R.id.motion_detection_layout);
        alarmInputLayout = findViewById(R.id.alarm_input_layout);

        // Each row opens its sub-screen directly, and whether the row is usable is controlled only
        // through its enabled state in showContent().
        motionDetectionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GeneralAlarmMotionDetectionActivity.start(DeviceGeneralAlarmActivity.this);
            }
        });
        alarmInputLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GeneralAlarmAlarmInputActivity.start(DeviceGeneralAlarmActivity.this);
            }
        });

    }

    @Override
    public void showContent() {
        // Each row's enabled state comes from its own sub-menu flag, and is applied only once a
        // configuration has been loaded.
        if (deviceConfig == null)return;
        motionDetectionLayout.setEnabled(isCanShow(deviceConfig.isSubMenuEnable(-2147483585)));
        alarmInputLayout.setEnabled(isCanShow(deviceConfig.isSubMenuEnable(-2147483580)));
    }
}
