/*
 * Hosts the device list fragment in a mode for choosing a device to play, either live or playback.
 * The two start methods differ only in the play type they put in the intent, and both pass a plan
 * count. onCreate copies these values into the fragment's arguments with model key 7. If no play
 * type is present, the activity closes instead.
 */
package com.fenlenia.lsplat.lsbtvapp.page.device;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.fenlenia.lsplat.lsbtvapp.HsBaseActivity;
import com.fenlenia.lsplat.lsbtvapp.R;
import com.fenlenia.lsplat.lsbtvapp.page.home.HomeDeviceManagerFragment;

public class ChooseDeviceToPlayActivity extends HsBaseActivity {

    /**
     * Both start methods always add "pc_size_k", so the fragment receives a plan count whenever
     * the activity is opened through them.
     */
    public static void startLive(Context context, int planCount) {
        Intent intent = new Intent(context, ChooseDeviceToPlayActivity.class);
        intent.putExtra(PLAY_TYPE_KEY, LIVE_TYPE);
        intent.putExtra("pc_size_k", planCount);
        context.startActivity(intent);
    }

    public static void startPlayback(Context context, int planCount) {
        Intent intent = new Intent(context, ChooseDeviceToPlayActivity.class);
        intent.putExtra(PLAY_TYPE_KEY, PLAYBACK_TYPE);
        intent.putExtra("pc_size_k", planCount);
        context.startActivity(intent);
    }

    private static final String PLAY_TYPE_KEY = "p_type_k";

    private static final String DEVICE_LIST_FG_KEY = "dev_list_fg_lw";

    private static final int LIVE_TYPE = 1;
    private static final int PLAYBACK_TYPE = 2;

    private int currentPlayType = LIVE_TYPE;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setStatusColor(getColorIntByRes(R.color.homeUserBackground),
                getColorIntByRes(R.color.progressBlackBackground));
        setSupportSpringScroll(false);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_list_choose);

        getCustomTitleView().setVisibility(View.GONE);
        // The fragment class is registered under the key before showFragment can look it up by the
        // same key.
        getFragmentLayout().defineFragment(DEVICE_LIST_FG_KEY, HomeDeviceManagerFragment.class);

        Bundle bundle = new Bundle();
        bundle.putInt("model_key", 7);
        Intent intent = getIntent();
        // The play type is required; an intent without it closes the screen with no fragment
        // shown.
        if(intent.hasExtra(PLAY_TYPE_KEY)) {
            int playType = intent.getIntExtra(PLAY_TYPE_KEY, LIVE_TYPE);
            bundle.putInt(PLAY_TYPE_KEY, playType);

            if(intent.hasExtra("pc_size_k")) {
                // The Integer.MAX_VALUE default applies only if the extra exists but cannot be
                // read as an int, since hasExtra is checked first.
                int planCount = intent.getIntExtra("pc_size_k", Integer.MAX_VALUE);
                bundle.putInt("pc_size_k", planCount);
            }

            getFragmentLayout().showFragment(DEVICE_LIST_FG_KEY, bundle);
        } else finish();

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public int defineFragmentLayoutID(String fragmentKey) {
        // Every fragment key is placed in the same container, fg_content.
        return R.id.fg_content;
    }

}
