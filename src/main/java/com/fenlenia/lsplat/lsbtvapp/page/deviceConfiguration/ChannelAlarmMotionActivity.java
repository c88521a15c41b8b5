/*
 * Motion-detection alarm page that reuses the general motion-detection screen with its own layout,
 * and adds a linkage-configuration entry.
 */
package com.fenlenia.lsplat.lsbtvapp.page.deviceConfiguration;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.fenlenia.lsplat.lsbtvapp.R;

public class ChannelAlarmMotionActivity extends GeneralAlarmMotionDetectionActivity {
    private View linkageConfigurationView;

    public static void start(Context context){
        context.startActivity(new Intent(context, ChannelAlarmMotionActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        linkageConfigurationView = findViewById(R.id.linkage_configuration);
        linkageConfigurationView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the motion event endpoint so that the link-configuration page edits this
                // event's linkage settings.
                ChannelLinkConfigActivity.start(ChannelAlarmMotionActivity.this, "/api/event/motion");
            }
        });
    }

    @Override
    public int layoutId() {
        return R.layout.activity_channel_alarm_motion;
    }
}
