/*
 * Shows a settings screen for one device, chosen by its mark string, and drives that device's
 * config through two view models. Each of the two device-list observers searches its list for the
 * mark, going one level into children. The first match fills deviceConfig, and after that neither
 * observer searches again. Once the device is found, showContent enables each row from the show
 * bit of its config item. The alarm, reset and reboot actions send setting calls and raise the
 * loading view while isWaitSettingBack is set. Results come back through the config-info,
 * config-setting and reboot observers, which clear loading and may ask for a refresh.
 */
package com.fenlenia.lsplat.lsbtvapp.page.deviceConfiguration;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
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

public class NVRDeviceConfigurationActivity extends HsBaseActivity {
    private static final String DEVICE_MARK_KEY = "device_mark";
    /**
     * Pending-load bits. updateStatus clears each one when its list arrives without the device,
     * and no reload is issued while either bit is still set.
     */
    private static final int DEVICE_LOAD_BTV_BIND_DEVICE = 1 << 1;
    private static final int DEVICE_LOAD_IOT_BIND_DEVICE = 1 << 2;
    /**
     * Stays empty when the launching intent carries no mark; a match then needs deviceTagMark to
     * equal the empty string.
     */
    private String deviceMark = "";

    private DeviceListViewModel deviceListViewModel;
    private DeviceConfigViewModel deviceConfigViewModel;

    /**
     * Null until a device list contains the mark. The click handlers and showContent read it, and
     * the list observers stop searching once it is set.
     */
    private IDeviceConfig deviceConfig = null;
    /**
     * Set just before each setting call, so the setting and reboot observers act only on a result
     * that follows a request from this screen. While it is false, a value already held by the
     * LiveData when observing starts is dropped.
     */
    private boolean isWaitSettingBack = false;

    private View timeSettingLayout;
    private View alarmFrequencyLayout;
    private View localStorageLayout;
    private View resetLayout;

    private TextView alarmFrequencyText;

    /**
     * Each dialog is created on its first click and then reused, so its listener is attached once
     * and reads deviceConfig at confirm time.
     */
    private ListOptionsDialogFragment alarmRateOptionsDialogFragment;
    private WarningDialogFragment factoryResetWarningDialogFragment;
    private WarningDialogFragment rebootWarningDialogFragment;
    private TextView restartDevice;

    /**
     * Starts as 2|4 = 6. A BTV list without the device clears bit 2, leaving 4. A later IOT list
     * without it clears bit 4, leaving 0, and that triggers a full reload in updateStatus.
     */
    private int status = DEVICE_LOAD_BTV_BIND_DEVICE | DEVICE_LOAD_IOT_BIND_DEVICE;

    public static void start(Context context, String deviceMark){
        Intent intent = new Intent(context, NVRDeviceConfigurationActivity.class);
        intent.putExtra(DEVICE_MARK_KEY, deviceMark);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setStatusColor(getColorIntByRes(R.color.homeUserBackground), getColorIntByRes(R.color.progressBlackBackground));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nvr_device_configuration);
        getBaseRootView().setBackgroundResource(R.color.homeUserBackground);
        getCustomTitleView().setTitleContent(R.string.device_settings);
        getCustomTitleView().getRootView().setBackgroundResource(R.color.homeUserBackground);

        Intent intent = getIntent();
        if(intent.hasExtra(DEVICE_MARK_KEY)){
            deviceMark = intent.getStringExtra(DEVICE_MARK_KEY);
        }

        initView();
        initViewModel();
    }

    private void initView(){
        timeSettingLayout = findViewById(R.id.time_setting_layout);
        alarmFrequencyLayout = findViewById(R.id.alarm_frequency_layout);
        localStorageLayout = findViewById(R.id.local_storage_layout);
        resetLayout = findViewById(R.id.reset_layout);

        restartDevice = findViewById(R.id.restart_device);

        alarmFrequencyText = findViewById(R.id.alarm_frequency_text);

        // Stores the current config, which may still be null, and the mark on the config view
        // model before the storage screen is started.
        localStorageLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deviceConfigViewModel.setDeviceConfig(deviceConfig);
                deviceConfigViewModel.setDeviceMark(deviceMark);
                NvrLocalStorageActivity.start(NVRDeviceConfigurationActivity.this);
            }
        });

        alarmFrequencyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing happens until a device has been found. After that the alarm item must
                // also have its setting bit (4); for example, an isEnable value of 2 shows the row
                // but ignores the click.
                if(deviceConfig == null){
                    return;
                }

                // 1073741836: alarm interval config item
                if(!isCanSetting(deviceConfig.isEnable(1073741836))){
                    return;
                }

                if(alarmRateOptionsDialogFragment == null){
                    alarmRateOptionsDialogFragment = new ListOptionsDialogFragment();
                    alarmRateOptionsDialogFragment.setListener(new ListOptionsDialogFragment.OptionsListener() {
                        @Override
                        public void onOption(int option, int value) {
                            showLoading();
                            isWaitSettingBack = true;
                            // Sends the option argument as text, not the value argument. The
                            // result comes back through getConfigSettingLiveData, which the wait
                            // flag lets through.
                            deviceConfig.setting(1073741836, String.valueOf(option));
                        }
                    });
                }

                // The choices come from attribute "1" of the alarm item as a JSON array of ints.
                // For example, [0,5,10] becomes Close, 5, 10, and a zero entry, or any entry
                // optInt cannot read as a number, is shown as Close.
                String optionsJson = deviceConfig.queryAttr(1073741836, "1");
                List<String> list = new ArrayList<>();
                // An empty or unparsable string leaves the list empty, and the dialog is shown
                // anyway.
                if(!TextUtils.isEmpty(optionsJson)){
                    try {
                        JSONArray jsonArray = new JSONArray(optionsJson);
                        for (int index = 0; index < jsonArray.length(); index ++){
                            int optionValue = jsonArray.optInt(index);
                            if(optionValue == 0){
                                list.add(getString(R.string.close));
                            }else{
                                list.add(String.valueOf(optionValue));
                            }
                        }
                    }catch (Exception e){
                        // malformed options are ignored
                    }
                }
                // The current value is read with an empty attribute name and handed to the dialog
                // along with the list.
                String curConfig = deviceConfig.queryAttr(1073741836, "");
                alarmRateOptionsDialogFragment.setOptionsList(list, curConfig);
                alarmRateOptionsDialogFragment.show(getSupportFragmentManager(), "sw_alarm_rate");
            }
        });

        resetLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(factoryResetWarningDialogFragment == null){
                    factoryResetWarningDialogFragment = new WarningDialogFragment("", getString(R.string.nvr_device_reset_tips));
                    factoryResetWarningDialogFragment.setWarningDialogListener(new WarningDialogFragment.WarningDialogListener() {
                        @Override
                        public void onWarningDialogSure() {
                            factoryResetWarningDialogFragment.dismiss();
                            // Checked after dismissing, because the reset row can be clicked
                            // before any device has been found.
                            if(deviceConfig == null){
                                return;
                            }
                            showLoading();
                            isWaitSettingBack = true;
                            // Reset sends an empty value for its config item and waits on the same
                            // flag as the alarm setting.
                            deviceConfig.setting(1073741839, "");
                        }
                    });
                }
                factoryResetWarningDialogFragment.show(getSupportFragmentManager(), "factory_reset");
            }
        });

        restartDevice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(rebootWarningDialogFragment == null){
                    rebootWarningDialogFragment = new WarningDialogFragment("", getString(R.string.sure_reboot));
                    rebootWarningDialogFragment.setWarningDialogListener(new WarningDialogFragment.WarningDialogListener() {
                        @Override
                        public void onWarningDialogSure() {
                            rebootWarningDialogFragment.dismiss();
                            // Same null check as reset, because the reboot row's click handler
                            // does not look at deviceConfig before opening the dialog.
                            if(deviceConfig == null){
                                return;
                            }
                            showLoading();
                            isWaitSettingBack = true;
                            // Reboot follows the same pattern; the reboot observer clears the wait
                            // flag as well.
                            deviceConfig.setting(1073741840, "");
                        }
                    });
                }
                rebootWarningDialogFragment.show(getSupportFragmentManager(), "reboot");
            }
        });
    }

    /**
     * Enables each row from the show bit (2) of its config item. For example, an isEnable value of
     * 4 leaves a row disabled even though it is settable.
     */
    private void showContent(){
        if(deviceConfig == null){
            return;
        }
        timeSettingLayout.setEnabled(isCanShow(deviceConfig.isEnable(1073741826)));
        alarmFrequencyLayout.setEnabled(isCanShow(deviceConfig.isEnable(1073741836)));
        localStorageLayout.setEnabled(isCanShow(deviceConfig.isEnable(1073741837)));
        resetLayout.setEnabled(isCanShow(deviceConfig.isEnable(1073741839)));
        restartDevice.setEnabled(isCanShow(deviceConfig.isEnable(1073741840)));

        String curConfig = deviceConfig.queryAttr(1073741836, "");
        // A stored value of "0" is shown as Close; any other value gets a minutes suffix, so "5"
        // becomes 5min.
        if(TextUtils.equals("0", curConfig)) {
            alarmFrequencyText.setText(R.string.close);
        }else{
            alarmFrequencyText.setText(curConfig + "min");
        }
    }

    private void initViewModel(){
        deviceListViewModel = ViewModelProviders.of(this,
                CustomViewModelFactory.getInstance()).get(DeviceListViewModel.class);
        deviceConfigViewModel = ViewModelProviders.of(this,
                CustomViewModelFactory.getInstance()).get(DeviceConfigViewModel.class);

        // The BTV and IOT observers run the same search, and whichever list holds the device first
        // wins. Once deviceConfig is set, later updates of either list are ignored.
        deviceListViewModel.getBtvDeviceListLiveData().observe(this, new Observer<List<DeviceItem>>() {
            @Override
            public void onChanged(List<DeviceItem> deviceItems) {
                if(deviceItems == null || deviceConfig != null){
                    return;
                }

                // A top-level match ends the outer loop with a plain break, while a child match
                // needs the label to leave both loops. Only one level of children is searched.
                searchDeviceFlag:
                for(DeviceItem item: deviceItems){
                    if(TextUtils.equals(deviceMark, item.deviceTagMark())){
                        deviceConfig = item.getDeviceConfig();
                        break;
                    }

                    if(item.getChildList() == null){
                        continue;
                    }

                    for(DeviceItem child: item.getChildList()){
                        if(TextUtils.equals(deviceMark, child.deviceTagMark())){
                            deviceConfig = child.getDeviceConfig();
                            break searchDeviceFlag;
                        }
                    }
                }

                if(deviceConfig != null){
                    showContent();
                    // If the show bit of this config item is clear, loading is raised and the
                    // config is asked to refresh; the config-info observer parses incoming text
                    // and redraws. Otherwise the loading view is dismissed.
                    if(!isCanShow(deviceConfig.isEnable(1073741825))){
                        showLoading();
                        deviceConfig.refresh();
                    } else {
                        dismissLoading();
                    }
                }else{
                    // Marks the BTV list as searched without a match; see updateStatus for when
                    // this leads to a reload.
                    updateStatus(DEVICE_LOAD_BTV_BIND_DEVICE);
                }
            }
        });

        deviceListViewModel.getIotDeviceListLiveData().observe(this, new Observer<List<DeviceItem>>() {
            @Override
            public void onChanged(List<DeviceItem> deviceItems) {
                if(deviceItems == null || deviceConfig != null){
                    return;
                }

                searchDeviceFlag:
                for(DeviceItem item: deviceItems){
                    if(TextUtils.equals(deviceMark, item.deviceTagMark())){
                        deviceConfig = item.getDeviceConfig();
                        break;
                    }

                    if(item.getChildList() == null){
                        continue;
                    }

                    for(DeviceItem child: item.getChildList()){
                        if(TextUtils.equals(deviceMark, child.deviceTagMark())){
                            deviceConfig = child.getDeviceConfig();
                            break searchDeviceFlag;
                        }
                    }
                }

                if(deviceConfig != null){
                    showContent();
                    if(!isCanShow(deviceConfig.isEnable(1073741825))){
                        showLoading();
                        deviceConfig.refresh();
                    } else {
                        dismissLoading();
                    }
                }else{
                    // Same as the BTV case, but clears the IOT bit.
                    updateStatus(DEVICE_LOAD_IOT_BIND_DEVICE);
                }
            }
        });

        deviceConfigViewModel.getConfigInfoLiveData().observe(this, new Observer<String>() {
            @Override
            public void onChanged(String s) {
                // Loading is cleared first, so it does not stay up when the text is empty or no
                // device is set yet.
                dismissLoading();
                if(TextUtils.isEmpty(s) || deviceConfig == null){
                    return;
                }
                // parse is given the held config to update from the text, then showContent redraws
                // every row and the alarm text.
                deviceConfig.parse(s);
                showContent();
            }
        });

        deviceConfigViewModel.getConfigSettingLiveData().observe(this, new Observer<Integer>() {
            @Override
            public void onChanged(Integer integer) {
                // Any result hides loading, even one the wait flag then drops.
                dismissLoading();
                if(integer == null || !isWaitSettingBack){
                    return;
                }
                isWaitSettingBack = false;
                // bit 1: setting succeeded, bit 4: config needs refreshing
                if((integer & 1) > 0){
                    if((deviceConfig != null) && ((integer & 4) > 0)){
                        showLoading();
                        deviceConfig.refresh();
                    }else{
                        dismissLoading();
                    }
                }else{
                    dismissLoading();
                }
            }
        });

        deviceConfigViewModel.getDeviceRebootLiveData().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean aBoolean) {
                // Any reboot result, true or false, ends the wait and hides loading.
                dismissLoading();
                isWaitSettingBack = false;
                if(aBoolean == null || !aBoolean){
                    return;
                }
                showMessage(R.string.device_restart_tips);
                // Setting it back to false keeps a redelivered true from showing the message again
                // when an observer is attached anew.
                deviceConfigViewModel.getDeviceRebootLiveData().setValue(false);
            }
        });
    }

    private void updateStatus(int newStatus){
        // Clears only the given bit, so a repeated call for the same list leaves the other bit
        // pending.
        status = status & ~newStatus;

        if((status & DEVICE_LOAD_BTV_BIND_DEVICE) == 0 && (status & DEVICE_LOAD_IOT_BIND_DEVICE) == 0){
            // Both lists came back without the device. The bits are restored to 6 before the group
            // and device reloads, so the next pair of unmatched results can start another round.
            status = DEVICE_LOAD_BTV_BIND_DEVICE | DEVICE_LOAD_IOT_BIND_DEVICE;

            showLoading();
            deviceListViewModel.getGroup();
            deviceListViewModel.getAllDevice();
        }
    }

    /**
     * Reads bit 2 of an isEnable value; the parameter shadows the status field.
     */
    private boolean isCanShow(int status){
        return (status & 2) != 0;
    }

    /**
     * Reads bit 4 of an isEnable value; only the alarm frequency click uses it.
     */
    private boolean isCanSetting(int status){
        return (status & 4) != 0;
    }
}
