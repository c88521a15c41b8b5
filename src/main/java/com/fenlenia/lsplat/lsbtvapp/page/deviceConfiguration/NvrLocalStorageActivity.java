/*
 * Local storage screen that wires its own DeviceConfigViewModel. onCreate binds the views, takes
 * the activity-scoped view model and its deviceConfig, and registers observers for config text,
 * setting results and reboot notices. It then renders once with whatever config is already held.
 * New config text is parsed into deviceConfig and redrawn by showContent. Only the capacity
 * display and the storage manager row are live, since showContent disables every other row on each
 * redraw.
 */
package com.fenlenia.lsplat.lsbtvapp.page.deviceConfiguration;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Switch;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.fenlenia.lsplat.live.CustomViewModelFactory;
import com.fenlenia.lsplat.live.device.DeviceConfigViewModel;
import com.fenlenia.lsplat.lsbtvapp.HsBaseActivity;
import com.fenlenia.lsplat.lsbtvapp.R;
import com.fenlenia.lsplat.work.data.model.IDeviceConfig;

import org.json.JSONObject;

public class NvrLocalStorageActivity extends HsBaseActivity {
    private TextView capacityTextView;
    private ProgressBar capacityProgressbar;
    private View storageManagerView;
    private View recordPlanView;
    private View loopRecordView;
    private Switch loopRecordSwitch;

    private View recordParamsView;
    private View advancedConfigView;

    private DeviceConfigViewModel deviceConfigViewModel;
    /**
     * Taken once from the view model in onCreate. Every observer and showContent skip their work
     * when it is null.
     */
    private IDeviceConfig deviceConfig;

    private boolean isWaitSettingBack = false;

    public static void start(Context context){
        context.startActivity(new Intent(context,NvrLocalStorageActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setStatusColor(getColorIntByRes(R.color.homeUserBackground),getColorIntByRes(R.color.progressBlackBackground));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nvr_local_storage);
        getBaseRootView().setBackgroundResource(R.color.homeUserBackground);
        getCustomTitleView().setTitleContent(R.string.local_storage);
        getCustomTitleView().getRootView().setBackgroundResource(R.color.homeUserBackground);
        initView();
        // Passing this activity to ViewModelProviders.of scopes the view model to the activity, so
        // it survives configuration changes. The singleton factory builds it.
        deviceConfigViewModel = ViewModelProviders.of(NvrLocalStorageActivity.this, CustomViewModelFactory.getInstance()).get(DeviceConfigViewModel.class);
        deviceConfig = deviceConfigViewModel.getDeviceConfig();
        deviceConfigViewModel.getConfigInfoLiveData().observe(this, new Observer<String>() {
            @Override
            public void onChanged(String s) {
                // Loading is hidden on every delivery, even an empty one. A non-empty string is
                // parsed into deviceConfig and the screen is redrawn.
                dismissLoading();
                if (!TextUtils.isEmpty(s)) {
                    if (deviceConfig != null) {
                        deviceConfig.parse(s);
                        showContent();
                    }

                }

            }
        });


        deviceConfigViewModel.getConfigSettingLiveData().observe(this, new Observer<Integer>() {
            @Override
            public void onChanged(Integer ed) {
                dismissLoading();
                // The pending flag is cleared first, so any further result is ignored. Example: a
                // result of 5 has bits 1 and 4, so loading reappears while deviceConfig.refresh
                // runs. A result of 1 or 4 alone only hides loading.
                if (ed != null && isWaitSettingBack) {
                    isWaitSettingBack = false;
                    // bit 1: setting succeeded, bit 4: config needs a refresh
                    if ((ed & 1) > 0) {
                        if (deviceConfig != null && (ed & 4) > 0) {
                            showLoading();
                            deviceConfig.refresh();
                        }else {
                            dismissLoading();
                        }
                    } else {
                        dismissLoading();

                    }
                }
            }
        });

        deviceConfigViewModel.getDeviceRebootLiveData().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean aBoolean) {
                // A reboot notice also clears any pending setting wait.
                dismissLoading();
                isWaitSettingBack = false;
                if (aBoolean != null && aBoolean) {
                    showMessage(R.string.device_restart_tips);
                    // Resetting the value to false stops LiveData from redelivering true to a new
                    // observer, for example after rotation, which would show the tip again.
                    deviceConfigViewModel.getDeviceRebootLiveData().setValue(false);
                }
            }
        });
        // Renders at once from config the view model may already hold, without waiting for an
        // observer.
        showContent();
    }

    /**
     * Only the storage manager row gets a click handler here; the other bound rows have none.
     */
    private void initView() {
        capacityTextView = findViewById(R.id.capacity);
        capacityProgressbar = findViewById(R.id.capacity_progressbar);
        storageManagerView = findViewById(R.id.storage_manager);
        recordPlanView = findViewById(R.id.video_plan_layout);
        loopRecordView = findViewById(R.id.loop_recording_layout);
        loopRecordSwitch = findViewById(R.id.loop_recording_switch);
        recordParamsView = findViewById(R.id.record_params);
        advancedConfigView = findViewById(R.id.advanced_configuration_layout);

        storageManagerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NvrStorageManagerActivity.start(NvrLocalStorageActivity.this);
            }
        });



    }




    private void showContent() {
        if (deviceConfig == null) {
            return;
        }


        // These rows are switched off on every redraw, whatever the config says.
        recordPlanView.setEnabled(false);
        loopRecordView.setEnabled(false);
        recordParamsView.setEnabled(false);
        advancedConfigView.setEnabled(false);
        loopRecordSwitch.setEnabled(false);

        // Same storage JSON and capacity math as the disk config screen: missing info disables the
        // storage manager row, and a zero total shows "-/-".
        String storageInfoJson = deviceConfig.queryAttr(1073741837, "1");
        if (!TextUtils.isEmpty(storageInfoJson)) {
            try {
                storageManagerView.setEnabled(true);
                JSONObject infoOb = new JSONObject(storageInfoJson);
                double tfCardAvlCap = infoOb.optDouble("tfCardAvlCap");
                double tfCardTotalCap = infoOb.optDouble("tfCardTotalCap");
                StringBuilder capacityInfo = new StringBuilder();
                capacityInfo.append(getString(R.string.card_active));
                if (tfCardTotalCap == 0) {
                    capacityInfo.append('-');
                    capacityInfo.append('/');
                    capacityInfo.append('-');
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        capacityProgressbar.setProgress(0, true);
                    } else {
                        capacityProgressbar.setProgress(0);
                    }
                } else {
                    capacityInfo.append(Formatter.formatFileSize(this, g2Bytes(tfCardAvlCap)));
                    capacityInfo.append('/');
                    capacityInfo.append(Formatter.formatFileSize(this, g2Bytes(tfCardTotalCap)));
                    // used capacity in percent; 80 and above is shown as nearly full
                    int temp = 100 - (int)(tfCardAvlCap / tfCardTotalCap * 100);
                    // Example: 3 free of 16 gives 18.75, truncated to 18, so 82 used and the large
                    // drawable.
                    if (temp >= 80){
                        capacityProgressbar.setProgressDrawable(ContextCompat.getDrawable(this, R.drawable.storage_progress_large));
                    }else {
                        capacityProgressbar.setProgressDrawable(ContextCompat.getDrawable(this, R.drawable.send_progress_bg));
                    }
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        capacityProgressbar.setProgress(temp, true);
                    } else {
                        capacityProgressbar.setProgress(temp);
                    }
                }
                capacityTextView.setText(capacityInfo.toString());
            } catch (Exception e) {
            }
        } else {
            storageManagerView.setEnabled(false);
        }

    }




    /**
     * Same factor of one million, written as 1000 * 1000. For example, 16.0 becomes 16,000,000.
     */
    private long g2Bytes(double g) {
        return (long) (g * 1000 * 1000);
    }
}
