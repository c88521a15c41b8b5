/*
 * Menu screen for channel alarm types. Motion detection opens its own screen. Video loss, alarm
 * input, alarm output, video cover and exception all open ChannelVideoLostActivity, each with the
 * API path of its event type. The screen holds no config state; its six views only route taps.
 */
package com.fenlenia.lsplat.lsbtvapp.page.deviceConfiguration;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.fenlenia.lsplat.lsbtvapp.HsBaseActivity;
import com.fenlenia.lsplat.lsbtvapp.R;

public class NvrChannelAlarmActivity extends HsBaseActivity {
    private View motionView;
    private View videoLostView;
    private View alarmInputView;
    private View alarmOutputView;
    private View videoOcclusionView;
    private View abnormalAlarmView;


    public static void start(Context context){
        context.startActivity(new Intent(context,NvrChannelAlarmActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setStatusColor(getColorIntByRes(R.color.homeUserBackground),getColorIntByRes(R.color.progressBlackBackground));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nvr_channel_alarm);
        getBaseRootView().setBackgroundResource(R.color.homeUserBackground);
        getCustomTitleView().setTitleContent(R.string.general_alarm);
        getCustomTitleView().getRootView().setBackgroundResource(R.color.homeUserBackground);

        // The six rows are bound right after setContentView, which must run first or findViewById
        // finds nothing and the listener calls below would fail.
        motionView = findViewById(R.id.motion_detection);
        videoLostView = findViewById(R.id.video_lost);
        alarmInputView = findViewById(R.id.alarm_input);
        alarmOutputView = findViewById(R.id.alarm_output);
        videoOcclusionView = findViewById(R.id.video_occlusion);
        abnormalAlarmView = findViewById(R.id.abnormal_alarm);

        // Motion detection is the only type with a dedicated screen, and it takes no path.
        motionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChannelAlarmMotionActivity.start(NvrChannelAlarmActivity.this);
            }
        });

        // One shared screen serves five event types and only the path string differs, so a new
        // event row needs just another start call with its path.
        videoLostView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChannelVideoLostActivity.start(NvrChannelAlarmActivity.this,"/api/event/video-loss");
            }
        });


        alarmInputView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChannelVideoLostActivity.start(NvrChannelAlarmActivity.this,"/api/event/alarm-in");
            }
        });

        alarmOutputView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChannelVideoLostActivity.start(NvrChannelAlarmActivity.this,"/api/event/alarm-out");
            }
        });

        videoOcclusionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChannelVideoLostActivity.start(NvrChannelAlarmActivity.this,"/api/event/video-cover");
            }
        });

        abnormalAlarmView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChannelVideoLostActivity.start(NvrChannelAlarmActivity.this,"/api/event/exception");
            }
        });

    }
}
