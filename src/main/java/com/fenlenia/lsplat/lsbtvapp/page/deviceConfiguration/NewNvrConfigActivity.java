/*
 * Shows and edits the settings of one device, picked by a mark string that start() puts in the
 * intent and onCreate reads back. initView wires the click handlers, and initViewModel watches two
 * device lists until one of them holds an item, or a child item, whose tag mark matches; that
 * item's config is then kept and drawn by showContent. Each edit sets isWaitSettingBack and calls
 * deviceConfig.setting, and the setting-result observer decides whether to refresh. Refreshed
 * config text comes back through the config-info observer, which parses it and redraws the screen.
 */
package com.fenlenia.lsplat.lsbtvapp.page.deviceConfiguration;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.fenlenia.lsplat.live.CustomViewModelFactory;
import com.fenlenia.lsplat.live.device.DeviceConfigViewModel;
import com.fenlenia.lsplat.live.device.DeviceListViewModel;
import com.fenlenia.lsplat.lsbtvapp.HsBaseActivity;
import com.fenlenia.lsplat.lsbtvapp.R;
import com.fenlenia.lsplat.lsbtvapp.dialog.EditValueDialogFragment;
import com.fenlenia.lsplat.lsbtvapp.dialog.ListOptionsDialogFragment;
import com.fenlenia.lsplat.lsbtvapp.dialog.WarningDialogFragment;
import com.fenlenia.lsplat.work.data.DeviceItem;
import com.fenlenia.lsplat.work.data.model.IDeviceConfig;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * （新）NVR设备配置
 */
public class NewNvrConfigActivity  extends HsBaseActivity {
    private ImageView channelImageView, onlineStatusImageView;
    private TextView channelNameTextView, serialNumberTextView, channelNumberTextView, resolutionTextView, alarmFrequencyText;
    private View timeSettingView, localDiskSettingView,rebootView, alarmFrequencyLayout;

    /**
     * Intent extra key shared by start(), which writes it, and onCreate(), which reads it.
     */
    private static final String DEVICE_MARK_KEY = "device_mark";
    /**
     * Compared with each item's deviceTagMark() to find the device; it stays empty when the intent
     * carries no mark.
     */
    private String deviceMark = "";
    /**
     * Both stay null until a list observer finds the device; once deviceConfig is set, both
     * observers return early, so the first match is kept for the life of the screen.
     */
    private DeviceItem deviceItem;
    private IDeviceConfig deviceConfig = null;
    /**
     * Set to true just before each setting() call; the setting and reboot observers clear it, so a
     * setting result that arrives while this is false only dismisses the loading view.
     */
    private boolean isWaitSettingBack = false;
    /**
     * Created on the first click and reused afterwards, so its listener and hint are set only
     * once.
     */
    private EditValueDialogFragment channelNameEditValueDialogFragment;
    private ListOptionsDialogFragment listOptionsDialogFragment, alarmRateOptionsDialogFragment;
    private DeviceConfigViewModel deviceConfigViewModel;
    private DeviceListViewModel deviceListViewModel;
    private WarningDialogFragment rebootWarningDialogFragment;
    /**
     * 尚未返回结果的设备列表标记位
     * <br> - 2: BTV 绑定设备
     * <br> - 4: IOT 绑定设备
     */
    private int deviceStatus = 6;

    /**
     * Entry point for other screens; the mark passed here is the only key used to locate the
     * device.
     */
    public static void start(Context context, String deviceMark) {
        Intent intent = new Intent(context, NewNvrConfigActivity.class);
        intent.putExtra(DEVICE_MARK_KEY, deviceMark);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setStatusColor(getColorIntByRes(R.color.homeUserBackground), getColorIntByRes(R.color.progressBlackBackground));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_nvr_config);

        getBaseRootView().setBackgroundResource(R.color.homeUserBackground);
        getCustomTitleView().setTitleContent(R.string.device_settings);
        getCustomTitleView().getRootView().setBackgroundResource(R.color.homeUserBackground);

        Intent intent = getIntent();
        // Without the extra, deviceMark keeps its empty default.
        if (intent.hasExtra(DEVICE_MARK_KEY)) {
            deviceMark = intent.getStringExtra(DEVICE_MARK_KEY);
        }
        // View references and click handlers are set up before the observers start, because the
        // observers call showContent, which writes to these views.
        initView();
        initViewModel();
    }
    private void initView() {
        channelImageView = findViewById(R.id.channel_img);
        onlineStatusImageView = findViewById(R.id.online_status);
        channelNameTextView = findViewById(R.id.channel_name_text);
        serialNumberTextView = findViewById(R.id.dev_no);
        channelNumberTextView = findViewById(R.id.channel_no);
        resolutionTextView = findViewById(R.id.resolution_value);
        timeSettingView = findViewById(R.id.time_setting_layout);
        localDiskSettingView = findViewById(R.id.local_storage_layout);
        rebootView = findViewById(R.id.restart_device);
        alarmFrequencyLayout = findViewById(R.id.alarm_frequency_layout);
        alarmFrequencyText = findViewById(R.id.alarm_frequency_text);

        // 通道信息
        View channelInfoLayout = findViewById(R.id.channel_info_view);
        channelInfoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks are ignored until a device list has supplied the config.
                if (deviceConfig == null) return;

                // The name shown on screen becomes the dialog's default text on every open, while
                // the hint keeps the name from the first open.
                String currentName = channelNameTextView.getText().toString();
                if (channelNameEditValueDialogFragment == null) {
                    channelNameEditValueDialogFragment = new EditValueDialogFragment();
                    channelNameEditValueDialogFragment.setMaxInputLength(31);
                    channelNameEditValueDialogFragment.setLengthByByte(true);
                    channelNameEditValueDialogFragment.setTitle(getString(R.string.device_name));
                    channelNameEditValueDialogFragment.setEditTextHint(currentName);
                    channelNameEditValueDialogFragment.setListener(new EditValueDialogFragment.EditValueListener() {
                        @Override
                        public boolean onEditValue(String str) {
                            // Confirming an unchanged name sends nothing and still returns true.
                            if (!TextUtils.equals(channelNameTextView.getText().toString(), str)) {
                                // The length checked is the larger of the UTF-8 byte count and the
                                // char count; for example "abc" gives 3, while eleven CJK
                                // characters give 33 bytes and are rejected against the limit of
                                // 31.
                                int textLength = str.getBytes(StandardCharsets.UTF_8).length;
                                textLength = Math.max(textLength, str.length());
                                if (textLength <= 31) {
                                    showLoading();
                                    isWaitSettingBack = true;
                                    // 设备名称
                                    deviceConfig.setting(-2147483535, str);
                                } else {
                                    // An over-long name shows an error and returns false instead
                                    // of sending the setting.
                                    showMessage(R.string.rtspInputError);
                                    return false;
                                }
                            }
                            return true;
                        }
                    });
                }
                channelNameEditValueDialogFragment.setDefaultEditName(currentName);
                channelNameEditValueDialogFragment.show(getSupportFragmentManager(), "edit_name");
            }
        });
        // 分辨率
        ViewGroup settingItemLayout = (ViewGroup) resolutionTextView.getParent();
        // The click handler goes on the first child of the resolution text's parent row, not on
        // the text view itself.
        settingItemLayout.getChildAt(0).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (deviceConfig == null) return;
                if (listOptionsDialogFragment == null) {
                    listOptionsDialogFragment = new ListOptionsDialogFragment();
                    listOptionsDialogFragment.setListener(new ListOptionsDialogFragment.OptionsListener() {
                        @Override
                        public void onOption(int index, int value) {
                            showLoading();
                            isWaitSettingBack = true;
                            // The position of the chosen option is sent as a decimal string, not
                            // the option text.
                            deviceConfig.setting(-2147483533, String.valueOf(index));
                        }
                    });
                }
                // The sub-attribute is expected as JSON with a "current" string and an "array" of
                // option strings; if parsing fails, the dialog still opens with whatever list it
                // had before.
                String settingValue = deviceConfig.querySubAttr(-2147483533, "");
                try {
                    JSONObject jsonObject = new JSONObject(settingValue);
                    String currentValue = jsonObject.optString("current");
                    JSONArray jsonArray = jsonObject.optJSONArray("array");
                    List<String> resolutionOptionsList = new ArrayList<>();
                    if (jsonArray != null) {
                        for (int i=0; i<jsonArray.length(); ++i) {
                            resolutionOptionsList.add(jsonArray.optString(i));
                        }
                    }
                    listOptionsDialogFragment.setOptionsList(resolutionOptionsList, currentValue);
                } catch (Exception e){
                    // do nothing
                }
                listOptionsDialogFragment.show(getSupportFragmentManager(), "resolution");
            }
        });
        // 设备时间
        timeSettingView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The current config and mark are put on the view model before the time screen is
                // launched.
                deviceConfigViewModel.setDeviceConfig(deviceConfig);
                deviceConfigViewModel.setDeviceMark(deviceMark);
                NvrTimeActivity.start(NewNvrConfigActivity.this);
            }
        });
        // 本地存储
        localDiskSettingView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The disk screen is handed the config and mark in the same way as the time
                // screen.
                deviceConfigViewModel.setDeviceConfig(deviceConfig);
                deviceConfigViewModel.setDeviceMark(deviceMark);
                NewNvrDiskConfigActivity.start(NewNvrConfigActivity.this);
            }
        });
        // 报警频率
        alarmFrequencyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (deviceConfig == null) return;
                // The dialog opens only when bit 4 of the enable flags is set; showContent uses
                // bit 2 of the same flags to enable the row.
                if (isCanSetting(deviceConfig.isEnable(1073741836))) {
                    if (alarmRateOptionsDialogFragment == null) {
                        alarmRateOptionsDialogFragment = new ListOptionsDialogFragment();
                        alarmRateOptionsDialogFragment.setListener(new ListOptionsDialogFragment.OptionsListener() {
                            @Override
                            public void onOption(int index, int value) {
                                showLoading();
                                isWaitSettingBack = true;
                                // As with resolution, the option's index is sent, not its number
                                // of minutes.
                                deviceConfig.setting(1073741836, String.valueOf(index));
                            }

                        });
                    }

                    // The "1" query returns a JSON array of rates, in which 0 is shown with the
                    // close label; for example [0,5,10] becomes close, "5", "10". A parse failure
                    // leaves the list empty.
                    String arrayValues = deviceConfig.queryAttr(1073741836, "1");
                    List<String> data = new ArrayList<>();
                    if (!TextUtils.isEmpty(arrayValues)) {
                        try {
                            JSONArray jsonArray = new JSONArray(arrayValues);
                            for (int i=0; i<jsonArray.length(); ++i) {
                                int val = jsonArray.optInt(i);
                                if (val == 0) {
                                    data.add(getString(R.string.close));
                                } else {
                                    data.add(String.valueOf(val));
                                }
                            }
                        } catch (Exception e) {
                            // do nothing
                        }
                    }

                    // The "" query gives the current rate, which is also what showContent
                    // displays.
                    String value = deviceConfig.queryAttr(1073741836, "");
                    alarmRateOptionsDialogFragment.setOptionsList(data, value);

                    alarmRateOptionsDialogFragment.show(getSupportFragmentManager(), "sw_alarm_rate");
                }
            }
        });
        // 重启按钮
        rebootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (rebootWarningDialogFragment == null) {
                    // Built once with an empty title and reused for later reboot prompts.
                    rebootWarningDialogFragment = new WarningDialogFragment("", getString(R.string.sure_reboot));
                    rebootWarningDialogFragment.setWarningDialogListener(new WarningDialogFragment.WarningDialogListener() {
                        @Override
                        public void onWarningDialogSure() {
                            rebootWarningDialogFragment.dismiss();
                            // The dialog is dismissed even when no config is present; in that case
                            // no reboot command is sent.
                            if (deviceConfig == null) return;
                            showLoading();
                            isWaitSettingBack = true;
                            // The reboot is sent as a setting with an empty value, and its outcome
                            // is handled by the reboot observer.
                            deviceConfig.setting(1073741840, "");
                        }
                    });
                }
                rebootWarningDialogFragment.show(getSupportFragmentManager(), "reboot");
            }
        });
    }

    /**
     * 显示内容
     */
    private void showContent() {
        // Device attribute 3 equal to "1" selects image level 2; any other value, null included,
        // selects level 1.
        if (deviceItem != null) {
            String serialNumber = deviceItem.getSerialNumber();
            serialNumberTextView.setText(getString(R.string.serial_number) + ": " + serialNumber);
            String onlineValue = deviceItem.queryDeviceAttr(3);
            boolean isOnline = TextUtils.equals(onlineValue, "1");
            int onlineResId = isOnline ? 2 : 1;
            onlineStatusImageView.setImageLevel(onlineResId);
        }
        // Serial number and online state come from the item, while everything below needs the
        // config, so without a config only those two are drawn.
        if (deviceConfig == null) return;

        int canSet = deviceConfig.isEnable(1073741836);
        // The row is enabled by bit 2 of the flags, but clicking it also needs bit 4.
        alarmFrequencyLayout.setEnabled(isCanShow(canSet));
        String value = deviceConfig.queryAttr(1073741836, "");
        // "0" shows the close label; any other value gets "min" appended, so "5" shows as "5min".
        if (TextUtils.equals("0", value)) {
            alarmFrequencyText.setText(R.string.close);
        } else {
            alarmFrequencyText.setText(value + "min");
        }

        // This sub-attribute is JSON carrying "name" and "devType"; the type is written into the
        // channel number text view.
        String settingValue = deviceConfig.querySubAttr(-2147483535, "");
        try {
            JSONObject object = new JSONObject(settingValue);
            String name = object.optString("name");
            channelNameTextView.setText(name);

            String type = object.optString("devType");
            channelNumberTextView.setText(getString(R.string.device_type) + ": " + type);
        } catch (Exception e) {
            // do nothing
        }

        // If parsing fails, the resolution text keeps its previous value.
        settingValue = deviceConfig.querySubAttr(-2147483533, "");
        try {
            JSONObject jsonObject = new JSONObject(settingValue);
            String currentValue = jsonObject.optString("current");
            resolutionTextView.setText(currentValue);
        } catch (Exception e){
            // do nothing
        }
    }

    /**
     * 初始化并观测 ViewModel
     */
    private void initViewModel() {
        // Both view models come from the same factory and are scoped to this activity.
        deviceListViewModel = ViewModelProviders.of(this, CustomViewModelFactory.getInstance()).get(DeviceListViewModel.class);
        deviceConfigViewModel = ViewModelProviders.of(this, CustomViewModelFactory.getInstance()).get(DeviceConfigViewModel.class);
        // 设备列表
        deviceListViewModel.getBtvDeviceListLiveData().observe(this, new Observer<List<DeviceItem>>() {
            @Override
            public void onChanged(List<DeviceItem> deviceItemList) {
                // Null lists are ignored, as are all updates after the device has been found.
                if (deviceItemList == null || deviceConfig != null) return;
                // The search checks each top-level item first and then its children before moving
                // on to the next item; the first match stops both loops.
                for (DeviceItem item : deviceItemList) {
                    if (TextUtils.equals(deviceMark, item.deviceTagMark())) {
                        deviceItem = item;
                        deviceConfig = item.getDeviceConfig();
                        break;
                    }
                    if (item.getChildList() != null) {
                        boolean isFind = false;
                        for (DeviceItem childItem : item.getChildList()) {
                            if (TextUtils.equals(deviceMark, childItem.deviceTagMark())) {
                                isFind = true;
                                deviceItem = childItem;
                                deviceConfig = childItem.getDeviceConfig();
                                break;
                            }
                        }
                        if (isFind) {
                            break;
                        }
                    }
                }
                if (deviceConfig != null) {
                    showContent();
                    // When bit 2 of the flags for attribute 1073741825 is clear, the config is
                    // refreshed in full and from three API paths while the loading view stays up;
                    // otherwise the loading view is dismissed.
                    if (!isCanShow(deviceConfig.isEnable(1073741825))) {
                        // 需要更新一下数据
                        showLoading();
                        deviceConfig.refresh();
                        deviceConfig.refresh("/api/system/general");
                        deviceConfig.refresh("/api/system/display");
                        deviceConfig.refresh("/api/network/p2p");
                    } else {
                        dismissLoading();
                    }
                } else {
                    // Clears this list's bit in deviceStatus; only when both lists have reported a
                    // miss does updateStatus reload them.
                    updateStatus(2);
                }
            }
        });
        // 设备列表
        deviceListViewModel.getIotDeviceListLiveData().observe(this, new Observer<List<DeviceItem>>() {
            @Override
            public void onChanged(List<DeviceItem> deviceItemList) {
                // Same search as for the BTV list; whichever list matches first supplies the
                // config.
                if (deviceItemList == null || deviceConfig != null) return;
                for (DeviceItem item : deviceItemList) {
                    if (TextUtils.equals(deviceMark, item.deviceTagMark())) {
                        deviceItem = item;
                        deviceConfig = item.getDeviceConfig();
                        break;
                    }
                    if (item.getChildList() != null) {
                        boolean isFind = false;
                        for (DeviceItem childItem : item.getChildList()) {
                            if (TextUtils.equals(deviceMark, childItem.deviceTagMark())) {
                                isFind = true;
                                deviceItem = childItem;
                                deviceConfig = childItem.getDeviceConfig();
                                break;
                            }
                        }
                        if (isFind) {
                            break;
                        }
                    }
                }
                if (deviceConfig != null) {
                    showContent();
                    if (!isCanShow(deviceConfig.isEnable(1073741825))) {
                        // 需要更新一下数据
                        showLoading();
                        deviceConfig.refresh();
                        deviceConfig.refresh("/api/system/general");
                        deviceConfig.refresh("/api/system/display");
                        deviceConfig.refresh("/api/network/p2p");
                    } else {
                        dismissLoading();
                    }
                } else {
                    // Reports a miss with bit 4, the counterpart of bit 2 used by the BTV list.
                    updateStatus(4);
                }
            }
        });
        // 设备信息
        deviceConfigViewModel.getConfigInfoLiveData().observe(this, new Observer<String>() {
            @Override
            public void onChanged(String configInfoStr) {
                // Every config update dismisses loading; non-empty text is parsed into the config
                // and redrawn only once a config exists.
                dismissLoading();
                if (!TextUtils.isEmpty(configInfoStr)) {
                    if (deviceConfig != null) {
                        deviceConfig.parse(configInfoStr);
                        showContent();
                    }
                }
            }
        });
        // 设置结果返回
        deviceConfigViewModel.getConfigSettingLiveData().observe(this, new Observer<Integer>() {
            @Override
            public void onChanged(Integer result) {
                dismissLoading();
                // Only results requested by this screen are handled. Bit 1 means success and bit 4
                // asks for a refresh: for example, 5 triggers a refresh, while 1 or 4 only dismiss
                // the loading view.
                if (result != null && isWaitSettingBack) {
                    isWaitSettingBack = false;
                    if ((result & 1) > 0) {
                        if (deviceConfig != null && (result & 4) > 0) {
                            // 需要更新一下数据
                            showLoading();
                            deviceConfig.refresh();
                            deviceConfig.refresh("/api/system/general");
                            deviceConfig.refresh("/api/system/display");
                        } else {
                            dismissLoading();
                        }
                    } else {
                        dismissLoading();
                    }
                }
            }
        });
        // 重启
        deviceConfigViewModel.getDeviceRebootLiveData().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean isSuccess) {
                dismissLoading();
                // Any reboot result ends the wait; a success shows the tip and then resets the
                // value to false, so later deliveries of the same LiveData do not show it again.
                isWaitSettingBack = false;
                if (isSuccess != null && isSuccess) {
                    showMessage(R.string.device_restart_tips);
                    deviceConfigViewModel.getDeviceRebootLiveData().setValue(false);
                }
            }
        });
    }

    private void updateStatus(int value) {
        // Starting from 6, a BTV miss leaves 4 and an IOT miss then leaves 0, which restores 6 and
        // reloads the group and device lists. A repeated miss from the same list changes nothing.
        deviceStatus = deviceStatus & (~value);
        // 两个列表都未找到设备时重新加载
        if ((deviceStatus & 2) == 0 && (deviceStatus & 4) == 0) {
            deviceStatus = 6;
            showLoading();
            deviceListViewModel.getGroup();
            deviceListViewModel.getAllDevice();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The config's cache is cleared when the screen is destroyed, and only if a device was
        // found.
        if (deviceConfig != null) {
            deviceConfig.clearCache();
        }
    }

    // tool
    private boolean isCanSetting(int canSettingValue) {
        // Bit 4 of the enable flags allows a value to be changed.
        return (canSettingValue & 4) != 0;
    }
    private boolean isCanShow(int canSettingValue) {
        // Bit 2 of the enable flags allows a value to be shown or enabled, and on attribute
        // 1073741825 it decides whether a refresh is skipped.
        return (canSettingValue & 2) != 0;
    }
}
