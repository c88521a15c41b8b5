/*
 * Edits an NVR's clock, time zone and daylight saving switch through the single config item
 * -2147483534, whose value is the device's time JSON. Each action reparses that JSON with
 * queryTimeInfo, changes one part of the NvrTimeInfo, and passes it to settingTime. settingTime
 * shows loading, sets isWaitSettingBack and writes the whole JSON back at once. Nothing is cached
 * between calls, so each edit starts from the value the config holds at that moment. showContent
 * redraws all rows from the same parse.
 */
package com.fenlenia.lsplat.lsbtvapp.page.deviceConfiguration;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.fenlenia.lsplat.lsbtvapp.R;
import com.fenlenia.lsplat.lsbtvapp.dialog.ListOptionsDialogFragment;
import com.fenlenia.lsplat.lsbtvapp.view.MySwitchView;
import com.fenlenia.lsplat.work.data.model.nvr.NvrTimeInfo;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

/**
 * Time settings of an NVR: its clock, time zone and daylight saving switch. The config answers
 * the NVR time item with the device's time JSON (NvrTimeInfo); every change is written back at
 * once as the whole time JSON with that item, as the NVR page does with the name and resolution.
 */
public class NvrTimeActivity extends BaseDeviceConfigActivity implements ListOptionsDialogFragment.OptionsListener {

    private View deviceTimeView;
    private TextView deviceTimeValueTextView;
    private View syncPhoneTimeView;
    private View timeZoneView;
    private TextView timeZoneValueTextView;
    private View summerTimeView;
    private MySwitchView summerTimeSwitchView;

    private ListOptionsDialogFragment optionsDialogFragment;

    public static void start(Context context) {
        Intent intent = new Intent(context, NvrTimeActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setStatusColor(getColorIntByRes(R.color.homeUserBackground), getColorIntByRes(R.color.progressBlackBackground));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nvr_time);

        getBaseRootView().setBackgroundResource(R.color.homeUserBackground);
        getCustomTitleView().setTitleContent(R.string.time_setting);
        getCustomTitleView().getRootView().setBackgroundResource(R.color.homeUserBackground);
        // One dialog instance is created here and reused for every time zone pick.
        optionsDialogFragment = new ListOptionsDialogFragment();
        initView();
        initViewModel();
    }

    private void initView() {
        deviceTimeView = findViewById(R.id.device_time_layout);
        deviceTimeValueTextView = findViewById(R.id.device_time_value);
        syncPhoneTimeView = findViewById(R.id.sync_phone_time);
        timeZoneView = findViewById(R.id.time_zone_layout);
        timeZoneValueTextView = findViewById(R.id.time_zone_value);
        summerTimeView = findViewById(R.id.summer_time_layout);
        summerTimeSwitchView = findViewById(R.id.summer_time_switch);

        syncPhoneTimeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NvrTimeInfo timeInfo = queryTimeInfo();
                // queryTimeInfo already returns null when there is no config, so isSubMenuEnable
                // is reached only when deviceConfig is set.
                if (timeInfo == null || !isCanSetting(deviceConfig.isSubMenuEnable(-2147483534))) return;
                // The phone's local clock; Calendar months run from 0, the device's from 1.
                Calendar calendar = Calendar.getInstance();
                timeInfo.setYear(calendar.get(Calendar.YEAR));
                timeInfo.setMonth(calendar.get(Calendar.MONTH) + 1);
                timeInfo.setDay(calendar.get(Calendar.DAY_OF_MONTH));
                timeInfo.setHour(calendar.get(Calendar.HOUR_OF_DAY));
                timeInfo.setMinute(calendar.get(Calendar.MINUTE));
                timeInfo.setSecond(calendar.get(Calendar.SECOND));
                // The seconds are those at the tap, so the time sent lags by however long the
                // device takes to apply it.
                settingTime(timeInfo);
            }
        });

        timeZoneView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NvrTimeInfo timeInfo = queryTimeInfo();
                if (timeInfo == null || !isCanSetting(deviceConfig.isSubMenuEnable(-2147483534))) return;
                int[] timeZoneArray = timeInfo.getTimeZoneList();
                // Without a zone list from the device there is nothing to choose from, so no
                // dialog opens.
                if (timeZoneArray == null || timeZoneArray.length == 0) return;
                List<Integer> optionList = new ArrayList<>();
                for (int timeZone : timeZoneArray) {
                    optionList.add(timeZone);
                }
                optionsDialogFragment.setRequestCode(-2147483534);
                // The current zone is boxed to Integer, the same type as the options in the list.
                optionsDialogFragment.setOptionsList(optionList, Integer.valueOf(timeInfo.getTimeZone()));
                optionsDialogFragment.show(getSupportFragmentManager(), "nvr_time_zone");
            }
        });

        summerTimeSwitchView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                NvrTimeInfo timeInfo = queryTimeInfo();
                // If the check fails, nothing is sent and the switch keeps the user's state until
                // the next showContent sets it from the device's value.
                if (timeInfo == null || !isCanSetting(deviceConfig.isSubMenuEnable(-2147483534))) return;
                // Only a change against the device's value is sent.
                if ((timeInfo.getTimeIsDst() == 1) != isChecked) {
                    timeInfo.setTimeIsDst(isChecked ? 1 : 0);
                    settingTime(timeInfo);
                }
            }
        });
    }

    @Override
    public void onOption(int which, int requestCode) {
        // requestCode is not read here; the pick is mapped through a freshly parsed zone list.
        NvrTimeInfo timeInfo = queryTimeInfo();
        if (timeInfo == null || timeInfo.getTimeZoneList() == null) return;
        // The index is checked against that fresh list. For example, with three zones, which 2
        // picks the third zone, while 3 or -1 is dropped.
        if (which < 0 || which >= timeInfo.getTimeZoneList().length) return;
        timeInfo.setTimeZone(timeInfo.getTimeZoneList()[which]);
        settingTime(timeInfo);
    }

    /**
     * The device's time as last read, or null when there is no config or no readable answer yet.
     */
    private NvrTimeInfo queryTimeInfo() {
        // Any failure in parsing, from bad JSON or from NvrTimeInfo.parse, yields null. Every
        // action then does nothing, and showContent leaves the texts unchanged.
        if (deviceConfig == null) return null;
        String value = deviceConfig.querySubAttr(-2147483534, "");
        if (TextUtils.isEmpty(value)) return null;
        try {
            return NvrTimeInfo.parse(new JSONObject(value));
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * deviceConfig is not checked here; every caller first gets a non-null result from
     * queryTimeInfo, which requires a config.
     */
    private void settingTime(NvrTimeInfo timeInfo) {
        showLoading();
        isWaitSettingBack = true;
        // The whole time object is sent, so the clock, zone and DST fields the device returned all
        // go back, including those that were not changed.
        deviceConfig.setting(-2147483534, timeInfo.toJson().toString());
    }

    @Override
    public void showContent() {
        if (deviceConfig == null) return;
        // All rows share the enable state of the one time item.
        boolean canShow = isCanShow(deviceConfig.isSubMenuEnable(-2147483534));
        deviceTimeView.setEnabled(canShow);
        syncPhoneTimeView.setEnabled(canShow);
        timeZoneView.setEnabled(canShow);
        summerTimeView.setEnabled(canShow);
        summerTimeSwitchView.setEnabled(canShow);

        NvrTimeInfo timeInfo = queryTimeInfo();
        // The enabled states are updated even when no time can be read; only the values are left
        // unchanged.
        if (timeInfo == null) return;
        // Each field is zero-padded. For example, month 3, day 5 and hour 9 show as "03-05 09",
        // and the year is padded to four digits.
        deviceTimeValueTextView.setText(String.format(Locale.US, "%04d-%02d-%02d %02d:%02d:%02d",
                timeInfo.getYear(), timeInfo.getMonth(), timeInfo.getDay(),
                timeInfo.getHour(), timeInfo.getMinute(), timeInfo.getSecond()));
        // The zone is shown as the raw number the device holds, the same form offered in the
        // picker.
        timeZoneValueTextView.setText(String.valueOf(timeInfo.getTimeZone()));
        // Only a value of 1 counts as on; any other value shows the switch off.
        summerTimeSwitchView.setCheckedStatus(timeInfo.getTimeIsDst() == 1);
    }

    @Override
    public String deviceConfigUrl() {
        // Endpoint path for the device's time (DeviceConfigUrl.GET_TIME_INFO).
        return "/api/system/system-time";
    }
}
