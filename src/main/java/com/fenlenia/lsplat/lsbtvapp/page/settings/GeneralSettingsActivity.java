/*
 * Shows general settings: rows that open the unbinding screen and clear the player cache after a
 * confirmation, and switches for the gesture lock and for SSL encryption. The SSL switch follows
 * SDKLoginStatusViewModel. Its LiveData sets the switch and hides the loading indicator, and each
 * toggle sends the new value back. The gesture switch only starts GestureScreenLockActivity. The
 * lock status stored in StatusDataManager, read in initView and in onResume, decides what that
 * switch shows.
 */
package com.fenlenia.lsplat.lsbtvapp.page.settings;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.fenlenia.lsplat.live.SDKLoginStatusViewModel;
import com.fenlenia.lsplat.lsbtvapp.HsBaseActivity;
import com.fenlenia.lsplat.lsbtvapp.R;
import com.fenlenia.lsplat.lsbtvapp.dialog.WarningDialogFragment;
import com.fenlenia.lsplat.work.StatusDataManager;

public class GeneralSettingsActivity extends HsBaseActivity {

    public static void start(Context context) {
        context.startActivity(new Intent(context, GeneralSettingsActivity.class));
    }

    private View unbindingApplicationLayout;
    private View clearPlayerCacheLayout;
    private View monthlyFlowLimitLayout;
    private Switch gesturePasswordSwitch, sslEncryptionSwitch;

    private SDKLoginStatusViewModel sdkLoginStatusViewModel;
    private WarningDialogFragment clearPlayCacheWarningDialogFragment;
    /**
     * Last known stored gesture lock status; the switch listener compares against it to tell a
     * user toggle from a programmatic setChecked.
     */
    private boolean isPatternLockStatus = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setStatusColor(getColorIntByRes(R.color.homeUserBackground),
                getColorIntByRes(R.color.progressBlackBackground));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_general_settings);
        getBaseRootView().setBackgroundResource(R.color.homeUserBackground);
        getCustomTitleView().getRootView().setBackgroundResource(R.color.homeUserBackground);
        getCustomTitleView().setTitleContent(R.string.general_settings);
        initView();
        // Set up after initView, because the observer writes to sslEncryptionSwitch.
        sdkLoginStatusViewModel = ViewModelProviders.of(this).get(SDKLoginStatusViewModel.class);
        sdkLoginStatusViewModel.getSslStatusLiveData().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean enable) {
                // Each emission ends the loading shown when a toggle was made; a null value leaves
                // the switch as it was.
                dismissLoading();
                if (enable != null) {
                    sslEncryptionSwitch.setChecked(enable);
                }
            }
        });
        // Asks for the current status; the answer comes back through the observer above.
        sdkLoginStatusViewModel.getSslStatus();
    }

    private void initView() {
        unbindingApplicationLayout = findViewById(R.id.unbinding_application_layout);
        clearPlayerCacheLayout = findViewById(R.id.clear_player_cache_layout);
        monthlyFlowLimitLayout = findViewById(R.id.monthly_flow_limit_layout);
        gesturePasswordSwitch = findViewById(R.id.gesture_password_switch);
        sslEncryptionSwitch = findViewById(R.id.ssl_encryption_switch);
        unbindingApplicationLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                GeneralSettingsUnbindingApplicationActivity.start(GeneralSettingsActivity.this);
            }
        });
        clearPlayerCacheLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog and its listener are built on the first click and reused afterwards.
                if (clearPlayCacheWarningDialogFragment == null) {
                    clearPlayCacheWarningDialogFragment = new WarningDialogFragment("",
                            getString(R.string.clear_cache_tips));
                    clearPlayCacheWarningDialogFragment.setWarningDialogListener(new WarningDialogFragment.WarningDialogListener() {
                        @Override
                        public void onWarningDialogSure() {
                            showLoading();
                            sdkLoginStatusViewModel.clearPlayCache();
                            // The loading indicator and the success message come after a fixed
                            // one-second delay posted on the row's view, not after a completion
                            // signal from clearPlayCache.
                            clearPlayerCacheLayout.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    dismissLoading();
                                    showMessage(R.string.clear_cache_ok);
                                }
                            }, 1000);
                        }
                    });
                }
                clearPlayCacheWarningDialogFragment.show(getSupportFragmentManager(), "clear_play_cache");
            }
        });
        gesturePasswordSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // When the new state equals the stored status, the change came from code syncing
                // the switch, so nothing is launched.
                if (isChecked == isPatternLockStatus) {
                    return;
                }
                // Turning the switch on opens lock setup, and turning it off opens
                // unlock-and-clear. The switch keeps the user's state until onResume reads the
                // stored status again.
                if (isChecked) {
                    GestureScreenLockActivity.startForSetting(GeneralSettingsActivity.this);
                } else {
                    GestureScreenLockActivity.startForUnlockAndClear(GeneralSettingsActivity.this);
                }
            }
        });
        sslEncryptionSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Each change shows loading and sends the new value; the status LiveData emission
                // hides the loading again.
                showLoading();
                sdkLoginStatusViewModel.setSslStatus(isChecked);
            }
        });
        // The status must be updated before setChecked. The listener is already attached, and
        // without the match it would treat this call as a user toggle and open the lock screen.
        isPatternLockStatus = StatusDataManager.getInstance().isGestureLockStatusOpen();
        gesturePasswordSwitch.setChecked(isPatternLockStatus);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Brings the switch back in line with what GestureScreenLockActivity stored, so it returns
        // to its old state if setup or unlock was not completed.
        isPatternLockStatus = StatusDataManager.getInstance().isGestureLockStatusOpen();
        gesturePasswordSwitch.setChecked(isPatternLockStatus);
    }

}
