/*
 * Hosts a QR scanning fragment and turns each scan into an action: adding a device by serial
 * number, binding a share code after asking for a device name, or returning a value to a caller.
 * Opened with start(), it runs in full mode. Opened through LAUNCHER, the input extra switches it
 * to result-only mode: "all" returns the raw scan, and any other input returns an extracted device
 * id. Scans arrive in onScanResult, which classifies the content and may store a request code plus
 * the content for onEditValue to use when the name dialog confirms. The view model's live data
 * finishes the activity once a bind reports success.
 */
package com.fenlenia.lsplat.lsbtvapp.page.device;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.activity.result.contract.ActivityResultContract;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.fenlenia.lsplat.live.SomeCheckSingResultViewModel;
import com.fenlenia.lsplat.lsbtvapp.HsBaseActivity;
import com.fenlenia.lsplat.lsbtvapp.R;
import com.fenlenia.lsplat.lsbtvapp.dialog.AddDeviceInputDialogFragment;
import com.fenlenia.lsplat.lsbtvapp.dialog.EditValueDialogFragment;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ScanAddDeviceActivity extends HsBaseActivity implements ScanQRFragment.ScanListener, AddDeviceInputDialogFragment.InputSerialNumberListener, EditValueDialogFragment.EditValueListener {
    private AddDeviceInputDialogFragment addDeviceInputDialogFragment;
    private EditValueDialogFragment editValueDialogFragment;
    private String currentScanContent;
    /**
     * One of these codes is stored in currentRequestCode to record which share format was scanned;
     * onEditValue binds only for BTV_SHARE_NEW and IOT_SHARE.
     */
    private static final int BTV_SHARE_OLD = 212;
    private static final int BTV_SHARE_NEW = 321;
    private static final int IOT_SHARE = 172;

    private SomeCheckSingResultViewModel someCheckSingResultViewModel;

    private static final String SCAN_QR_FG_KEY = "scan_fg_lw";
    public static final String SCAN_QR_RET_KEY = "scan_ret_lw";

    /**
     * createIntent always puts the input under SCAN_QR_RET_KEY, and onCreate uses the presence of
     * that extra to enter result-only mode. parseResult ignores resultCode and returns "" rather
     * than null when the extra is missing.
     */
    public static ActivityResultContract<String, String> LAUNCHER = new ActivityResultContract<String, String>() {
        @NonNull
        @Override
        public Intent createIntent(@NonNull Context context, String input) {
            Intent intent = new Intent(context, ScanAddDeviceActivity.class);
            intent.putExtra(SCAN_QR_RET_KEY, input);
            return intent;
        }

        @Override
        public String parseResult(int resultCode, @Nullable Intent intent) {
            if (intent != null && intent.hasExtra(SCAN_QR_RET_KEY))
                return intent.getStringExtra(SCAN_QR_RET_KEY);
            return "";
        }
    };

    private boolean isOnlyGetResult = false;
    /**
     * isOnlyGetResult is true whenever the activity was started through LAUNCHER;
     * isOnlyGetResultAll is also true only when that input was exactly "all".
     */
    private boolean isOnlyGetResultAll = false;

    public static void start(Context context) {
        Intent intent = new Intent(context, ScanAddDeviceActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan_add_device);
        getCustomTitleView().setVisibility(View.GONE);
        getFragmentLayout().defineFragment(SCAN_QR_FG_KEY, ScanQRFragment.class);
        final Intent intent = getIntent();
        if (intent.hasExtra(SCAN_QR_RET_KEY)) {
            isOnlyGetResult = true;
            final String ret = intent.getStringExtra(SCAN_QR_RET_KEY);
            final Bundle bundle = new Bundle();
            bundle.putInt(SCAN_QR_RET_KEY, 1);
            isOnlyGetResultAll = TextUtils.equals(ret, "all");
            getFragmentLayout().showFragment(SCAN_QR_FG_KEY, bundle);
        } else {
            getFragmentLayout().showFragment(SCAN_QR_FG_KEY);
        }
        someCheckSingResultViewModel = ViewModelProviders.of(this).get(SomeCheckSingResultViewModel.class);
        someCheckSingResultViewModel.getLiveData().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean aBoolean) {
                dismissLoading();
                // Only true finishes the activity; false or null just clears the loading indicator
                // so the user can try again.
                if (aBoolean != null && aBoolean)
                    finish();
            }
        });
    }

    @Override
    public boolean onInputResult(String serialNumber) {
        if (TextUtils.isEmpty(serialNumber)) {
            showMessage(R.string.serial_null);
            return false;
        }
        // In result-only mode the serial number goes back to the caller instead of opening
        // AddDeviceBySNActivity; the activity finishes in both modes.
        if (!isOnlyGetResult)
            AddDeviceBySNActivity.start(this, serialNumber);
        exitRet(serialNumber);
        return true;
    }

    @Override
    public void onLeftBack() {
        finish();
    }

    @Override
    public void onRightIcon() {
        if (addDeviceInputDialogFragment == null)
            addDeviceInputDialogFragment = new AddDeviceInputDialogFragment();
        addDeviceInputDialogFragment.show(getSupportFragmentManager(), "inputSerialNumber");
    }

    @Override
    public boolean onEditValue(String key) {
        if (TextUtils.isEmpty(key)) {
            showMessage(R.string.content_null);
            return false;
        }

        // currentScanContent is set by onScanResult; while it is empty the key is accepted but
        // nothing is bound.
        if (!TextUtils.isEmpty(currentScanContent)) {
            if (currentRequestCode == IOT_SHARE) {
                showLoading();
                someCheckSingResultViewModel.bindIotShareCode(currentScanContent, key);
            } else if (currentRequestCode == BTV_SHARE_NEW) {
                showLoading();
                someCheckSingResultViewModel.bindBtvShareToken(currentScanContent, key);
            }
        }
        return true;
    }

    private void showEditDialog() {
        // The dialog is built and configured once, then reused, with its default name cleared
        // before each show.
        if (editValueDialogFragment == null) {
            editValueDialogFragment = new EditValueDialogFragment();
            editValueDialogFragment.setTitle(getString(R.string.device_name));
            editValueDialogFragment.setInputFilter(false);
            editValueDialogFragment.setEditTextHint(getString(R.string.set_device_name_tips));
        }
        editValueDialogFragment.setDefaultEditName("");
        editValueDialogFragment.show(getSupportFragmentManager(), "edit_name");
    }

    @Override
    public void onScanResult(String scanContent) {
        currentScanContent = scanContent;
        // Caller asked for the raw scan content
        if (isOnlyGetResultAll) {
            exitRet(scanContent);
            return;
        }
        String tmp;
        // A null scan skips classification and goes straight to exitRet with null.
        if ((null != scanContent)) {
            if (!isOnlyGetResult) {
                boolean isFind = false;
                // For example, "a;b;c" splits into three parts and opens the name dialog; "a;b"
                // leaves isFind false and falls through to digit extraction.
                if (scanContent.contains(";")) {
                    String[] arr = scanContent.split(";");
                    if (arr.length == 3) {
                        currentRequestCode = BTV_SHARE_OLD;
                        showEditDialog();
                        isFind = true;
                    }
                    tmp = scanContent;
                } else if (scanContent.contains("token")) {
                    // Token and THING_SHARE content return without exitRet, so the activity stays
                    // open for the name dialog and finishes later through the view model.
                    currentRequestCode = BTV_SHARE_NEW;
                    showEditDialog();
                    return;
                } else if (scanContent.contains("device_id")) {
                    tmp = extractDeviceId(scanContent);
                    if (TextUtils.isEmpty(tmp)) {
                        try {
                            // For example, with "x device_id=ABC" the digit search finds nothing
                            // and "ABC" is used. If nothing follows "device_id=", split leaves one
                            // element, list[1] throws, and the raw content goes to the fallback
                            // below.
                            String[] list = scanContent.split("device_id=");
                            tmp = list[1];
                            AddDeviceBySNActivity.start(this, tmp);
                            isFind = true;
                        } catch (Exception e) {
                            tmp = scanContent;
                        }
                    } else {
                        isFind = true;
                        AddDeviceBySNActivity.start(this, tmp);
                    }
                } else if (scanContent.contains("THING_SHARE")) {
                    currentRequestCode = IOT_SHARE;
                    showEditDialog();
                    return;
                } else {
                    tmp = scanContent;
                }
                if (!isFind) {
                    // Fallback: use the extracted digits when there are any, otherwise the whole
                    // content, as the serial number.
                    tmp = extractDeviceId(scanContent);
                    if (!TextUtils.isEmpty(tmp)) {
                        scanContent = tmp;
                    }
                    AddDeviceBySNActivity.start(this, scanContent);
                } else {
                    scanContent = tmp;
                }
            } else {
                // Result-only mode returns the digits, or else the text after "device_id=". For
                // example, "hello" has neither, so tmp is "" and the caller receives "".
                tmp = extractDeviceId(scanContent);
                if (TextUtils.isEmpty(tmp) && scanContent.contains("device_id")) {
                    try {
                        String[] list = scanContent.split("device_id=");
                        scanContent = list[1];
                    } catch (Exception e) {
                    }
                } else {
                    scanContent = tmp;
                }
            }
        }
        exitRet(scanContent);
    }

    /**
     * 从字符串中提取设备编号
     *
     * @param scanContent 原字符串
     * @return 设备编号
     */
    private String extractDeviceId(String scanContent) {
        // Returns the first run of exactly 13 digits, otherwise the last digit run found, or ""
        // when there are none. For example, "a12b345" gives "345", and "x 1234567890123 y 99"
        // gives "1234567890123".
        Pattern r = Pattern.compile("\\d+");
        Matcher m = r.matcher(scanContent);
        String tmp = "";
        while (m.find()) {
            tmp = m.group();
            if (tmp.length() == 13)
                break;
        }
        return tmp;
    }

    @Override
    public void onScanError() {
        showMessage(R.string.scan_add_error);
    }

    @Override
    public int defineFragmentLayoutID(String tag) {
        // Every fragment tag is placed in the same container.
        return R.id.fg_content;
    }

    private void exitRet(String scanContent) {
        // The result intent is set only in result-only mode; in full mode exitRet just finishes.
        if (isOnlyGetResult) {
            final Intent intent = new Intent();
            intent.putExtra(SCAN_QR_RET_KEY, scanContent);
            setResult(RESULT_OK, intent);
        }
        finish();
    }

    /**
     * The default 0 matches none of the request codes, so onEditValue binds nothing until a scan
     * sets a code.
     */
    private int currentRequestCode = 0;
}
