/*
 * Presents the image settings menu: seven text rows, each opening a separate screen for one image
 * aspect such as exposure, white balance or backlight. No values are edited here; showContent()
 * only enables each row according to the sub-menu flag the loaded configuration reports for it.
 * The rows are looked up after setContentView(), and initView() runs before initViewModel(), so
 * every field is assigned first.
 */
package com.fenlenia.lsplat.lsbtvapp.page.deviceConfiguration;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.fenlenia.lsplat.lsbtvapp.R;

public class DeviceImageSettingActivity extends BaseDeviceConfigActivity{

    private TextView imageAdjustmentTextView;
    private TextView exposureTextView;
    private TextView dayAndNightModeTextView;
    private TextView whiteBalanceTextView;
    private TextView videoAdjustmentTextView;
    private TextView imageEnhancementTextView;
    private TextView backlightTextView;

    /**
     * Opens this screen with no intent extras.
     */
    public static void start(Context context){
        Intent intent = new Intent(context, DeviceImageSettingActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Status bar colours are applied before super.onCreate(), as on the other configuration
        // screens in this package.
        setStatusColor(getColorIntByRes(R.color.homeUserBackground),getColorIntByRes(R.color.progressBlackBackground));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_image_setting);

        getBaseRootView().setBackgroundResource(R.color.homeUserBackground);
        getCustomTitleView().setTitleContent(R.string.image_setting);
        getCustomTitleView().getRootView().setBackgroundResource(R.color.homeUserBackground);

        initView();
        initViewModel();
    }

    /**
     * Binds the seven rows; each listener starts its sub-screen with this activity as context,
     * whatever configuration is loaded.
     */
    private void initView(){
        imageAdjustmentTextView = findViewById(R.id.image_adjustment);
        exposureTextView = findViewById(R.id.exposure);
        dayAndNightModeTextView = findViewById(R.id.day_and_night_mode);
        whiteBalanceTextView = findViewById(R.id.white_balance);
        videoAdjustmentTextView = findViewById(R.id.video_adjustment);
        imageEnhancementTextView = findViewById(R.id.image_enhancement);
        backlightTextView = findViewById(R.id.backlight);

        imageAdjustmentTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ImageSettingImageAdjustmentActivity.start(DeviceImageSettingActivity.this);
            }
        });

        exposureTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ImageSettingExposureActivity.start(DeviceImageSettingActivity.this);
            }
        });

        dayAndNightModeTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ImageSettingDayAndNightModeActivity.start(DeviceImageSettingActivity.this);
            }
        });

        whiteBalanceTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ImageSettingWhiteBalanceActivity.start(DeviceImageSettingActivity.this);
            }
        });

        videoAdjustmentTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ImageSettingVideoAdjustmentActivity.start(DeviceImageSettingActivity.this);
            }
        });

        imageEnhancementTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ImageSettingImageEnhancementActivity.start(DeviceImageSettingActivity.this);
            }
        });

        backlightTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ImageSettingBacklightActivity.start(DeviceImageSettingActivity.this);
            }
        });
    }

    @Override
    public void showContent() {
        // Skipped until a configuration exists, which leaves the rows in the state the layout
        // defines.
        if (deviceConfig == null)return;

        // The seven rows are checked against seven consecutive sub-menu IDs in display order, so a
        // new row needs both its view and its own ID here.
        imageAdjustmentTextView.setEnabled(isCanShow(deviceConfig.isSubMenuEnable(-2147483622)));
        exposureTextView.setEnabled(isCanShow(deviceConfig.isSubMenuEnable(-2147483621)));
        dayAndNightModeTextView.setEnabled(isCanShow(deviceConfig.isSubMenuEnable(-2147483620)));
        whiteBalanceTextView.setEnabled(isCanShow(deviceConfig.isSubMenuEnable(-2147483619)));
        videoAdjustmentTextView.setEnabled(isCanShow(deviceConfig.isSubMenuEnable(-2147483618)));
        imageEnhancementTextView.setEnabled(isCanShow(deviceConfig.isSubMenuEnable(-2147483617)));
        backlightTextView.setEnabled(isCanShow(deviceConfig.isSubMenuEnable(-2147483616)));


    }

    @Override
    public String deviceConfigUrl() {
        // Configuration path reported to the base class for the image parameters.
        return "/api/image/image-param";
    }
}
