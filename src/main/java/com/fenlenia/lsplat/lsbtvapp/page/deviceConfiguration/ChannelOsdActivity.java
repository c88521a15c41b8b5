/*
 * Opens the device OSD settings screen as a DeviceOSDSettingActivity, supplying a channel-specific
 * layout and a start helper that passes no extras.
 */
package com.fenlenia.lsplat.lsbtvapp.page.deviceConfiguration;

import android.content.Context;
import android.content.Intent;

import com.fenlenia.lsplat.lsbtvapp.R;

public class ChannelOsdActivity extends DeviceOSDSettingActivity {

    
    public static void start(Context context){
        context.startActivity(new Intent(context,ChannelOsdActivity.class));
    }
    
    @Override
    public int layoutIdIml() {
        return R.layout.activity_channel_osd;
    }
}
