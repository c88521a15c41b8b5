/*
 * Shows the settings screen for one device channel, identified by a mark string passed through the
 * intent. Both device-list LiveData streams are searched, top-level items first and then their
 * children, for the first item whose tag mark equals that mark. That item's config decides which
 * setting rows are enabled, and it is refreshed when one of its flags is clear. Row taps either
 * hand the config and mark to deviceConfigViewModel and open a sub-screen, or send a setting
 * through the config and wait for the view model's result. A two-bit status mask reloads the
 * device lists once both streams have been searched without a match.
 */
package com.fenlenia.lsplat.lsbtvapp.page.deviceConfiguration;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Switch;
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

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class NVRChannelDeviceConfigurationActivity extends HsBaseActivity {
    /**
     * Bit flags within status; each is cleared when its device list arrives without a matching
     * item.
     */
    private static final int DEVICE_LOAD_BTV_BIND_DEVICE=2;
    private static final int DEVICE_LOAD_IOT_BIND_DEVICE=4;
    /**
     * Stays empty when the intent has no device_mark extra, so only an item whose tag mark is also
     * empty can match.
     */
    private String deviceMark="";
    /**
     * Set once by whichever list observer finds the item first; while it is non-null, both list
     * observers ignore further emissions.
     */
    private IDeviceConfig deviceConfig = null;
    private DeviceItem deviceItem;
    private static final String DEVICE_MARK_KEY="device_mark";
    private DeviceListViewModel deviceListViewModel;
    private DeviceConfigViewModel deviceConfigViewModel;
    private View channelSettingLayout;
    private View channelNameSettingLayout,timeSettingLayout,osdSettingsLayout,videoSettingsLayout, audioSettingsLayout, imageSettingsLayout;
    private View alarmLayout,smartAlarmLayout,privacyMaskLayout,linkageConfigurationLayout,alarmFrequencyLayout;
    private View localStorageLayout,cloudStorageLayout,resetLayout;
    private Switch alarmPushMap;
    private View alarmPushLayout;
    private TextView restartDevice;
    private TextView alarmFrequencyText;
    private TextView channelNumTextView;
    private TextView channelNameTextView;
    private EditValueDialogFragment channelNameDialogFragment;
    /**
     * True only between sending a setting (reset, reboot or alarm frequency) and receiving its
     * result, so the setting-result observer reacts only to requests made from this screen.
     */
    private boolean isWaitSettingBack = false;
    private WarningDialogFragment factoryResetWarningDialogFragment, rebootWarningDialogFragment;
    private ListOptionsDialogFragment alarmRateOptionsDialogFragment;
    /**
     * Starts with both bits set (2|4 = 6); see updateStatus for how it counts down and resets.
     */
    private int status=DEVICE_LOAD_BTV_BIND_DEVICE|DEVICE_LOAD_IOT_BIND_DEVICE;
    /**
     * Launches this screen for the device whose tag mark equals deviceMark.
     */
    public static void start(Context context,String deviceMark){
        Intent intent=new Intent(context,NVRChannelDeviceConfigurationActivity.class);
        intent.putExtra(DEVICE_MARK_KEY,deviceMark);
        context.startActivity(intent);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setStatusColor(getColorIntByRes(R.color.homeUserBackground),getColorIntByRes(R.color.progressBlackBackground));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nvr_channel_device_configuration);
        getBaseRootView().setBackgroundResource(R.color.homeUserBackground);
        getCustomTitleView().setTitleContent(R.string.device_settings);
        getCustomTitleView().getRootView().setBackgroundResource(R.color.homeUserBackground);
        Intent intent=getIntent();
        if(intent.hasExtra(DEVICE_MARK_KEY)){
            deviceMark=intent.getStringExtra(DEVICE_MARK_KEY);
        }

        initView();

        // Hidden right after initView, which must run first because it assigns cloudStorageLayout;
        // showContent later toggles only its enabled state, not its visibility.
        cloudStorageLayout.setVisibility(View.GONE);

        // Observers are registered after the views exist because their callbacks call showContent,
        // which writes to those views.
        initViewModel();
    }
    /**
     * Fills the channel number and name from the matched item, then returns early until a config
     * exists. The frequency label appends "min" to the raw attribute text, so "5" becomes "5min".
     */
    private void showContent(){
        if(deviceItem!=null){
            channelNumTextView.setText(deviceItem.queryDeviceAttr(1));
            channelNameTextView.setText(deviceItem.deviceName());
        }
        if(deviceConfig==null){
            return;
        }
        // Each row has its own config key, and a row stays tappable only if isCanShow accepts that
        // key's flags: isEnable returning 6 enables it, while 4 disables it.
        timeSettingLayout.setEnabled(isCanShow(deviceConfig.isEnable(1073741826)));
        osdSettingsLayout.setEnabled(isCanShow(deviceConfig.isEnable(1073741827)));
        videoSettingsLayout.setEnabled(isCanShow(deviceConfig.isEnable(1073741828)));
        audioSettingsLayout.setEnabled(isCanShow(deviceConfig.isEnable(1073741829)));
        imageSettingsLayout.setEnabled(isCanShow(deviceConfig.isEnable(1073741830)));
        alarmLayout.setEnabled(isCanShow(deviceConfig.isEnable(1073741831)));
        smartAlarmLayout.setEnabled(isCanShow(deviceConfig.isEnable(1073741832)));
        privacyMaskLayout.setEnabled(isCanShow(deviceConfig.isEnable(1073741833)));
        linkageConfigurationLayout.setEnabled(isCanShow(deviceConfig.isEnable(1073741834)));
        alarmFrequencyLayout.setEnabled(isCanShow(deviceConfig.isEnable(1073741836)));
        localStorageLayout.setEnabled(isCanShow(deviceConfig.isEnable(1073741837)));
        cloudStorageLayout.setEnabled(isCanShow(deviceConfig.isEnable(1073741838)));
        resetLayout.setEnabled(isCanShow(deviceConfig.isEnable(1073741839)));
        restartDevice.setEnabled(isCanShow(deviceConfig.isEnable(1073741840)));
        // The push switch is reset to unchecked and disabled on every redraw, whatever the config
        // holds.
        alarmPushMap.setChecked(false);
        alarmPushMap.setEnabled(false);
        alarmPushLayout.setEnabled(false);
        alarmFrequencyText.setText(deviceConfig.queryAttr(1073741836,"")+"min");
    }
    /**
     * Looks up every row and text view, then wires the taps. The lambdas read
     * deviceConfigViewModel, which is assigned later in initViewModel, and read deviceConfig at
     * tap time, so they see whatever config has been loaded by then.
     */
    private void initView(){
        channelSettingLayout=findViewById(R.id.channel_setting);
        channelNameSettingLayout=findViewById(R.id.channel_name_setting);
        timeSettingLayout=findViewById(R.id.time_setting);
        osdSettingsLayout=findViewById(R.id.osd_setting);
        videoSettingsLayout=findViewById(R.id.video_setting);
        audioSettingsLayout=findViewById(R.id.audio_setting);
        imageSettingsLayout=findViewById(R.id.image_setting);
        alarmLayout=findViewById(R.id.general_alarm);
        smartAlarmLayout=findViewById(R.id.smart_alarm);
        privacyMaskLayout=findViewById(R.id.privacy_mask);
        linkageConfigurationLayout=findViewById(R.id.linkage_configuration);
        alarmFrequencyLayout=findViewById(R.id.alarm_frequency);
        alarmPushLayout=findViewById(R.id.alarm_push_layout);
        localStorageLayout=findViewById(R.id.local_storage);
        cloudStorageLayout=findViewById(R.id.cloud_storage);
        resetLayout=findViewById(R.id.reset);
        alarmPushMap=findViewById(R.id.alarm_push_map);
        restartDevice=findViewById(R.id.restart_device);
        alarmFrequencyText=findViewById(R.id.alarm_frequency_text);
        channelNumTextView = findViewById(R.id.channel_num);
        channelNameTextView = findViewById(R.id.channel_name);

        // Sub-screens receive the config and mark through deviceConfigViewModel rather than intent
        // extras, so both are set before each start call.
        audioSettingsLayout.setOnClickListener(v->{
            deviceConfigViewModel.setDeviceConfig(deviceConfig);
            deviceConfigViewModel.setDeviceMark(deviceMark);
            DeviceAudioSettingActivity.start(NVRChannelDeviceConfigurationActivity.this);
        });
        imageSettingsLayout.setOnClickListener(v -> {
            deviceConfigViewModel.setDeviceConfig(deviceConfig);
            deviceConfigViewModel.setDeviceMark(deviceMark);
            DeviceImageSettingActivity.start(NVRChannelDeviceConfigurationActivity.this);
        });
        // Cloud storage is the only row that passes the mark directly in its start call.
        cloudStorageLayout.setOnClickListener(v -> {
            CloudDeviceActivity.start(NVRChannelDeviceConfigurationActivity.this, deviceMark);
        });
        videoSettingsLayout.setOnClickListener(v -> {
            deviceConfigViewModel.setDeviceConfig(deviceConfig);
            deviceConfigViewModel.setDeviceMark(deviceMark);
            DeviceVideoSettingActivity.start(NVRChannelDeviceConfigurationActivity.this);
        });
        alarmLayout.setOnClickListener(v -> {
            deviceConfigViewModel.setDeviceConfig(deviceConfig);
            deviceConfigViewModel.setDeviceMark(deviceMark);
            DeviceGeneralAlarmActivity.start(NVRChannelDeviceConfigurationActivity.this);
        });
        localStorageLayout.setOnClickListener(v -> {
            deviceConfigViewModel.setDeviceConfig(deviceConfig);
            deviceConfigViewModel.setDeviceMark(deviceMark);
            IPCDeviceLocalStorageActivity.start(NVRChannelDeviceConfigurationActivity.this);
        });
        // The confirm dialog and its listener are built on the first tap and reused on later taps.
        resetLayout.setOnClickListener(v -> {
            if (factoryResetWarningDialogFragment == null) {
                factoryResetWarningDialogFragment = new WarningDialogFragment("", getString(R.string.device_reset_tips));
                factoryResetWarningDialogFragment.setWarningDialogListener(new WarningDialogFragment.WarningDialogListener() {
                    @Override
                    public void onWarningDialogSure() {
                        factoryResetWarningDialogFragment.dismiss();
                        // Confirming while no config is loaded just closes the dialog.
                        if (deviceConfig == null) {
                            return;
                        }
                        showLoading();
                        // Set before the call so the setting-result observer accepts the reply.
                        isWaitSettingBack = true;
                        deviceConfig.setting(1073741839, "");
                    }
                });
            }
            factoryResetWarningDialogFragment.show(getSupportFragmentManager(), "factory_reset");
        });
        restartDevice.setOnClickListener(v -> {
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
                        deviceConfig.setting(1073741840, "");
                    }
                });
            }
            rebootWarningDialogFragment.show(getSupportFragmentManager(), "reboot");
        });
        // Ignored until a config exists; the dialog opens only when bit 4 of the frequency key's
        // flags is set, as checked by isCanSetting.
        alarmFrequencyLayout.setOnClickListener(v -> {
            if (deviceConfig == null) {
                return;
            }
            if (isCanSetting(deviceConfig.isEnable(1073741836))) {
                if (alarmRateOptionsDialogFragment == null) {
                    alarmRateOptionsDialogFragment = new ListOptionsDialogFragment();
                    alarmRateOptionsDialogFragment.setListener(new ListOptionsDialogFragment.OptionsListener() {
                        @Override
                        public void onOption(int option, int val) {
                            showLoading();
                            isWaitSettingBack = true;
                            // The option argument is sent as the new value, and the result comes
                            // back through getConfigSettingLiveData.
                            deviceConfig.setting(1073741836, String.valueOf(option));
                        }
                    });
                }
                // The option list is read from the same key as a JSON array, defaulting to "1". A
                // zero in the first position is skipped, so "[0,5,10]" gives [5,10]. Text that
                // does not parse as a JSON array, including the default, leaves the list empty.
                String jsonArrayText = deviceConfig.queryAttr(1073741836, "1");
                List<Integer> options = new ArrayList<>();
                if (!TextUtils.isEmpty(jsonArrayText)) {
                    try {
                        JSONArray array = new JSONArray(jsonArrayText);
                        for (int i = 0; i < array.length(); i++) {
                            int temp = array.optInt(i);
                            if (i == 0 && temp == 0) {
                                continue;
                            }
                            options.add(temp);
                        }
                    } catch (Exception exception) {
                    }
                }
                // The current selection is the same attribute parsed as an integer; anything that
                // is not a plain integer, including the empty default, leaves it at 0.
                String selectOptionText = deviceConfig.queryAttr(1073741836, "");
                int selectOption = 0;
                try {
                    selectOption = Integer.parseInt(selectOptionText);
                } catch (Exception exception) {
                }
                alarmRateOptionsDialogFragment.setOptionsList(options, selectOption);
                alarmRateOptionsDialogFragment.show(getSupportFragmentManager(), "sw_alarm_rate");
            }
        });
    }
    /**
     * 视图模型变化回调方法初始化
     */
    private void initViewModel() {
        // CustomViewModelFactory.getInstance() supplies both view models, scoped to this activity.
        deviceListViewModel = ViewModelProviders.of(this, CustomViewModelFactory.getInstance()).get(DeviceListViewModel.class);
        deviceConfigViewModel = ViewModelProviders.of(this, CustomViewModelFactory.getInstance()).get(DeviceConfigViewModel.class);
        // Searches each top-level item, then its children, and stops at the first tag-mark match.
        // It runs only while no config is held, so once either list observer has matched, later
        // emissions of both lists are ignored.
        deviceListViewModel.getBtvDeviceListLiveData().observe(this, new Observer<List<DeviceItem>>() {
            @Override
            public void onChanged(List<DeviceItem> deviceItems) {
                if(deviceItems!=null&&deviceConfig==null){
                    for(DeviceItem item:deviceItems){
                        if(TextUtils.equals(deviceMark, item.deviceTagMark())){
                            deviceItem=item;
                            deviceConfig=item.getDeviceConfig();
                            break;
                        } else if (item.getChildList() != null) {
                            boolean isFind = false;
                            for (DeviceItem child : item.getChildList()) {
                                if (TextUtils.equals(deviceMark, child.deviceTagMark())) {
                                    isFind = true;
                                    deviceItem = child;
                                    deviceConfig = child.getDeviceConfig();
                                    break;
                                }
                            }
                            if (isFind) {
                                break;
                            }
                        }
                    }
                    if(deviceConfig!=null){
                        showContent();
                        // If bit 2 of the 1073741825 flags is clear, the config is fetched again
                        // and the reply arrives through getConfigInfoLiveData; otherwise no
                        // refresh is requested and the spinner is cleared.
                        if(!isCanShow(deviceConfig.isEnable(1073741825))) {
                            showLoading();
                            deviceConfig.refresh();
                        } else {
                            dismissLoading();
                        }
                    } else {
                        // A miss in this list clears its status bit; the lists are reloaded only
                        // after the IoT list also misses.
                        updateStatus(DEVICE_LOAD_BTV_BIND_DEVICE);
                    }
                }
            }
        });
        // Same search as the BTV list observer; whichever list matches first supplies deviceItem
        // and deviceConfig.
        deviceListViewModel.getIotDeviceListLiveData().observe(this, new Observer<List<DeviceItem>>() {
            @Override
            public void onChanged(List<DeviceItem> deviceItems) {
                if(deviceItems!=null&&deviceConfig==null){
                    for(DeviceItem item:deviceItems){
                        if(TextUtils.equals(deviceMark, item.deviceTagMark())){
                            deviceItem=item;
                            deviceConfig=item.getDeviceConfig();
                            break;
                        } else if (item.getChildList() != null) {
                            boolean isFind = false;
                            for (DeviceItem child : item.getChildList()) {
                                if (TextUtils.equals(deviceMark, child.deviceTagMark())) {
                                    isFind = true;
                                    deviceItem = child;
                                    deviceConfig = child.getDeviceConfig();
                                    break;
                                }
                            }
                            if (isFind) {
                                break;
                            }
                        }
                    }
                    if(deviceConfig!=null){
                        showContent();
                        if(!isCanShow(deviceConfig.isEnable(1073741825))) {
                            showLoading();
                            deviceConfig.refresh();
                        } else {
                            dismissLoading();
                        }
                    } else {
                        updateStatus(DEVICE_LOAD_IOT_BIND_DEVICE);
                    }
                }
            }
        });
        // Every reply clears the spinner. A non-empty reply is parsed into the held config and the
        // rows are redrawn. An empty or null reply, or one that arrives before any config is held,
        // changes nothing else.
        deviceConfigViewModel.getConfigInfoLiveData().observe(this, new Observer<String>() {
            @Override
            public void onChanged(String s) {
                dismissLoading();
                if(!TextUtils.isEmpty(s)){
                    if(deviceConfig!=null){
                        deviceConfig.parse(s);
                        showContent();
                    }
                }
            }
        });
        // Values that arrive while no request from this screen is pending are ignored, such as a
        // value the LiveData already holds when observing starts. For example, 5 has bits 1 and 4
        // set, so the config is refreshed; 1 only clears the spinner; 0 or 4 are treated as
        // failure.
        deviceConfigViewModel.getConfigSettingLiveData().observe(this, new Observer<Integer>() {
            @Override
            public void onChanged(Integer integer) {
                dismissLoading();
                if(integer!=null&&isWaitSettingBack){
                    isWaitSettingBack=false;
                    // bit 1: setting succeeded, bit 4: config needs to be reloaded
                    if((integer&1)>0){
                        if(deviceConfig!=null&&(integer&4)>0){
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
        // Clears the reply wait on every value. After showing the restart message it sets the
        // LiveData back to false, so a stored true is not shown again when it is delivered later.
        deviceConfigViewModel.getDeviceRebootLiveData().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean aBoolean) {
                dismissLoading();
                isWaitSettingBack = false;
                if (aBoolean != null && aBoolean) {
                    showMessage(R.string.device_restart_tips);
                    deviceConfigViewModel.getDeviceRebootLiveData().setValue(false);
                }
            }
        });
    }
    /**
     * Clears the given bit from status. Starting from 6, updateStatus(2) leaves 4, and repeating
     * it keeps 4. updateStatus(4) then leaves 0, which restores 6, shows the spinner and requests
     * the groups and all devices again, so the list observers search the new lists.
     */
    private void updateStatus(int updateFlag){
        status=(~updateFlag)&status;
        if((status&DEVICE_LOAD_BTV_BIND_DEVICE)==0&&(status&DEVICE_LOAD_IOT_BIND_DEVICE)==0){
            status=DEVICE_LOAD_BTV_BIND_DEVICE|DEVICE_LOAD_IOT_BIND_DEVICE;
            showLoading();
            deviceListViewModel.getGroup();
            deviceListViewModel.getAllDevice();
        }
    }
    /**
     * Bit 4 of an isEnable value decides whether the alarm-frequency dialog opens; for example, 6
     * passes and 2 does not.
     */
    private boolean isCanSetting(int value) {
        return (value & 4) != 0;
    }

    /**
     * Bit 2 decides whether a row is enabled and whether a refresh is skipped; for example, 6 and
     * 2 pass, while 4 does not.
     */
    private boolean isCanShow(int value) {
        return (value & 2) != 0;
    }
}
