/*
 * Shows and edits one camera's clock and time zone through the deviceConfig inherited from the
 * base activity. showContent redraws every row from that config: enabled states from
 * isSubMenuEnable and values from querySubAttr and showArrayValue. Syncing the clock or picking a
 * zone only writes the new value into the config and redraws; neither shows loading nor waits for
 * an answer. Only the title's save action does that, by setting isWaitSettingBack and then sending
 * item 1073741826 with an empty value.
 */
package com.fenlenia.lsplat.lsbtvapp.page.deviceConfiguration;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.fenlenia.lsplat.lsbtvapp.R;
import com.fenlenia.lsplat.lsbtvapp.dialog.ListOptionsDialogFragment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Time settings of one camera: its clock and its time zone. The clock can be set to the phone's
 * time and a zone picked from the device's list; both are kept by the config until the title's
 * save action sends the time setting with an empty value, as the audio and video screens do.
 */
public class DeviceTimeSettingActivity extends BaseDeviceConfigActivity implements ListOptionsDialogFragment.OptionsListener {

    private View deviceTimeView;
    private TextView deviceTimeValueTextView;
    private View timeZoneView;
    private TextView timeZoneValueTextView;
    private View syncPhoneTimeView;

    private ListOptionsDialogFragment optionsDialogFragment;

    public static void start(Context context) {
        Intent intent = new Intent(context, DeviceTimeSettingActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setStatusColor(getColorIntByRes(R.color.homeUserBackground), getColorIntByRes(R.color.progressBlackBackground));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_time_setting);

        getBaseRootView().setBackgroundResource(R.color.homeUserBackground);
        getCustomTitleView().setTitleRightContent(getString(R.string.save));
        getCustomTitleView().getRootView().setBackgroundResource(R.color.homeUserBackground);
        getCustomTitleView().getTitleRightContentTextView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no config loaded yet, the tap does nothing and no loading is shown.
                if (deviceConfig == null) return;
                showLoading();
                // The flag is set before the call, in the same order as NvrTimeActivity's
                // settingTime.
                isWaitSettingBack = true;
                // submit the time settings to the device
                deviceConfig.setting(1073741826, "");
            }
        });
        // One dialog instance is reused for every zone pick; its request code and options are
        // reset before each show.
        optionsDialogFragment = new ListOptionsDialogFragment();
        initView();
        initViewModel();
    }

    private void initView() {
        deviceTimeView = findViewById(R.id.device_time_layout);
        deviceTimeValueTextView = findViewById(R.id.device_time_value);
        timeZoneView = findViewById(R.id.time_zone_layout);
        timeZoneValueTextView = findViewById(R.id.time_zone_value);
        syncPhoneTimeView = findViewById(R.id.sync_phone_time);

        syncPhoneTimeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (deviceConfig == null) return;
                // isCanSetting receives the item's enable state and stops the sync when it returns
                // false.
                if (!isCanSetting(deviceConfig.isSubMenuEnable(-2147483646))) return;
                // The phone's local time, in the form the clock is shown in.
                String phoneTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
                // This only stores the value in the config; the device gets it when the title's
                // save action is tapped.
                deviceConfig.setting(-2147483646, phoneTime);
                showContent();
            }
        });

        timeZoneView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (deviceConfig == null) return;
                if (!isCanSetting(deviceConfig.isSubMenuEnable(-2147483647))) return;
                // An empty answer means there is no zone list to offer, so no dialog opens.
                String attr = deviceConfig.querySubAttr(-2147483647, "");
                if (TextUtils.isEmpty(attr)) return;
                try {
                    // {"current": zone, "array": [zones]}; the picked position is sent back.
                    JSONObject jsonObject = new JSONObject(attr);
                    String currentZone = jsonObject.optString("current");
                    JSONArray arrayZone = jsonObject.optJSONArray("array");
                    // A missing "array" also skips the dialog, while a missing "current" becomes
                    // an empty string from optString.
                    if (arrayZone == null) return;
                    List<String> optionList = new ArrayList<>();
                    for (int i = 0; i < arrayZone.length(); i++) {
                        optionList.add(arrayZone.optString(i));
                    }
                    // The zone item's own key is the request code, so onOption writes the pick
                    // back under that key without a separate mapping.
                    optionsDialogFragment.setRequestCode(-2147483647);
                    optionsDialogFragment.setOptionsList(optionList, currentZone);
                    optionsDialogFragment.show(getSupportFragmentManager(), "time_zone");
                } catch (JSONException ignore) {
                }
            }
        });
    }

    @Override
    public void onOption(int which, int requestCode) {
        if (deviceConfig == null) return;
        deviceConfig.setting(requestCode, String.valueOf(which));
        showContent();
    }

    @Override
    public void showContent() {
        if (deviceConfig == null) return;
        // One check governs both the clock row and its sync button, because both use item
        // -2147483646.
        boolean canShowTime = isCanShow(deviceConfig.isSubMenuEnable(-2147483646));
        deviceTimeView.setEnabled(canShowTime);
        syncPhoneTimeView.setEnabled(canShowTime);
        timeZoneView.setEnabled(isCanShow(deviceConfig.isSubMenuEnable(-2147483647)));

        // The clock text is shown exactly as the config holds it, including a time written by the
        // sync button.
        deviceTimeValueTextView.setText(deviceConfig.querySubAttr(-2147483646, ""));
        showArrayValue(-2147483647, timeZoneValueTextView);
    }

    @Override
    public String deviceConfigUrl() {
        // Endpoint path for the device's time (DeviceConfigUrl.GET_TIME_INFO).
        return "/api/system/system-time";
    }
}
