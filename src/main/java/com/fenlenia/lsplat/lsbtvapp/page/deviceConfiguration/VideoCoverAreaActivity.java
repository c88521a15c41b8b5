/*
 * Reuses the PrivateMaskActivity screen with its own config key, request URL, initial-refresh flag
 * and a maxAreaViewSize of 1; onCreate only delegates to the parent.
 */
package com.fenlenia.lsplat.lsbtvapp.page.deviceConfiguration;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class VideoCoverAreaActivity extends PrivateMaskActivity {

    public static void start(Context context) {
        Intent intent = new Intent(context, VideoCoverAreaActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public int configOptionData() {
        return -2147483537;
    }

    @Override
    public String deviceConfigUrl() {
        return "/api/event/video-cover";
    }

    @Override
    public boolean isFirstShouldRefresh() {
        return false;
    }

    @Override
    public int maxAreaViewSize() {
        return 1;
    }
}
