/*
 * Shows and edits the settings of one channel, found by the mark passed to start() in the launch
 * intent. onCreate binds the views, then registers observers on the BTV and IoT device lists. The
 * first list whose item or child item has a matching deviceTagMark() supplies deviceItem and
 * deviceConfig, and later list updates are then skipped. The config is refreshed from the channel
 * endpoints when its basic entry is not yet showable, and every config-info reply is parsed into
 * it and redrawn. Renaming goes through a dialog and deviceConfig.setting, with isWaitSettingBack
 * tying the setting result to that request, while each sub-settings row hands deviceConfig and the
 * mark to deviceConfigViewModel before opening its screen.
 */
package com.fenlenia.lsplat.lsbtvapp.page.deviceConfiguration;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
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
import com.fenlenia.lsplat.work.data.DeviceItem;
import com.fenlenia.lsplat.work.data.model.IDeviceConfig;

import java.nio.charset.StandardCharsets;
import java.util.List;

public class NewChannelConfigActivity extends HsBaseActivity {

    /**
     * Intent extra key under which start() stores the mark and onCreate reads it back.
     */
    private final static String DEVICE_MARK_KEY = "device_mark";
    /**
     * Bit flag cleared when the BTV list has been searched without finding the mark.
     */
    private final static int DEVICE_LOAD_BTV_BIND_DEVICE = 0x02;
    /**
     * Bit flag cleared when the IoT list has been searched without finding the mark.
     */
    private final static int DEVICE_LOAD_IOT_BIND_DEVICE = 0x04;
    /**
     * Compared with deviceTagMark() of list items; keeps its default when the intent carries no
     * extra.
     */
    private String deviceMark = "";
    /**
     * Null until a list observer finds the matching item; the rename tap, showContent and the
     * config observers return early or skip work while it is null.
     */
    private IDeviceConfig deviceConfig = null;
    /**
     * Raised just before a rename is sent, so the setting-result observer reacts only to a reply
     * this screen asked for; cleared by the first result and by any reboot event.
     */
    private boolean isWaitSettingBack = false;
    /**
     * Both bits set means neither list has yet reported a miss.
     */
    private int status = DEVICE_LOAD_BTV_BIND_DEVICE | DEVICE_LOAD_IOT_BIND_DEVICE;
    private ImageView channelImageView;
    private ImageView onlineStatusImageView;
    private TextView channelNameTextView;
    private TextView serialNumberTextView;
    private TextView channelNumberTextView;
    private DeviceListViewModel deviceListViewModel;
    private DeviceConfigViewModel deviceConfigViewModel;
    private DeviceItem deviceItem;
    private View osdSettingsLayout;
    private View videoSettingsLayout;
    private View imageSettingsLayout;
    private View alarmLayout;
    private View smartAlarmLayout;
    private View cloudStorageLayout;
    /**
     * Created on the first tap and reused, so its title, limits and listener are set only once.
     */
    private EditValueDialogFragment channelNameEditValueDialogFragment;

    public static void start(Context context,String deviceMark){
        Intent intent = new Intent(context,NewChannelConfigActivity.class);
        intent.putExtra(DEVICE_MARK_KEY,deviceMark);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        setStatusColor(getColorIntByRes(R.color.homeUserBackground),getColorIntByRes(R.color.progressBlackBackground));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_channel_config);
        getBaseRootView().setBackgroundResource(R.color.homeUserBackground);
        getCustomTitleView().setTitleContent(R.string.device_settings);
        getCustomTitleView().getRootView().setBackgroundResource(R.color.homeUserBackground);
        Intent intent = getIntent();
        if (intent.hasExtra(DEVICE_MARK_KEY)){
            deviceMark = intent.getStringExtra(DEVICE_MARK_KEY);
        }
        // initView must run first because cloudStorageLayout is only assigned there, and the
        // observers registered last call showContent, which needs every view.
        initView();
        cloudStorageLayout.setVisibility(View.GONE);
        initViewModel();
    }

    private void initView(){
        channelImageView = findViewById(R.id.channel_img);
        onlineStatusImageView = findViewById(R.id.online_status);
        channelNameTextView = findViewById(R.id.channel_name_text);
        serialNumberTextView = findViewById(R.id.dev_no);
        channelNumberTextView = findViewById(R.id.channel_no);
        osdSettingsLayout = findViewById(R.id.osd_setting_layout);
        videoSettingsLayout = findViewById(R.id.video_setting_layout);
        imageSettingsLayout = findViewById(R.id.image_setting_layout);
        alarmLayout = findViewById(R.id.alarm_setting_layout);
        smartAlarmLayout = findViewById(R.id.smart_alarm_layout);
        cloudStorageLayout = findViewById(R.id.cloud_storage_layout);
        findViewById(R.id.channel_info_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Renaming is ignored until a device config has been found.
                if (deviceConfig == null){
                    return;
                }
                String currentName = channelNameTextView.getText().toString();
                if (channelNameEditValueDialogFragment == null){
                    channelNameEditValueDialogFragment = new EditValueDialogFragment();
                    channelNameEditValueDialogFragment.setMaxInputLength(32);
                    // The 32 limit counts bytes, not characters.
                    channelNameEditValueDialogFragment.setLengthByByte(true);
                    channelNameEditValueDialogFragment.setTitle(getString(R.string.channel_name_tx));
                    // The hint is fixed at creation, while the default text is refreshed on every
                    // show below.
                    channelNameEditValueDialogFragment.setEditTextHint(currentName);
                    channelNameEditValueDialogFragment.setListener(new EditValueDialogFragment.EditValueListener() {
                        @Override
                        public boolean onEditValue(String editValue) {
                            // An unchanged name returns true without sending any setting.
                            if (TextUtils.equals(channelNameTextView.getText().toString(), editValue)){
                                return true;
                            }
                            // Byte check in UTF-8: ten three-byte characters make 30 bytes and
                            // pass, eleven make 33 and are rejected with a message.
                            if (editValue.getBytes(StandardCharsets.UTF_8).length > 32){
                                showMessage(R.string.rtspInputError);
                                return false;
                            }

                            // Loading is shown and the flag raised before the request, so the
                            // setting observer accepts the reply.
                            showLoading();
                            isWaitSettingBack = true;
                            deviceConfig.setting(-2147483540,editValue);
                            return true;
                        }
                    });
                }
                channelNameEditValueDialogFragment.setDefaultEditName(currentName);
                channelNameEditValueDialogFragment.show(getSupportFragmentManager(),"edit_name");
            }
        });
        osdSettingsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // These screens are started with only a context, so the config and mark reach them
                // through deviceConfigViewModel, which may still hold a null config.
                deviceConfigViewModel.setDeviceConfig(deviceConfig);
                deviceConfigViewModel.setDeviceMark(deviceMark);
                ChannelOsdActivity.start(NewChannelConfigActivity.this);
            }
        });

        imageSettingsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deviceConfigViewModel.setDeviceConfig(deviceConfig);
                deviceConfigViewModel.setDeviceMark(deviceMark);
                DeviceImageSettingActivity.start(NewChannelConfigActivity.this);
            }
        });

        videoSettingsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deviceConfigViewModel.setDeviceConfig(deviceConfig);
                deviceConfigViewModel.setDeviceMark(deviceMark);
                DeviceVideoSettingActivity.start(NewChannelConfigActivity.this);
            }
        });

        alarmLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deviceConfigViewModel.setDeviceConfig(deviceConfig);
                deviceConfigViewModel.setDeviceMark(deviceMark);
                NvrChannelAlarmActivity.start(NewChannelConfigActivity.this);
            }
        });

        smartAlarmLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deviceConfigViewModel.setDeviceConfig(deviceConfig);
                deviceConfigViewModel.setDeviceMark(deviceMark);
            }
        });

        cloudStorageLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deviceConfigViewModel.setDeviceConfig(deviceConfig);
                deviceConfigViewModel.setDeviceMark(deviceMark);
                // Cloud storage also gets the mark directly as an argument.
                CloudDeviceActivity.start(NewChannelConfigActivity.this, deviceMark);
            }
        });
    }

    private void showContent(){
        // Serial and channel number come from deviceItem and are shown even before a config
        // exists.
        if (deviceItem != null){
            serialNumberTextView.setText(getString(R.string.serial_number) + ": " + deviceItem.getSerialNumber());
            channelNumberTextView.setText(getString(R.string.channel) + ": " + deviceItem.queryDeviceAttr(1));
        }
        if (deviceConfig == null){
            return;
        }
        // A row is enabled only when bit 2 of its control value is set; control 6 enables it,
        // control 4 does not.
        osdSettingsLayout.setEnabled(isCanShow(deviceConfig.isEnable(1073741827)));
        imageSettingsLayout.setEnabled(isCanShow(deviceConfig.isEnable(1073741830)));
        alarmLayout.setEnabled(isCanShow(deviceConfig.isEnable(1073741831)));
        cloudStorageLayout.setEnabled(isCanShow(deviceConfig.isEnable(1073741838)));
        String onlineStatus = deviceConfig.querySubAttr(-2147483540, "online");
        // A sub-attribute "online" of "1" gives image level 2; anything else, including null,
        // gives level 1.
        onlineStatusImageView.setImageLevel(TextUtils.equals(onlineStatus, "1")? 2:1);
        // The channel name is read from the same attribute using an empty sub-key.
        String channelName = deviceConfig.querySubAttr(-2147483540, "");
        channelNameTextView.setText(channelName);
    }

    private void initViewModel(){
        // Both view models come from the same factory and are scoped to this activity.
        deviceListViewModel = ViewModelProviders.of(this,CustomViewModelFactory.getInstance()).get(DeviceListViewModel.class);
        deviceConfigViewModel = ViewModelProviders.of(this,CustomViewModelFactory.getInstance()).get(DeviceConfigViewModel.class);

        deviceListViewModel.getBtvDeviceListLiveData().observe(this, new Observer<List<DeviceItem>>() {
            @Override
            public void onChanged(List<DeviceItem> deviceItems) {
                // Runs only while no config has been found, so once a match is made, later
                // emissions of either list are ignored.
                if (deviceItems != null && deviceConfig == null){
                    // Each top-level item is tested before its children, and the search stops at
                    // the first match.
                    for (DeviceItem deviceItem : deviceItems){
                        if (TextUtils.equals(deviceMark,deviceItem.deviceTagMark())){
                            NewChannelConfigActivity.this.deviceItem = deviceItem;
                            deviceConfig = NewChannelConfigActivity.this.deviceItem.getDeviceConfig();
                            break;
                        }
                        if (deviceItem.getChildList() == null){
                            continue;
                        }
                        // Carries a match in the child loop out of the outer loop.
                        boolean isBreak = false;
                        for (DeviceItem childItem : deviceItem.getChildList()){
                            if (TextUtils.equals(deviceMark,childItem.deviceTagMark())){
                                isBreak = true;
                                NewChannelConfigActivity.this.deviceItem = childItem;
                                deviceConfig = NewChannelConfigActivity.this.deviceItem.getDeviceConfig();
                                break;
                            }
                        }
                        if (isBreak){
                            break;
                        }
                    }
                    if (deviceConfig != null){
                        showContent();
                        // If the basic entry is not yet showable, a general refresh and the
                        // online-status, channel-name and channel-list endpoints are requested;
                        // the config-info observer later dismisses the loading.
                        if (!isCanShow(deviceConfig.isEnable(1073741825))){
                            showLoading();
                            deviceConfig.refresh();
                            deviceConfig.refresh("/api/channel/online-status");
                            deviceConfig.refresh("/api/channel/channel-name");
                            deviceConfig.refresh("/api/channel/channel-list");
                        } else {
                            dismissLoading();
                        }
                    }else{
                        // A miss clears only the BTV bit; a reload happens once the IoT list has
                        // missed too.
                        updateStatus(DEVICE_LOAD_BTV_BIND_DEVICE);
                    }
                }

            }
        });

        // Mirrors the BTV observer over the IoT list, except that a miss clears the IoT bit.
        deviceListViewModel.getIotDeviceListLiveData().observe(this, new Observer<List<DeviceItem>>() {
            @Override
            public void onChanged(List<DeviceItem> deviceItems) {
                if (deviceItems != null && deviceConfig == null){
                    for (DeviceItem deviceItem : deviceItems){
                        if (TextUtils.equals(deviceMark,deviceItem.deviceTagMark())){
                            NewChannelConfigActivity.this.deviceItem = deviceItem;
                            deviceConfig = NewChannelConfigActivity.this.deviceItem.getDeviceConfig();
                            break;
                        }
                        if (deviceItem.getChildList() == null){
                            continue;
                        }
                        boolean isBreak = false;
                        for (DeviceItem childItem : deviceItem.getChildList()){
                            if (TextUtils.equals(deviceMark,childItem.deviceTagMark())){
                                isBreak = true;
                                NewChannelConfigActivity.this.deviceItem = childItem;
                                deviceConfig = NewChannelConfigActivity.this.deviceItem.getDeviceConfig();
                                break;
                            }
                        }
                        if (isBreak){
                            break;
                        }
                    }
                    if (deviceConfig != null){
                        showContent();
                        if (!isCanShow(deviceConfig.isEnable(1073741825))){
                            showLoading();
                            deviceConfig.refresh();
                            deviceConfig.refresh("/api/channel/online-status");
                            deviceConfig.refresh("/api/channel/channel-name");
                            deviceConfig.refresh("/api/channel/channel-list");
                        } else {
                            dismissLoading();
                        }
                    }else{
                        updateStatus(DEVICE_LOAD_IOT_BIND_DEVICE);
                    }
                }
            }
        });


        deviceConfigViewModel.getConfigInfoLiveData().observe(this, new Observer<String>() {
            @Override
            public void onChanged(String json) {
                // Loading is dismissed on every reply, even an empty one, and only non-empty JSON
                // is parsed into the config and redrawn.
                dismissLoading();
                if (!TextUtils.isEmpty(json) && deviceConfig != null){
                    deviceConfig.parse(json);
                    showContent();
                }
            }
        });



        deviceConfigViewModel.getConfigSettingLiveData().observe(this, new Observer<Integer>() {
            @Override
            public void onChanged(Integer result) {
                dismissLoading();
                if (result != null && isWaitSettingBack) {
                    isWaitSettingBack = false;
                    // Bit 1 marks success and bit 4 asks for a refresh: result 5 refreshes the
                    // name, while result 1 or result 4 only dismisses the loading.
                    if ((result & 1) > 0) {
                        if (deviceConfig != null
                                && (result & 4) > 0) {
                            showLoading();
                            deviceConfig.refresh();
                            deviceConfig.refresh("/api/channel/channel-name");
                        } else{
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
            public void onChanged(Boolean result) {
                dismissLoading();
                isWaitSettingBack = false;
                if(result != null && result) {
                    showMessage(R.string.device_restart_tips);
                    // Resetting to false stops the tip from showing again when the value is
                    // delivered to an observer anew.
                    deviceConfigViewModel.getDeviceRebootLiveData().setValue(false);
                }
            }
        });

    }


    // Reloads the device lists once neither the BTV nor the IoT list contains the device.
    private void updateStatus(int value){
        // Traced: status starts at 6; a BTV miss leaves 4 and an IoT miss leaves 0, which resets
        // it to 6 and reloads the groups and all devices, so both observers search again.
        status = status &(~value);
        if ((status & DEVICE_LOAD_BTV_BIND_DEVICE) == 0
            && (status & DEVICE_LOAD_IOT_BIND_DEVICE) == 0){
            status = DEVICE_LOAD_IOT_BIND_DEVICE | DEVICE_LOAD_BTV_BIND_DEVICE;
            showLoading();
            deviceListViewModel.getGroup();
            deviceListViewModel.getAllDevice();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the cache only if a config was found.
        if (deviceConfig != null){
            deviceConfig.clearCache();
        }
    }

    private boolean isCanSetting(int control){
        // Tests bit 4 of a control value; 5 gives true, 3 gives false.
        return (control & 4) != 0;
    }

    private boolean isCanShow(int control){
        // Tests bit 2 of a control value; 3 gives true, 5 gives false.
        return (control & 2) != 0;
    }
}
