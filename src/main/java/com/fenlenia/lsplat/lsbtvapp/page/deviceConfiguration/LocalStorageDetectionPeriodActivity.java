/*
 * Sets up the detection period page. It applies the status bar and title colours, inflates the
 * layout, and binds the all-day and custom-period rows along with their state icons.
 */
package com.fenlenia.lsplat.lsbtvapp.page.deviceConfiguration;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.fenlenia.lsplat.lsbtvapp.HsBaseActivity;
import com.fenlenia.lsplat.lsbtvapp.R;

/**
 * Unlike the other configuration pages in this package, it extends HsBaseActivity, so no device
 * configuration is read or written here.
 */
public class LocalStorageDetectionPeriodActivity extends HsBaseActivity {


    private View allDayDetectionLayout;
    private View customTimePeriodLayout;
    private View customTimeLayout;
    private ImageView allDayDetectionState;
    private ImageView customTimePeriodState;

    public static void start(Context context) {
        Intent intent = new Intent(context, LocalStorageDetectionPeriodActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setStatusColor(getColorIntByRes(R.color.homeUserBackground),getColorIntByRes(R.color.progressBlackBackground));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_local_storage_detection_period);
        getBaseRootView().setBackgroundResource(R.color.homeUserBackground);
        getCustomTitleView().setTitleContent(R.string.detection_period);
        getCustomTitleView().getRootView().setBackgroundResource(R.color.homeUserBackground);
        initView();
    }

    /**
     * Only looks up the views. No listeners or selection state are attached in this class.
     */
    private void initView() {
        allDayDetectionLayout = findViewById(R.id.all_day_detection_layout);
        customTimePeriodLayout = findViewById(R.id.custom_time_period_layout);
        customTimeLayout = findViewById(R.id.custom_time_layout);
        allDayDetectionState = findViewById(R.id.all_day_detection_state);
        customTimePeriodState = findViewById(R.id.custom_time_period_state);
    }

}
