/*
 * Shows a settings screen for one device, found by the mark string passed in the launch intent,
 * and opens a separate screen for each settings topic. After creation it observes two device-list
 * LiveData streams; the first list holding an item or direct child whose tag mark matches supplies
 * the IDeviceConfig kept in deviceConfig, and later lists are ignored. Rows are enabled from
 * capability bits that the config reports per numeric code, and each sub-screen click first stores
 * the config and mark in DeviceConfigViewModel. Reset, reboot, image push and alarm rate changes
 * go through deviceConfig.setting, and the isWaitSettingBack flag decides whether a setting reply
 * is acted on. When neither list holds the device, both lists are requested again.
 */
package com.fenlenia.lsplat.lsbtvapp.page.deviceConfiguration;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.fenlenia.lsplat.live.CustomViewModelFactory;
import com.fenlenia.lsplat.live.device.DeviceConfigViewModel;
import com.fenlenia.lsplat.live.device.DeviceListViewModel;
import com.fenlenia.lsplat.lsbtvapp.HsBaseActivity;
import com.fenlenia.lsplat.lsbtvapp.R;
import com.fenlenia.lsplat.lsbtvapp.dialog.ListOptionsDialogFragment;
import com.fenlenia.lsplat.lsbtvapp.dialog.WarningDialogFragment;
import com.fenlenia.lsplat.work.data.DeviceItem;
import com.fenlenia.lsplat.work.data.model.IDeviceConfig;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class IPCDeviceConfigurationActivity extends HsBaseActivity {

    /**
     * Extra key written by start and read in onCreate to recover the device mark.
     */
    private static final String DEVICE_MARK_KEY = "device_mark";

    /**
     * Bit flags kept in status, one per device list; a bit is cleared when that list arrived
     * without the device, and a reload happens once both are cleared.
     */
    private static final int DEVICE_LOAD_BTV_BIND_DEVICE = 1 << 1;
    private static final int DEVICE_LOAD_IOT_BIND_DEVICE = 1 << 2;

    /**
     * Stays empty when the intent has no mark; it is compared against each item's deviceTagMark.
     */
    private String deviceMark = "";
    /**
     * Null until a list observer finds the matching item; once set, both list observers stop
     * searching, and most handlers return early while it is still null.
     */
    private IDeviceConfig deviceConfig = null;

    private DeviceListViewModel deviceListViewModel;
    private DeviceConfigViewModel deviceConfigViewModel;

    /**
     * Set just before each setting call; the setting-result observer acts only while it is true
     * and clears it, so results not started here only hide the loading view.
     */
    private boolean isWaitSettingBack = false;

    /**
     * Built on first tap and reused for later taps, together with its confirm listener.
     */
    private WarningDialogFragment factoryResetWarningDialogFragment;
    private WarningDialogFragment rebootWarningDialogFragment;

    private View timeSettingLayout;
    private View osdSettingsLayout;
    private View videoSettingsLayout;
    private View audioSettingsLayout;
    private View imageSettingsLayout;
    private View alarmLayout;
    private View smartAlarmLayout;
    private View privacyMaskLayout;
    private View linkageConfigurationLayout;
    private View alarmFrequencyLayout;
    private View localStorageLayout;
    private View cloudStorageLayout;
    private View resetLayout;

    private Switch alarmPushMap;
    private TextView restartDevice;
    private TextView alarmFrequencyText;
    private View alarmPushImageLayoutView;

    /**
     * Built once with a single listener; its options and current value are supplied again on every
     * tap.
     */
    private ListOptionsDialogFragment alarmRateOptionsDialogFragment;

    public static void start(Context context, String deviceMark) {
        Intent intent = new Intent(context, IPCDeviceConfigurationActivity.class);
        intent.putExtra(DEVICE_MARK_KEY, deviceMark);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setStatusColor(getColorIntByRes(R.color.homeUserBackground) ,getColorIntByRes(R.color.progressBlackBackground));
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_ipc_device_configuration);
        getBaseRootView().setBackgroundResource(R.color.homeUserBackground);
        getCustomTitleView().setTitleContent(R.string.device_settings);
        getCustomTitleView().getRootView().setBackgroundResource(R.color.homeUserBackground);

        Intent intent = getIntent();
        if (intent.hasExtra(DEVICE_MARK_KEY)) {
            deviceMark = intent.getStringExtra(DEVICE_MARK_KEY);
        }
        // initView must run first, because the observers registered next call showContent, which
        // uses the view fields assigned there.
        initView();
        initViewModel();
    }

    private void initView() {
        timeSettingLayout = findViewById(R.id.time_setting_layout);
        osdSettingsLayout = findViewById(R.id.osd_setting_layout);
        videoSettingsLayout = findViewById(R.id.video_setting_layout);
        audioSettingsLayout = findViewById(R.id.audio_setting_layout);
        imageSettingsLayout = findViewById(R.id.image_setting_layout);
        alarmLayout = findViewById(R.id.alarm_setting_layout);
        smartAlarmLayout = findViewById(R.id.smart_alarm_layout);
        privacyMaskLayout = findViewById(R.id.privacy_mask_layout);
        linkageConfigurationLayout = findViewById(R.id.linkage_configuration_layout);
        alarmFrequencyLayout = findViewById(R.id.alarm_frequency_layout);
        localStorageLayout = findViewById(R.id.local_storage_layout);
        cloudStorageLayout = findViewById(R.id.cloud_storage_layout);
        resetLayout = findViewById(R.id.reset_layout);
        alarmPushMap = (Switch) findViewById(R.id.alarm_push_map);
        restartDevice = (TextView) findViewById(R.id.restart_device);
        alarmFrequencyText = (TextView) findViewById(R.id.alarm_frequency_text);
        alarmPushImageLayoutView = findViewById(R.id.alarm_push_layout);

        // Hidden here; its click handler hands the mark straight to the next screen instead of
        // storing state in the view model.
        cloudStorageLayout.setVisibility(View.GONE);

        // Sub-screen rows all follow this pattern: copy the current config and mark into
        // deviceConfigViewModel, then start the screen.
        linkageConfigurationLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 设备联动设置
                deviceConfigViewModel.setDeviceConfig(deviceConfig);
                deviceConfigViewModel.setDeviceMark(deviceMark);
                DeviceLinkageConfigurationActivity.start(IPCDeviceConfigurationActivity.this);
            }
        });

        privacyMaskLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 隐私遮蔽
                deviceConfigViewModel.setDeviceConfig(deviceConfig);
                deviceConfigViewModel.setDeviceMark(deviceMark);
                PrivateMaskActivity.start(IPCDeviceConfigurationActivity.this);
            }
        });

        smartAlarmLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 智能告警
                deviceConfigViewModel.setDeviceConfig(deviceConfig);
                deviceConfigViewModel.setDeviceMark(deviceMark);
                DeviceSmartAlarmActivity.start(IPCDeviceConfigurationActivity.this);
            }
        });
        cloudStorageLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 云储存
                CloudDeviceActivity.start(IPCDeviceConfigurationActivity.this, deviceMark);
            }
        });

        videoSettingsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 视频设置
                deviceConfigViewModel.setDeviceConfig(deviceConfig);
                deviceConfigViewModel.setDeviceMark(deviceMark);
                DeviceVideoSettingActivity.start(IPCDeviceConfigurationActivity.this);
            }
        });

        audioSettingsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 音频设置
                deviceConfigViewModel.setDeviceConfig(deviceConfig);
                deviceConfigViewModel.setDeviceMark(deviceMark);
                DeviceAudioSettingActivity.start(IPCDeviceConfigurationActivity.this);
            }
        });

        timeSettingLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 时间设置
                deviceConfigViewModel.setDeviceConfig(deviceConfig);
                deviceConfigViewModel.setDeviceMark(deviceMark);
                DeviceTimeSettingActivity.start(IPCDeviceConfigurationActivity.this);
            }
        });

        osdSettingsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // OSD设置
                deviceConfigViewModel.setDeviceConfig(deviceConfig);
                deviceConfigViewModel.setDeviceMark(deviceMark);
                DeviceOSDSettingActivity.start(IPCDeviceConfigurationActivity.this);
            }
        });
        imageSettingsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 图像设置
                deviceConfigViewModel.setDeviceConfig(deviceConfig);
                deviceConfigViewModel.setDeviceMark(deviceMark);
                DeviceImageSettingActivity.start(IPCDeviceConfigurationActivity.this);
            }
        });
        alarmLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 通用告警
                deviceConfigViewModel.setDeviceConfig(deviceConfig);
                deviceConfigViewModel.setDeviceMark(deviceMark);
                DeviceGeneralAlarmActivity.start(IPCDeviceConfigurationActivity.this);
            }
        });
        localStorageLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 本地储存
                deviceConfigViewModel.setDeviceConfig(deviceConfig);
                deviceConfigViewModel.setDeviceMark(deviceMark);
                IPCDeviceLocalStorageActivity.start(IPCDeviceConfigurationActivity.this);
            }
        });
        resetLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 重置
                if (factoryResetWarningDialogFragment == null) {
                    // The confirm listener reads the deviceConfig field when pressed, so it uses
                    // whatever config is loaded at that moment, not at dialog creation.
                    factoryResetWarningDialogFragment = new WarningDialogFragment("", getString(R.string.device_reset_tips));
                    factoryResetWarningDialogFragment.setWarningDialogListener(new WarningDialogFragment.WarningDialogListener() {
                        @Override
                        public void onWarningDialogSure() {
                            factoryResetWarningDialogFragment.dismiss();
                            // Confirming before any config is loaded only closes the dialog.
                            if (deviceConfig == null) {
                                return;
                            }
                            showLoading();
                            // The flag must be set before the request so the setting-result
                            // observer accepts the reply; the code sent is the same one
                            // showContent uses to enable the reset row.
                            isWaitSettingBack = true;
                            deviceConfig.setting(1073741839, "");
                        }
                    });
                }
                factoryResetWarningDialogFragment.show(getSupportFragmentManager(), "factory_reset");
            }
        });
        restartDevice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 重启
                if (rebootWarningDialogFragment == null) {
                    rebootWarningDialogFragment = new WarningDialogFragment("", getString(R.string.sure_reboot));
                    rebootWarningDialogFragment.setWarningDialogListener(new WarningDialogFragment.WarningDialogListener() {
                        @Override
                        public void onWarningDialogSure() {
                            rebootWarningDialogFragment.dismiss();
                            if (deviceConfig == null) {
                                return;
                            }
                            showLoading();
                            isWaitSettingBack = true;
                            // Same sequence as reset, using the code that showContent checks for
                            // the restart row.
                            deviceConfig.setting(1073741840, "");
                        }
                    });
                }
                rebootWarningDialogFragment.show(getSupportFragmentManager(), "reboot");
            }
        });

        // This fires both for user toggles and for setChecked in showContent; when showContent
        // sets the switch to the stored value, isOpen equals pushImageStatus and nothing is sent.
        alarmPushMap.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isOpen) {
                // Sending needs the value 4 bit of this code's capability, while showContent
                // enables the switch on the value 2 bit, so a switch can be enabled yet send
                // nothing.
                if (deviceConfig != null && isCanSetting(deviceConfig.isEnable(1073741835))) {
                    if (isOpen != pushImageStatus()) {
                        showLoading();
                        isWaitSettingBack = true;
                        // Writes "1" or "0", the same strings pushImageStatus compares against.
                        deviceConfig.setting(1073741835, isOpen ? "1" : "0");
                    }
                }
            }
        });
        alarmFrequencyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog only opens when the alarm rate code carries the value 4 (settable)
                // bit.
                if (deviceConfig != null && isCanSetting(deviceConfig.isEnable(1073741836))) {
                    if (alarmRateOptionsDialogFragment == null) {
                        alarmRateOptionsDialogFragment = new ListOptionsDialogFragment();
                        // The chosen option's index, not its value, is sent as the new rate
                        // setting, converted to a decimal string.
                        alarmRateOptionsDialogFragment.setListener(new ListOptionsDialogFragment.OptionsListener() {
                            @Override
                            public void onOption(int optionIndex, int optionValue) {
                                showLoading();
                                isWaitSettingBack = true;
                                deviceConfig.setting(1073741836, String.valueOf(optionIndex));
                            }
                        });
                    }
                    // Querying this code with "1" yields text parsed as a JSON array of rates;
                    // querying it with "" below yields the current rate.
                    String rateContent = deviceConfig.queryAttr(1073741836, "1");
                    List<Integer> rateList = new ArrayList<>();
                    if (!TextUtils.isEmpty(rateContent)) {
                        // A leading 0 in the rate array is skipped
                        try {
                            // For "[0,5,10]" the list becomes [5,10]; for "[5,0]" it stays [5,0]
                            // because only index 0 is checked. optInt gives 0 for non-numeric
                            // entries, and malformed JSON throws in the constructor, leaving the
                            // list empty.
                            JSONArray jsonArray = new JSONArray(rateContent);
                            int length = jsonArray.length();
                            for (int index = 0; index < length; index++) {
                                int rateValue = jsonArray.optInt(index);
                                if (index == 0 && rateValue == 0) {
                                    continue;
                                }
                                rateList.add(rateValue);
                            }
                        } catch (Exception e) {

                        }
                    }
                    String currentRateValue = deviceConfig.queryAttr(1073741836, "");
                    // Empty or non-numeric text makes parseInt throw, so currentRate stays 0; "10"
                    // gives 10.
                    int currentRate = 0;
                    try {
                        currentRate = Integer.parseInt(currentRateValue);
                    } catch (Exception e) {

                    }
                    // List and current value are pushed on every tap, so the reused dialog
                    // reflects the latest parsed config.
                    alarmRateOptionsDialogFragment.setOptionsList(rateList, currentRate);
                    alarmRateOptionsDialogFragment.show(getSupportFragmentManager(), "sw_alarm_rate");
                }
            }
        });

    }
    /**
     * Redraws from deviceConfig: each row is enabled when its capability code has the value 2 bit,
     * codes 1073741826 to 1073741840 mapping one per row in order, with the push image code
     * driving both its layout and switch. Does nothing while no config is loaded.
     */
    private void showContent() {
        if (deviceConfig == null) {
            return;
        }
        timeSettingLayout.setEnabled(isCanShow(deviceConfig.isEnable(1073741826)));
        osdSettingsLayout.setEnabled(isCanShow(deviceConfig.isEnable(1073741827)));
        videoSettingsLayout.setEnabled(isCanShow(deviceConfig.isEnable(1073741828)));
        audioSettingsLayout.setEnabled(isCanShow(deviceConfig.isEnable(1073741829)));
        imageSettingsLayout.setEnabled(isCanShow(deviceConfig.isEnable(1073741830)));
        alarmLayout.setEnabled(isCanShow(deviceConfig.isEnable(1073741831)));
        smartAlarmLayout.setEnabled(isCanShow(deviceConfig.isEnable(1073741832)));
        privacyMaskLayout.setEnabled(isCanShow(deviceConfig.isEnable(1073741833)));
        linkageConfigurationLayout.setEnabled(isCanShow(deviceConfig.isEnable(1073741834)));
        alarmPushImageLayoutView.setEnabled(isCanShow(deviceConfig.isEnable(1073741835)));
        alarmPushMap.setEnabled(isCanShow(deviceConfig.isEnable(1073741835)));
        alarmFrequencyLayout.setEnabled(isCanShow(deviceConfig.isEnable(1073741836)));
        localStorageLayout.setEnabled(isCanShow(deviceConfig.isEnable(1073741837)));
        cloudStorageLayout.setEnabled(isCanShow(deviceConfig.isEnable(1073741838)));
        resetLayout.setEnabled(isCanShow(deviceConfig.isEnable(1073741839)));
        restartDevice.setEnabled(isCanShow(deviceConfig.isEnable(1073741840)));
        // Runs after the enabled states; the check listener ignores this call because the value
        // equals the stored one.
        alarmPushMap.setChecked(pushImageStatus());
        // Shows the raw stored rate followed by "min", so "10" becomes "10min" and an empty value
        // shows just "min".
        alarmFrequencyText.setText(deviceConfig.queryAttr(1073741836, "") + "min");
    }

    /**
     * True only when the stored push attribute is exactly "1"; a null config or any other value
     * gives false.
     */
    private boolean pushImageStatus() {
        if (deviceConfig == null) {
            return false;
        }
        return TextUtils.equals("1", deviceConfig.queryAttr(1073741835, ""));
    }

    private void initViewModel() {
        // Both view models come from the same factory instance, scoped to this activity.
        deviceListViewModel = ViewModelProviders.of(this, CustomViewModelFactory.getInstance()).get(DeviceListViewModel.class);
        deviceConfigViewModel = ViewModelProviders.of(this, CustomViewModelFactory.getInstance()).get(DeviceConfigViewModel.class);

        // 获取设备列表，仅获取该设备配置信息
        deviceListViewModel.getBtvDeviceListLiveData().observe(this, new Observer<List<DeviceItem>>() {
            @Override
            public void onChanged(List<DeviceItem> deviceItems) {
                // A null list is ignored, and once a config is held the list is not searched
                // again. Search covers top-level items and their direct children only; the first
                // match wins, and isFind carries a child match out to stop the outer loop.
                if (deviceItems == null) {
                    return;
                }
                if (deviceConfig == null) {
                    for (DeviceItem deviceItem : deviceItems) {
                        if (TextUtils.equals(deviceMark, deviceItem.deviceTagMark())) {
                            deviceConfig = deviceItem.getDeviceConfig();
                            break;
                        }
                        if (deviceItem.getChildList() != null) {
                            boolean isFind = false;
                            for (DeviceItem childDeviceItem : deviceItem.getChildList()) {
                                if (TextUtils.equals(deviceMark, childDeviceItem.deviceTagMark())) {
                                    isFind = true;
                                    deviceConfig = childDeviceItem.getDeviceConfig();
                                    break;
                                }
                            }
                            if (isFind) {
                                break;
                            }
                        }
                    }
                    // Clears this list's bit; if the other list also lacked the device,
                    // updateStatus requests both lists again.
                    if (deviceConfig == null) {
                        updateStatus(DEVICE_LOAD_BTV_BIND_DEVICE);
                    } else {
                        showContent();
                        // When the value 2 bit of code 1073741825 is unset, the config is fetched;
                        // the config-info observer then parses the reply and redraws. Otherwise
                        // the cached data is already usable and loading is hidden.
                        if (!isCanShow(deviceConfig.isEnable(1073741825))) {
                            showLoading();
                            deviceConfig.refresh();
                            deviceConfig.refresh("/api/system/system-time");
                        } else {
                            dismissLoading();
                        }
                    }
                }
            }
        });
        deviceListViewModel.getIotDeviceListLiveData().observe(this, new Observer<List<DeviceItem>>() {
            @Override
            public void onChanged(List<DeviceItem> deviceItems) {
                // Mirrors the list observer above for the second list, clearing its own bit on a
                // miss and issuing only the plain refresh.
                if (deviceItems == null) {
                    return;
                }
                if (deviceConfig == null) {
                    for (DeviceItem deviceItem : deviceItems) {
                        if (TextUtils.equals(deviceMark, deviceItem.deviceTagMark())) {
                            deviceConfig = deviceItem.getDeviceConfig();
                            break;
                        }
                        if (deviceItem.getChildList() != null) {
                            boolean isFind = false;
                            for (DeviceItem childDeviceItem : deviceItem.getChildList()) {
                                if (TextUtils.equals(deviceMark, childDeviceItem.deviceTagMark())) {
                                    isFind = true;
                                    deviceConfig = childDeviceItem.getDeviceConfig();
                                    break;
                                }
                            }
                            if (isFind) {
                                break;
                            }
                        }
                    }
                    if (deviceConfig == null) {
                        updateStatus(DEVICE_LOAD_IOT_BIND_DEVICE);
                    } else {
                        showContent();
                        if (!isCanShow(deviceConfig.isEnable(1073741825))) {
                            showLoading();
                            deviceConfig.refresh();
                        } else {
                            dismissLoading();
                        }
                    }
                }
            }
        });

        deviceConfigViewModel.getConfigInfoLiveData().observe(this, new Observer<String>() {
            @Override
            public void onChanged(String jsonData) {
                // Loading is hidden on every delivery, but parsing and redrawing happen only for
                // non-empty JSON; with no config loaded the data is not stored, only redrawn from
                // nothing.
                dismissLoading();
                if (!TextUtils.isEmpty(jsonData)) {
                    if (deviceConfig != null) {
                        deviceConfig.parse(jsonData);
                    }
                    showContent();
                }
            }
        });

        deviceConfigViewModel.getConfigSettingLiveData().observe(this, new Observer<Integer>() {
            @Override
            public void onChanged(Integer settingItemCode) {
                // Per the code checks, the value 1 bit marks success and the value 4 bit asks for
                // a fresh read. Code 5 triggers a refresh, code 1 just hides loading, and code 4
                // counts as failure with no refresh.
                dismissLoading();
                if (settingItemCode != null && isWaitSettingBack) {
                    isWaitSettingBack = false;
                    if ((settingItemCode & 1) > 0) {// 设置成功
                        if (deviceConfig != null && ((settingItemCode & 4) > 0)) {
                            showLoading();
                            deviceConfig.refresh();
                        } else {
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
            public void onChanged(Boolean isSuccess) {
                // Any reboot result ends the wait and hides loading, even a false one.
                dismissLoading();
                isWaitSettingBack = false;
                if (isSuccess != null && isSuccess) {
                    showMessage(R.string.device_restart_tips);
                    // LiveData hands its last value to new observers, so resetting it to false
                    // keeps the restart message from showing again when the screen is observed
                    // anew.
                    deviceConfigViewModel.getDeviceRebootLiveData().setValue(false);
                }
            }
        });

    }

    // Init
    private int status = DEVICE_LOAD_IOT_BIND_DEVICE | DEVICE_LOAD_BTV_BIND_DEVICE;

    /**
     * Clears the given bit; clearing the same bit twice changes nothing. Example: status 6 becomes
     * 4 when the first list misses, then 0 when the second misses, which re-arms both bits to 6
     * and requests groups and all devices, whose lists return through the observers above.
     */
    private void updateStatus(int updateCode) {
        status &= ~updateCode;
        if ((status & DEVICE_LOAD_IOT_BIND_DEVICE) == 0
                && (status & DEVICE_LOAD_BTV_BIND_DEVICE) == 0) {
            status = DEVICE_LOAD_IOT_BIND_DEVICE | DEVICE_LOAD_BTV_BIND_DEVICE;
            showLoading();
            deviceListViewModel.getGroup();
            deviceListViewModel.getAllDevice();
        }
    }

    // Status
    private boolean isCanSetting(int status) {
        // Example: a capability value of 6 is both showable and settable; 2 is showable only; 4 is
        // settable but its row stays disabled.
        return (status & 4) != 0;
    }
    /**
     * Bit with value 2; used by showContent for enabled states and by the list observers to decide
     * whether to refresh.
     */
    private boolean isCanShow(int status) {
        return (status & 2) != 0;
    }
}
