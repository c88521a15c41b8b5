/*
 * Menu screen listing five smart-alarm detection types, where each row opens its own detail
 * activity through that activity's start method. showContent, once deviceConfig is set, enables
 * each row by passing the isSubMenuEnable result for the row's own key through isCanShow. No
 * setting is written here, and deviceConfigUrl returns an empty string rather than a path.
 */
package com.fenlenia.lsplat.lsbtvapp.page.deviceConfiguration;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.fenlenia.lsplat.lsbtvapp.R;

public class DeviceSmartAlarmActivity extends BaseDeviceConfigActivity {

    /**
     * Entry rows; showContent sets their enabled state, and their clicks only navigate without
     * changing any setting.
     */
    private TextView areaIntrusionDetectionTextView;
    private TextView outOfBoundsDetectionTextView;
    private TextView loiteringDetectionTextView;
    private TextView peopleGatheringDetectionTextView;
    private TextView carDetectionTextView;

    /**
     * Starts the screen with a plain intent carrying no extras.
     */
    public static void start(Context context){
        Intent intent = new Intent(context, DeviceSmartAlarmActivity.class);
        context.startActivity(intent);
    }
    /**
     * Only the title text and backgrounds are set; unlike the OSD screen, no save action is added
     * to the title.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setStatusColor(getColorIntByRes(R.color.homeUserBackground), getColorIntByRes(R.color.progressBlackBackground));

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_device_smart_alarm);
        getBaseRootView().setBackgroundResource(R.color.homeUserBackground);

        getCustomTitleView().setTitleContent(R.string.smart_alarm);
        getCustomTitleView().getRootView().setBackgroundResource(R.color.homeUserBackground);

        initView();
        initViewModel();
    }

    private void initView() {
        areaIntrusionDetectionTextView = findViewById(R.id.area_intrusion_detection);
        outOfBoundsDetectionTextView = findViewById(R.id.out_of_bounds_detection);
        loiteringDetectionTextView = findViewById(R.id.loitering_detection);
        peopleGatheringDetectionTextView = findViewById(R.id.people_gathering_detection);
        carDetectionTextView = findViewById(R.id.car_detection);

        // The click handlers never check deviceConfig; a row disabled by showContent stops
        // delivering touch clicks, as any disabled Android view does.
        areaIntrusionDetectionTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SmartAlarmAreaIntrusionDetectionActivity.start(DeviceSmartAlarmActivity.this);
            }
        });
        outOfBoundsDetectionTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SmartAlarmOutOfBoundsDetectionActivity.start(DeviceSmartAlarmActivity.this);
            }
        });
        loiteringDetectionTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SmartAlarmLoiteringDetectionActivity.start(DeviceSmartAlarmActivity.this);
            }
        });
        peopleGatheringDetectionTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SmartAlarmPeopleGatheringDetectionActivity.start(DeviceSmartAlarmActivity.this);
            }
        });
        carDetectionTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SmartAlarmCarDetectionActivity.start(DeviceSmartAlarmActivity.this);
            }
        });
    }

    @Override
    public void showContent() {
        // Skips the update while deviceConfig is null, leaving each row in the enabled state its
        // layout defines.
        if(deviceConfig == null){
            return;
        }
        // Each row checks its own key, and a row is enabled only when isCanShow accepts that key's
        // isSubMenuEnable result.
        areaIntrusionDetectionTextView.setEnabled(isCanShow(deviceConfig.isSubMenuEnable(-2147483577)));
        outOfBoundsDetectionTextView.setEnabled(isCanShow(deviceConfig.isSubMenuEnable(-2147483573)));
        loiteringDetectionTextView.setEnabled(isCanShow(deviceConfig.isSubMenuEnable(-2147483569)));
        peopleGatheringDetectionTextView.setEnabled(isCanShow(deviceConfig.isSubMenuEnable(-2147483565)));
        carDetectionTextView.setEnabled(isCanShow(deviceConfig.isSubMenuEnable(-2147483561)));
    }

    @Override
    public String deviceConfigUrl() {
        return "";
    }
}
