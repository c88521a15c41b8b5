/*
 * Adds IoT firmware handling to the device info screen. When the device query completes, it
 * requests firmware info unless the device's groupId is "1". It then parses the returned JSON to
 * enable the version row and show the new version tip. Starting an upgrade sends the request and
 * shows an overlay with a progress ring, and a completed upgrade re-queries the firmware so that
 * the version shown updates.
 */
package com.fenlenia.lsplat.lsbtvapp.page.device;

import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.lifecycle.Observer;

import com.google.android.material.progressindicator.CircularProgressIndicator;
import com.fenlenia.lsplat.lsbtvapp.R;

import org.json.JSONObject;

public class IotDeviceInfoActivity extends DeviceInfoActivity{

    private View upgradeLayoutView;
    private AppCompatTextView upgradeProgressTextView;
    private CircularProgressIndicator upgradeProgressView;

    private String iotFirmwareInfo;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        upgradeLayoutView = findViewById(R.id.upgrade_loading);
        upgradeProgressView = findViewById(R.id.upgrade_progress_value);
        upgradeProgressTextView = findViewById(R.id.upgrade_progress_text);

        // Keeps the raw firmware string so that showVersionInfo can re-render it later, for
        // example after updateData.
        getDeviceConfigViewModel().getIotFirmware().observe(this, new Observer<String>() {
            @Override
            public void onChanged(@Nullable String firmware) {
                dismissLoading();
                iotFirmwareInfo = firmware;
                showVersionInfo();
            }
        });

        // Only an explicit FALSE counts as failure, so a null completion is reported as finished.
        // After success the firmware is queried again to refresh the version row.
        getDeviceConfigViewModel().getUpgradeCompleteLiveData().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(@Nullable Boolean complete) {
                dismissLoading();
                animationDismissView(upgradeLayoutView);
                if (Boolean.FALSE.equals(complete)){
                    showMessage(R.string.operateFaile);
                }else {
                    showMessage(R.string.finish);
                    if (getDeviceItem() != null && !TextUtils.equals("1",getDeviceItem().groupId())) {
                        showLoading();
                        getDeviceConfigViewModel().queryIotUpgradeFirmware(getDeviceItem().getActionId());
                    }
                }
            }
        });

        // A value of 0 or more reveals the overlay on its first arrival and updates the ring and
        // the text. For example, 40 gives the upgrading text followed by "...40". A negative value
        // hides the overlay. The ring animates its change on API 24 and above.
        getDeviceConfigViewModel().getUpgradeProcessLiveData().observe(this, new Observer<Integer>() {
            @Override
            public void onChanged(@Nullable Integer process) {
                if (process >= 0){
                    if (upgradeLayoutView.getVisibility() != View.VISIBLE) {
                        dismissLoading();
                        animationShowView(upgradeLayoutView);
                    }
                    if (Build.VERSION.SDK_INT>= Build.VERSION_CODES.N){
                        upgradeProgressView.setProgress(process,true);
                    }else {
                        upgradeProgressView.setProgress(process);
                    }
                    upgradeProgressTextView.setText(getString(R.string.upgrade_ing)+"..."+process);
                }else {
                    dismissLoading();
                    animationDismissView(upgradeLayoutView);
                }
            }
        });
    }


    /**
     * Empty firmware info disables the version row and hides the tip. Otherwise a "TO_BE_UPGRADED"
     * status shows the tip and currentVersion fills the version text. A parse failure disables the
     * row but leaves the tip's visibility as it was.
     */
    private void showVersionInfo(){
        if (TextUtils.isEmpty(iotFirmwareInfo)){
            getVersionLayoutView().setEnabled(false);
            getNewVersionTipsView().setVisibility(View.GONE);
            return;
        }
        try {
            JSONObject data = new JSONObject(iotFirmwareInfo);
            boolean toBeUpgraded = TextUtils.equals("TO_BE_UPGRADED",data.optString("status"));
            getVersionLayoutView().setEnabled(true);
            getNewVersionTipsView().setVisibility(toBeUpgraded ? View.VISIBLE:View.GONE);
            getDeviceVersionTextView().setText(data.optString("currentVersion"));
        }catch (Exception e){
            getVersionLayoutView().setEnabled(false);
        }
    }

    /**
     * Re-applies the firmware display after the base screen refreshes its views.
     */
    @Override
    public void updateData() {
        super.updateData();
        showVersionInfo();
    }

    @Override
    public void queryDeviceComplete() {
        super.queryDeviceComplete();
        if (getDeviceItem() != null && !TextUtils.equals("1",getDeviceItem().groupId())){
            showLoading();
            getDeviceConfigViewModel().queryIotUpgradeFirmware(getDeviceItem().getActionId());
        }
    }

    @Override
    public void startUpgrade() {
        super.startUpgrade();
        showLoading();
        getDeviceConfigViewModel().toIotUpgrade(getDeviceItem().getActionId());
    }
}
