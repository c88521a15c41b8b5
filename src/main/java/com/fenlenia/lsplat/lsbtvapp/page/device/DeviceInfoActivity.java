/*
 * Shows the details of one device picked by the tag string passed in the launch intent, and lets
 * the user rename it, move it to another group, delete it, open its sharing screen or start a
 * firmware upgrade. Several ViewModel LiveData streams feed it: device lists, the group list,
 * share users, config data and the results of each edit. A device list that contains the tag sets
 * deviceItem, and updateData then redraws every row from deviceItem, deviceGroupList and
 * deviceConfig. Edit requests set isWaitResult before they run, and only the observer that gets
 * the result clears it. A successful edit marks the caller's list as stale, and toBack reports
 * that back through LAUNCHER.
 */
package com.fenlenia.lsplat.lsbtvapp.page.device;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.activity.result.contract.ActivityResultContract;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.fenlenia.lsplat.live.CustomViewModelFactory;
import com.fenlenia.lsplat.live.device.DeviceConfigViewModel;
import com.fenlenia.lsplat.live.device.DeviceListViewModel;
import com.fenlenia.lsplat.live.device.DeviceShareViewModel;
import com.fenlenia.lsplat.live.device.DirectDeviceViewModel;
import com.fenlenia.lsplat.lsbtvapp.HsBaseActivity;
import com.fenlenia.lsplat.lsbtvapp.R;
import com.fenlenia.lsplat.lsbtvapp.dialog.EditValueDialogFragment;
import com.fenlenia.lsplat.lsbtvapp.dialog.WarningDialogFragment;
import com.fenlenia.lsplat.work.data.DeviceItem;
import com.fenlenia.lsplat.work.data.model.DeviceGroup;
import com.fenlenia.lsplat.work.data.model.IDeviceConfig;
import com.fenlenia.lsplat.work.data.model.IShareUser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * All view fields below are bound in onCreate after the intent check, so they stay null when the
 * activity finishes early for lack of a device tag.
 */
public class DeviceInfoActivity extends HsBaseActivity {

    //device信息key
    private static final String DEVICE_PARAMS = "device";

    private TextView deviceTypeTextView;
    private TextView deviceSerialNumberTextView;
    private TextView deviceStatusTextView;
    private TextView deviceNameTextView;
    private TextView deviceGroupNameTextView;
    private TextView deviceShareSizeTextView;
    private TextView deviceVersionTextView;
    /**
     * updateData makes this visible only when the upgrade setting bit is on, and the version row
     * click handler uses that visibility as its gate.
     */
    private View newVersionTipsView;
    private View groupLayoutView;
    private View shareLayoutView;
    private View versionLayoutView;
    private TextView deviceNameLayoutTextView;

    /**
     * Dialogs are created lazily on first use and then reused, so their listeners capture this
     * activity's current fields and not copies.
     */
    private EditValueDialogFragment deviceNameEditValueDialogFragment;

    private WarningDialogFragment unbindWarningDialogFragment;
    private WarningDialogFragment upgradeWarningDialogFragment;

    /**
     * Assigned in initViewModel; every observer that updates the screen is registered there.
     */
    private DirectDeviceViewModel directDeviceViewModel;
    private DeviceListViewModel deviceListViewModel;
    private DeviceShareViewModel deviceShareViewModel;
    private DeviceConfigViewModel deviceConfigViewModel;

    /**
     * Replaced wholesale on each group emission; updateData does nothing while it is empty, so
     * device rows stay blank until groups arrive.
     */
    private final List<DeviceGroup> deviceGroupList = new ArrayList<>();

    /**
     * Tag of the wanted device, compared against deviceTagMark of both top-level items and their
     * child channels in every list observer.
     */
    private String deviceMark;

    /**
     * Null until a list emission contains deviceMark; every click handler returns early while it
     * is null.
     */
    private DeviceItem deviceItem;

    private static final String SHOULD_UPDATE_KEY = "update_key";
    private static final int REQUEST_GROUP = 949;
    /**
     * Becomes true only after a successful delete, unbind, rename or group change; toBack then
     * returns it to the caller as a result extra.
     */
    private boolean isShouldUpdateDeviceList = false;

    /**
     * Shared by delete, unbind, rename and group-change requests, so only one of them can be
     * pending at a time. The result observers ignore any emission while it is false, which also
     * skips a value the LiveData already held when observation started.
     */
    private boolean isWaitResult = false;

    /**
     * Taken from deviceItem once, the first time a device is found and is neither a channel nor in
     * group "-1"; it stays null for channels.
     */
    private IDeviceConfig deviceConfig = null;

    /**
     * Set only when the upgrade is sent as a config setting, so the setting-result observer shows
     * the upgrade tip just for that request.
     */
    private boolean isSendUpgrade = false;

    /**
     * 应该去拉取用户列表
     */
    private boolean isShouldGetShareData = true;

    /**
     * Input is a JSON string holding a boolean "iot" and the device tag under "input". For
     * example, {"iot":true,"input":"abc"} opens IotDeviceInfoActivity with extra "device" = "abc".
     */
    public static ActivityResultContract<String, Boolean> LAUNCHER = new ActivityResultContract<String, Boolean>() {
        @Override
        public Intent createIntent(@NonNull Context context, String input) {
            Intent intent = new Intent(context, DeviceInfoActivity.class);
            // If the input is not valid JSON the exception is swallowed and the intent carries no
            // device extra, so onCreate finishes at once.
            try {
                JSONObject jsonObject = new JSONObject(input);
                boolean isIot = jsonObject.optBoolean("iot");
                String deviceValue = jsonObject.optString("input");
                if (isIot){
                    intent = new Intent(context, IotDeviceInfoActivity.class);
                }
                intent.putExtra(DEVICE_PARAMS, deviceValue);
            }catch (Exception e){
            }
            return intent;
        }

        @Override
        public Boolean parseResult(int resultCode, @Nullable Intent intent) {
            // Any returned intent decides by its update flag, even if the result code is OK; only
            // a missing intent falls back to the result code.
            if (intent != null){
                return intent.getBooleanExtra(SHOULD_UPDATE_KEY, false);
            }
            return resultCode == RESULT_OK;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The status bar colours are set before super.onCreate runs; the order of these calls is
        // kept as written.
        int colorBg = getColorIntByRes(R.color.homeUserBackground);
        int colorText = getColorIntByRes(R.color.progressBlackBackground);
        setStatusColor(colorBg, colorText);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_details);
        getBaseRootView().setBackgroundResource(R.color.homeUserBackground);
        getCustomTitleView().setTitleContent(R.string.device_detail);
        getCustomTitleView().getRootView().setBackgroundResource(R.color.homeUserBackground);
        getCustomTitleView().setTitleRightContent(getString(R.string.delete));
        getCustomTitleView().getTitleRightContentTextView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (deviceItem == null){
                    return;
                }
                if (unbindWarningDialogFragment == null){
                    unbindWarningDialogFragment = new WarningDialogFragment("", getString(R.string.ensuredelete));
                    unbindWarningDialogFragment.setWarningDialogListener(new WarningDialogFragment.WarningDialogListener() {
                        @Override
                        public void onWarningDialogSure() {
                            isWaitResult = true;
                            // Bit 8 of deviceSource picks the serial-number device delete path;
                            // every other source is unbound through the device list ViewModel.
                            // Both report to different LiveData observers.
                            if ((deviceItem.deviceSource() & 8) > 0){
                                showLoading();
                                directDeviceViewModel.deleteSnDevice(deviceItem);
                            }else {
                                showLoading();
                                deviceListViewModel.unbind(deviceItem);
                            }
                        }
                    });
                }
                unbindWarningDialogFragment.show(getSupportFragmentManager(), "unbind");
            }
        });
        getCustomTitleView().setLeftBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toBack();
            }
        });
        Intent intent = getIntent();
        // Without a device tag nothing can be matched, so the activity closes, and the return
        // keeps the view binding and observers below from running.
        if (!intent.hasExtra(DEVICE_PARAMS)){
            finish();
            return;
        }
        deviceMark = intent.getStringExtra(DEVICE_PARAMS);
        deviceTypeTextView = findViewById(R.id.device_type);
        deviceSerialNumberTextView = findViewById(R.id.serial_number);
        deviceStatusTextView = findViewById(R.id.device_status);
        deviceNameTextView = findViewById(R.id.device_name);
        deviceGroupNameTextView = findViewById(R.id.group_name);
        deviceShareSizeTextView = findViewById(R.id.share_size);
        deviceVersionTextView = findViewById(R.id.device_version);
        newVersionTipsView = findViewById(R.id.check_new_version);
        groupLayoutView = findViewById(R.id.device_group_layout);
        shareLayoutView = findViewById(R.id.device_share_layout);
        versionLayoutView = findViewById(R.id.version_layout);
        deviceNameLayoutTextView = findViewById(R.id.device_name_tv);
        // Runs after all views are bound, because LiveData can deliver cached values right away
        // and the observers write into these views.
        initViewModel();
        findViewById(R.id.device_name_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (deviceItem == null){
                    return;
                }
                int sourceType = deviceItem.deviceSource();
                // Sources with bit 4 or bit 8 set cannot be renamed; the group and share rows use
                // the same check.
                if ((sourceType & 4) > 0 || (sourceType & 8) > 0){
                    return;
                }
                if (deviceNameEditValueDialogFragment == null){
                    deviceNameEditValueDialogFragment = new EditValueDialogFragment();
                    // Names longer than 60 characters cannot be entered. Title and hint come from
                    // the row label, which updateData sets to either channel name or device name.
                    deviceNameEditValueDialogFragment.setMaxInputLength(60);
                    String title = deviceNameLayoutTextView.getText().toString();
                    deviceNameEditValueDialogFragment.setTitle(title);
                    deviceNameEditValueDialogFragment.setEditTextHint(title);
                    deviceNameEditValueDialogFragment.setListener(new EditValueDialogFragment.EditValueListener() {
                        @Override
                        public boolean onEditValue(String editValue) {
                            // An empty name is refused with an error message and returns false; a
                            // non-empty name equal to the current one also returns false and sends
                            // nothing.
                            if (TextUtils.isEmpty(editValue)){
                                showMessage(R.string.rtspInputError);
                                return false;
                            }
                            if (!TextUtils.equals(deviceItem.deviceName(), editValue)){
                                showLoading();
                                // The flag is set before the request, so a synchronous LiveData
                                // emission is still accepted by the rename observer.
                                isWaitResult = true;
                                deviceListViewModel.changedDeviceName(deviceItem, editValue);
                                return true;
                            }
                            return false;
                        }
                    });
                }
                // Reset on every open because the dialog instance is reused and the name may have
                // changed since it was built.
                deviceNameEditValueDialogFragment.setDefaultEditName(deviceItem.deviceName());
                deviceNameEditValueDialogFragment.show(getSupportFragmentManager(), "edit_name");
            }
        });
        findViewById(R.id.device_group_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(deviceItem == null){
                    return;
                }
                int sourceType = deviceItem.deviceSource();
                if ((sourceType & 4) > 0 || (sourceType & 8) > 0){
                    return;
                }
                // The current group id is passed along; the chosen id comes back in
                // onActivityResult under REQUEST_GROUP.
                ChooseGroupActivity.start(DeviceInfoActivity.this, deviceItem.groupId(), REQUEST_GROUP);
            }
        });
        shareLayoutView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (deviceItem == null){
                    return;
                }
                int sourceType = deviceItem.deviceSource();
                if ((sourceType & 4) > 0 || (sourceType & 8) > 0){
                    return;
                }
                // The sharing screen gets the tag string and not the item, and loads the device on
                // its own.
                ShareMenuActivity.start(DeviceInfoActivity.this, deviceMark);
            }
        });
        findViewById(R.id.version_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tips view is visible only when updateData found the setting bit on, so a
                // click does nothing until config data has loaded.
                if (deviceConfig != null && newVersionTipsView.getVisibility() == View.VISIBLE){
                    if (isCanSetting(deviceConfig.isEnable(1073741841))){
                        if (upgradeWarningDialogFragment == null){
                            upgradeWarningDialogFragment = new WarningDialogFragment("", getString(R.string.update_version));
                            upgradeWarningDialogFragment.setWarningDialogListener(new WarningDialogFragment.WarningDialogListener() {
                                @Override
                                public void onWarningDialogSure() {
                                    // Devices whose source has bit 1 set upgrade through
                                    // startUpgrade. Others send an empty-valued setting for the
                                    // version config id and set isSendUpgrade, so the setting
                                    // observer can show the tip.
                                    if ((deviceItem.deviceSource() & 1) > 0){
                                        startUpgrade();
                                    }else {
                                        isSendUpgrade = true;
                                        deviceConfig.setting(1073741841, "");
                                    }
                                }
                            });
                        }
                        upgradeWarningDialogFragment.show(getSupportFragmentManager(), "upgrade");
                    }else if(isCanShow(deviceConfig.isEnable(1073741841))){
                        showMessage(R.string.new_version);
                    }
                }
            }
        });
    }

    /**
     * 更新最新版本
     */
    public void startUpgrade() {}

    /**
     * Redraws every row and needs both the device and the group list, so it does nothing until
     * both have arrived; each observer calls it again whenever either changes. The group is found
     * by matching the group id, and null means no group matched.
     */
    public void updateData(){
        if (deviceItem == null || deviceGroupList.size() == 0){
            return;
        }
        DeviceGroup deviceGroup = null;
        for (DeviceGroup deviceGroupItem : deviceGroupList){
            if (TextUtils.equals(deviceGroupItem.getGroupId(), deviceItem.groupId())){
                deviceGroup = deviceGroupItem;
                break;
            }
        }
        // Type bits choose the label. For example, 3 (bits 2 and 1) gives NVR_IPC, 2 gives NVR, 5
        // (bits 4 and 1) gives XVR_IPC, and 1 or 9 give IPC. A value with none of these bits, such
        // as 0, keeps the IPC default.
        int deviceType = deviceItem.getDeviceType();
        String typeTextValue = "IPC";
        boolean isCahnnel = false;
        // Types 1 and 9 are tested first because both have bit 1 set, and bit 1 alone does not
        // make a channel.
        if (deviceType == 1 || deviceType == 9){
            typeTextValue = "IPC";
        }else if ((deviceType & 2) > 0){
            if ((deviceType & 1) > 0){
                typeTextValue = "NVR_IPC";
                isCahnnel = true;
            }else {
                typeTextValue = "NVR";
            }
        }else if ((deviceType & 4) > 0){
            if ((deviceType & 1) > 0){
                typeTextValue = "XVR_IPC";
                isCahnnel = true;
            }else {
                typeTextValue = "XVR";
            }
        }
        // A channel (NVR_IPC or XVR_IPC) labels its name row as channel name, which the rename
        // dialog then copies as its title.
        deviceNameLayoutTextView.setText(isCahnnel ? R.string.channel_name_tx : R.string.device_name);
        deviceTypeTextView.setText(typeTextValue);
        deviceSerialNumberTextView.setText(deviceItem.getSerialNumber());
        // Device attribute 3 equal to "1" means online; the drawable level switches between 2 for
        // online and 1 for offline.
        if (TextUtils.equals(deviceItem.queryDeviceAttr(3), "1")){
            deviceStatusTextView.setText(R.string.on_line);
            setImageLevel(deviceStatusTextView, 2, 0);
        }else {
            deviceStatusTextView.setText(R.string.off_line);
            setImageLevel(deviceStatusTextView, 1, 0);
        }
        deviceNameTextView.setText(deviceItem.deviceName());
        // A device whose group id matches no known group is shown as a direct device, and its
        // share and version rows are disabled.
        if (deviceGroup == null){
            deviceGroupNameTextView.setText(R.string.direct_devices);
            shareLayoutView.setEnabled(false);
            versionLayoutView.setEnabled(false);
        }else {
            deviceGroupNameTextView.setText(deviceGroup.getGroupName());
        }
        // The same channel test as the type label: bit 1 set with a type other than 1 or 9, e.g. 3
        // or 5. Channels lose group, share and version actions, and the delete button is hidden.
        if ((deviceType & 1) > 0
                && (deviceType != 1 && deviceType != 9)){
            groupLayoutView.setEnabled(false);
            shareLayoutView.setEnabled(false);
            versionLayoutView.setEnabled(false);
            getCustomTitleView().getTitleRightContentTextView().setVisibility(View.GONE);
        }else {
            // Before config has loaded the version row keeps its last state. After that, the show
            // bit enables the row and fills in the version text, and the setting bit decides if
            // the new-version tip appears.
            if (deviceConfig != null){
                if (isCanShow(deviceConfig.isEnable(1073741841))){
                    versionLayoutView.setEnabled(true);
                    deviceVersionTextView.setText(deviceConfig.queryAttr(1073741841, ""));
                    if (isCanSetting(deviceConfig.isEnable(1073741841))){
                        newVersionTipsView.setVisibility(View.VISIBLE);
                    }else {
                        newVersionTipsView.setVisibility(View.GONE);
                        // With no upgrade allowed, a status attribute of "2" on the version entry
                        // shows the upgrade tip message on every redraw.
                        if (TextUtils.equals(deviceConfig.queryAttr(1073741841, "status"), "2")){
                            showMessage(R.string.update_tip);
                        }
                    }
                }else {
                    versionLayoutView.setEnabled(false);
                    newVersionTipsView.setVisibility(View.GONE);
                }
            }
        }
        // Group "1" turns off group, share and version actions, whatever the type and config gave
        // above; loadShareData skips this group too.
        if (TextUtils.equals(deviceItem.groupId(), "1")){
            groupLayoutView.setEnabled(false);
            shareLayoutView.setEnabled(false);
            versionLayoutView.setEnabled(false);
        }
    }

    /**
     * 查询设备信息完成
     */
    public void queryDeviceComplete() {}

    /**
     * The direct-device ViewModel uses the default factory, while the other three use the shared
     * custom factory. All observers are bound to this activity's lifecycle.
     */
    private void initViewModel() {
        directDeviceViewModel = ViewModelProviders.of(this).get(DirectDeviceViewModel.class);
        deviceListViewModel = ViewModelProviders.of(this, CustomViewModelFactory.getInstance()).get(DeviceListViewModel.class);
        deviceShareViewModel = ViewModelProviders.of(this, CustomViewModelFactory.getInstance()).get(DeviceShareViewModel.class);
        deviceConfigViewModel = ViewModelProviders.of(this, CustomViewModelFactory.getInstance()).get(DeviceConfigViewModel.class);
        directDeviceViewModel.getDeleteSNDeviceResultLiveData().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean isSuccess) {
                // The result is used only if a delete is pending; a successful delete marks the
                // list as stale and closes the screen, while a failure just hides the loading
                // view.
                if (isWaitResult){
                    isWaitResult = false;
                    dismissLoading();
                    if (isSuccess != null && isSuccess){
                        isShouldUpdateDeviceList = true;
                        toBack();
                    }
                }
            }
        });
        deviceListViewModel.getGroupLiveData().observe(this, new Observer<List<DeviceGroup>>() {
            @Override
            public void onChanged(List<DeviceGroup> list) {
                // A null emission keeps the previous groups; a non-null one replaces them, even
                // with an empty list, which stops updateData from drawing.
                if (list != null){
                    deviceGroupList.clear();
                    deviceGroupList.addAll(list);
                    updateData();
                }
            }
        });
        // Searches top-level items first and then each item's child channels, and the first match
        // wins. The lambda variable hides the field, so the field is set through the outer
        // instance.
        deviceListViewModel.getBtvDeviceListLiveData().observe(this, new Observer<List<DeviceItem>>() {
            @Override
            public void onChanged(List<DeviceItem> deviceItems) {
                if (deviceItems == null){
                    return;
                }
                boolean isFind = false;
                for (DeviceItem deviceItem : deviceItems){
                    if (TextUtils.equals(deviceMark, deviceItem.deviceTagMark())){
                        DeviceInfoActivity.this.deviceItem = deviceItem;
                        updateData();
                        isFind = true;
                        break;
                    }else if (deviceItem.getChildList() != null){
                        boolean isFindChild = false;
                        for (DeviceItem channelItem : deviceItem.getChildList()){
                            if (TextUtils.equals(deviceMark, channelItem.deviceTagMark())){
                                DeviceInfoActivity.this.deviceItem = channelItem;
                                updateData();
                                isFind = true;
                                isFindChild = true;
                                break;
                            }
                        }
                        if (isFindChild){
                            break;
                        }
                    }
                }
                // The steps below run only on the first match since onPause. They fetch config
                // once and load the share count.
                if (isFind){
                    if (!isShouldGetShareData){
                        return;
                    }
                    isShouldGetShareData = false;
                    queryDeviceComplete();
                    if (deviceConfig == null){
                        if (deviceItem != null){
                            int deviceType = deviceItem.getDeviceType();
                            // Devices in group "-1" and channels never get a deviceConfig, so
                            // their version row is left as it was.
                            boolean ret = !TextUtils.equals(deviceItem.groupId(), "-1");
                            if ((deviceType & 1) > 0
                                    && (deviceType != 1 && deviceType != 9)){
                                ret = false;
                            }
                            if (ret){
                                deviceConfig = deviceItem.getDeviceConfig();
                                if (deviceConfig != null){
                                    updateData();
                                    // If the show bit of config id 1073741825 is not set yet, a
                                    // refresh is requested and the loading view is shown until a
                                    // result observer hides it.
                                    if (!isCanShow(deviceConfig.isEnable(1073741825))){
                                        showLoading();
                                        deviceConfig.refresh();
                                    }
                                }
                            }
                        }
                    }
                    loadShareData();
                }
            }
        });
        // Same matching and first-time load as the BTV list observer, applied to the IoT device
        // list.
        deviceListViewModel.getIotDeviceListLiveData().observe(this, new Observer<List<DeviceItem>>() {
            @Override
            public void onChanged(List<DeviceItem> deviceItems) {
                if (deviceItems == null){
                    return;
                }
                boolean isFind = false;
                for (DeviceItem deviceItem : deviceItems){
                    if (TextUtils.equals(deviceMark, deviceItem.deviceTagMark())){
                        DeviceInfoActivity.this.deviceItem = deviceItem;
                        updateData();
                        isFind = true;
                        break;
                    }else if (deviceItem.getChildList() != null){
                        boolean isFindChild = false;
                        for (DeviceItem channelItem : deviceItem.getChildList()){
                            if (TextUtils.equals(deviceMark, channelItem.deviceTagMark())){
                                DeviceInfoActivity.this.deviceItem = channelItem;
                                updateData();
                                isFind = true;
                                isFindChild = true;
                                break;
                            }
                        }
                        if (isFindChild){
                            break;
                        }
                    }
                }
                if (isFind){
                    if (!isShouldGetShareData){
                        return;
                    }
                    isShouldGetShareData = false;
                    queryDeviceComplete();
                    if (deviceConfig == null){
                        if (deviceItem != null){
                            int deviceType = deviceItem.getDeviceType();
                            boolean ret = !TextUtils.equals(deviceItem.groupId(), "-1");
                            if ((deviceType & 1) > 0
                                    && (deviceType != 1 && deviceType != 9)){
                                ret = false;
                            }
                            if (ret){
                                deviceConfig = deviceItem.getDeviceConfig();
                                if (deviceConfig != null){
                                    updateData();
                                    if (!isCanShow(deviceConfig.isEnable(1073741825))){
                                        showLoading();
                                        deviceConfig.refresh();
                                    }
                                }
                            }
                        }
                    }
                    loadShareData();
                }
            }
        });
        // Local direct and serial-number lists only update the displayed item. They never load
        // config or share data, and the return and break end the search the same way.
        deviceListViewModel.getLocalDirectDeviceList().observe(this, new Observer<List<DeviceItem>>() {
            @Override
            public void onChanged(List<DeviceItem> deviceItems) {
                if (deviceItems != null){
                    for (DeviceItem deviceItem : deviceItems){
                        if (TextUtils.equals(deviceMark, deviceItem.deviceTagMark())){
                            DeviceInfoActivity.this.deviceItem = deviceItem;
                            updateData();
                            return;
                        }else if (deviceItem.getChildList() != null){
                            boolean isFindChild = false;
                            for (DeviceItem channelItem : deviceItem.getChildList()){
                                if (TextUtils.equals(deviceMark, channelItem.deviceTagMark())){
                                    isFindChild = true;
                                    DeviceInfoActivity.this.deviceItem = channelItem;
                                    updateData();
                                    break;
                                }
                            }
                            if (isFindChild){
                                break;
                            }
                        }
                    }
                }
            }
        });
        deviceListViewModel.getLocalSNDeviceList().observe(this, new Observer<List<DeviceItem>>() {
            @Override
            public void onChanged(List<DeviceItem> deviceItems) {
                if (deviceItems != null){
                    for (DeviceItem deviceItem : deviceItems){
                        if (TextUtils.equals(deviceMark, deviceItem.deviceTagMark())){
                            DeviceInfoActivity.this.deviceItem = deviceItem;
                            updateData();
                            return;
                        }else if (deviceItem.getChildList() != null){
                            boolean isFindChild = false;
                            for (DeviceItem channelItem : deviceItem.getChildList()){
                                if (TextUtils.equals(deviceMark, channelItem.deviceTagMark())){
                                    isFindChild = true;
                                    DeviceInfoActivity.this.deviceItem = channelItem;
                                    updateData();
                                    break;
                                }
                            }
                            if (isFindChild){
                                break;
                            }
                        }
                    }
                }
            }
        });
        // Any emission hides the loading view, and a null list counts as zero users.
        deviceShareViewModel.getShareUser().observe(this, new Observer<List<IShareUser>>() {
            @Override
            public void onChanged(List<IShareUser> iShareUsers) {
                dismissLoading();
                int size = 0;
                if (iShareUsers != null){
                    size = iShareUsers.size();
                }
                deviceShareSizeTextView.setText(size + "");
            }
        });
        deviceListViewModel.getChangeDeviceNameLiveData().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean isSuccess) {
                if (isWaitResult){
                    isWaitResult = false;
                    // A null result clears the pending flag but leaves the loading view up and
                    // makes no other change.
                    if (isSuccess == null){
                        return;
                    }
                    dismissLoading();
                    if (isSuccess){
                        isShouldUpdateDeviceList = true;
                        // Success redraws from the same deviceItem, so the new name shows only
                        // once the ViewModel's device list reflects it.
                        updateData();
                    }
                }
            }
        });
        // The group-change result follows the same rules as the rename result, and toBack later
        // reports the change to the caller.
        deviceListViewModel.getChangeDeviceGroupLiveData().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean isSuccess) {
                if (isWaitResult){
                    isWaitResult = false;
                    if (isSuccess == null){
                        return;
                    }
                    dismissLoading();
                    if (isSuccess){
                        isShouldUpdateDeviceList = true;
                        updateData();
                    }
                }
            }
        });
        // A successful unbind closes the screen through toBack, so the caller receives the update
        // flag.
        deviceListViewModel.getUnbindLiveData().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean isSuccess) {
                if (isWaitResult){
                    isWaitResult = false;
                    if (isSuccess == null){
                        return;
                    }
                    dismissLoading();
                    if (isSuccess){
                        isShouldUpdateDeviceList = true;
                        toBack();
                    }
                }
            }
        });
        // An empty string only hides the loading view. Otherwise the text is parsed into the
        // current config, and a redraw follows only if config already exists.
        deviceConfigViewModel.getConfigInfoLiveData().observe(this, new Observer<String>() {
            @Override
            public void onChanged(String s) {
                dismissLoading();
                if (TextUtils.isEmpty(s)){
                    return;
                }
                if (deviceConfig != null){
                    deviceConfig.parse(s);
                    updateData();
                }
            }
        });
        // The upgrade tip shows only when bit 1 of the setting result is set and the upgrade was
        // sent from this screen. isSendUpgrade is then cleared, whatever the result.
        deviceConfigViewModel.getConfigSettingLiveData().observe(this, new Observer<Integer>() {
            @Override
            public void onChanged(Integer integer) {
                dismissLoading();
                if (integer == null){
                    return;
                }
                if ((integer & 1) > 0 && isSendUpgrade){
                    showMessage(R.string.update_tip);
                }
                if (isSendUpgrade){
                    isSendUpgrade = false;
                }
            }
        });
    }

    /**
     * Requests the share-user list, whose size is shown by the share observer. Group "1" devices
     * and channels are skipped, matching the rows updateData disables for them.
     */
    private void loadShareData(){
        if (deviceItem == null){
            return;
        }
        if (TextUtils.equals(deviceItem.groupId(), "1")){
            return;
        }
        int deviceType = deviceItem.getDeviceType();
        boolean ret = false;
        if ((deviceType & 1) > 0
                && (deviceType != 1 && deviceType != 9)){
            ret = true;
        }
        if (!ret){
            showLoading();
            deviceShareViewModel.getShareUserList(deviceItem);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Lets the next matching list emission after a return, for example from the sharing
        // screen, load the share count again.
        isShouldGetShareData = true;
    }

    /**
     * The result intent is set only when something changed; otherwise the result stays at its
     * default and the caller's parseResult falls back to the result code.
     */
    private void toBack(){
        if (isShouldUpdateDeviceList){
            Intent intent = new Intent();
            intent.putExtra(SHOULD_UPDATE_KEY, isShouldUpdateDeviceList);
            setResult(RESULT_OK, intent);
        }
        finish();
    }

    @Override
    public void onBackPressed() {
        if (isShouldUpdateDeviceList){
            toBack();
        }else{
            super.onBackPressed();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode){
            case REQUEST_GROUP:
                if (resultCode == RESULT_OK && data != null && data.hasExtra("result_key_for_group")){
                    String groupId = data.getStringExtra("result_key_for_group");
                    if (deviceItem != null && !TextUtils.equals(deviceItem.groupId(), groupId)){
                        showLoading();
                        isWaitResult = true;
                        deviceListViewModel.changedDeviceGroup(deviceItem, groupId);
                    }
                }
                break;
        }
    }

    public DeviceConfigViewModel getDeviceConfigViewModel() {
        return deviceConfigViewModel;
    }

    public DeviceItem getDeviceItem() {
        return deviceItem;
    }

    public TextView getDeviceVersionTextView() {
        return deviceVersionTextView;
    }

    public View getNewVersionTipsView() {
        return newVersionTipsView;
    }

    public View getVersionLayoutView() {
        return versionLayoutView;
    }

    /**
     * Bit 4 of a config enable value allows changing the setting. For example, 6 allows both show
     * and setting, and 2 allows show only.
     */
    private boolean isCanSetting(int value){
        return (value & 4) != 0;
    }

    /**
     * Bit 2 of a config enable value allows showing the entry.
     */
    private boolean isCanShow(int value){
        return (value & 2) != 0;
    }
}
