/*
 * Lets the user reset a device password by scanning a QR code. Tapping the scan view launches
 * ScanAddDeviceActivity through its LAUNCHER contract with input "all", so the scanner hands back
 * the raw scanned text. A non-empty result shows loading and is passed to the view model's
 * toResetDevicePassword. The view model's live data then delivers a string that ends the loading
 * and, when non-empty, is shown after a tips message in a warning dialog that has only a confirm
 * button.
 */
package com.fenlenia.lsplat.lsbtvapp.page.device;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.fenlenia.lsplat.live.device.ResetDevicePasswordViewModel;
import com.fenlenia.lsplat.lsbtvapp.HsBaseActivity;
import com.fenlenia.lsplat.lsbtvapp.R;
import com.fenlenia.lsplat.lsbtvapp.dialog.WarningDialogFragment;

public class ResetDevicePasswordActivity extends HsBaseActivity {

    private ResetDevicePasswordViewModel resetDevicePasswordViewModel;
    private WarningDialogFragment warningDialogFragment;
    private ActivityResultLauncher<String> launcher;

    public static void start(Context context) {
        Intent intent = new Intent(context, ResetDevicePasswordActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setStatusColor(getColorIntByRes(R.color.homeUserBackground), getColorIntByRes(R.color.progressBlackBackground));
        super.onCreate(savedInstanceState);
        // The launcher is registered in onCreate because registration has to happen before the
        // activity is started; the callback only touches the view model once a result comes back,
        // which is after onCreate has assigned it.
        launcher = registerForActivityResult(ScanAddDeviceActivity.LAUNCHER, new ActivityResultCallback<String>() {
            @Override
            public void onActivityResult(String s) {
                // The contract's parseResult returns "" when the scanner closes without a result
                // extra, so a cancelled scan is dropped here and no request is sent.
                if (!TextUtils.isEmpty(s)) {
                    showLoading();
                    resetDevicePasswordViewModel.toResetDevicePassword(s);
                }
            }
        });
        setContentView(R.layout.activity_reset_device_password);
        getBaseRootView().setBackgroundResource(R.color.homeUserBackground);
        getCustomTitleView().setTitleContent(R.string.reset_dev_pwd);
        getCustomTitleView().getRootView().setBackgroundResource(R.color.homeUserBackground);
        findViewById(R.id.scan_qr_code).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                launcher.launch("all");
            }
        });
        resetDevicePasswordViewModel = ViewModelProviders.of(this).get(ResetDevicePasswordViewModel.class);
        resetDevicePasswordViewModel.getResetDevicePasswordLiveData().observe(this, new Observer<String>() {
            @Override
            public void onChanged(String s) {
                // Loading is dismissed on every emission, even an empty one, which then shows no
                // dialog.
                dismissLoading();
                if (!TextUtils.isEmpty(s)) {
                    // Any earlier dialog is dismissed before the reference is replaced, so
                    // repeated results do not stack dialogs; failures from that dismiss are
                    // ignored.
                    if (warningDialogFragment != null) {
                        try {
                            warningDialogFragment.dismiss();
                        } catch (Exception e) {
                        }
                    }
                    warningDialogFragment = new WarningDialogFragment("", getString(R.string.reset_dev_pwd_tips) + "\n" + s);
                    warningDialogFragment.setWarningDialogListener(new WarningDialogFragment.WarningDialogListener() {
                        @Override
                        public void onWarningDialogSure() {
                            warningDialogFragment.dismiss();
                        }
                    });
                    warningDialogFragment.setNoCancelBtn(true);
                    warningDialogFragment.show(getSupportFragmentManager(), "reset_tips");
                }
            }
        });
    }
}
