/*
 * A screen for adding or editing a locally connected camera, with three tabs: IPC and NVR devices
 * entered by address, port and credentials, and devices entered by serial number. When started
 * with a non-empty device mark it runs in edit mode. In that mode it observes two device lists
 * from DeviceListViewModel, finds the matching item and prefills the form through showContent.
 * toAdd and deleteDevice read only the form of the tab held in currentMenu, show a loader, and
 * hand the data to DirectDeviceViewModel. That view model's result LiveData observers dismiss the
 * loader and usually close the screen.
 */
package com.fenlenia.lsplat.lsbtvapp.page.device;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.fenlenia.lsplat.live.CustomViewModelFactory;
import com.fenlenia.lsplat.live.device.DeviceListViewModel;
import com.fenlenia.lsplat.live.device.DirectDeviceViewModel;
import com.fenlenia.lsplat.lsbtvapp.HsBaseActivity;
import com.fenlenia.lsplat.lsbtvapp.R;
import com.fenlenia.lsplat.lsbtvapp.dialog.WarningDialogFragment;
import com.fenlenia.lsplat.work.data.DeviceItem;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AddDirectDeviceActivity extends HsBaseActivity {

    /**
     * Intent extra key; a non-empty value switches the screen into edit mode for the device
     * carrying that mark.
     */
    private static final String DEVICE_MARK_KEY = "device_mark";

    /**
     * Pass null or an empty mark to add a new device. Pass an existing device's mark to edit it,
     * which adds a delete action, locks the tabs and labels the button Save.
     */
    public static void start(Context context, String deviceMark) {
        Intent intent = new Intent(context, AddDirectDeviceActivity.class);
        intent.putExtra(DEVICE_MARK_KEY, deviceMark);
        context.startActivity(intent);
    }

    /**
     * Tab identifiers compared in showMenu, toAdd and deleteDevice; the values only need to be
     * distinct.
     */
    private static final int IPC_MENU = 1;
    private static final int SN_MENU = 2;
    private static final int NVR_MENU = 3;

    /**
     * Built on the first delete tap and reused afterwards, so its listener is attached once.
     */
    private WarningDialogFragment unbindWarningDialogFragment;

    private EditText ipcDeviceName;
    private EditText ipcDeviceAddress;
    private EditText ipcDevicePrivatePort;
    private EditText ipcDeviceUsername;
    private EditText ipcDevicePassword;

    private TextView ipcMenuTextView;
    private TextView snMenuTextView;
    private TextView nvrMenuTextView;

    private EditText nvrDeviceName;
    private EditText nvrDeviceAddress;
    private EditText nvrDevicePrivatePort;
    private EditText nvrDeviceUsername;
    private EditText nvrDevicePassword;
    private EditText nvrDeviceChannelSize;
    private EditText snDeviceSerialNumber;
    private EditText snDeviceName;
    private EditText snDeviceUsername;
    private EditText snDevicePassword;

    /**
     * Selected tab, updated only through showMenu or showContent; toAdd and deleteDevice branch on
     * it to decide which form's fields to read.
     */
    private int currentMenu = IPC_MENU;

    private View ipcLayoutView;
    private View nvrLayoutView;
    private View snLayoutView;

    /**
     * Delivers the scanned serial number into the serial number field.
     */
    private ActivityResultLauncher<String> launcher;

    private DeviceListViewModel deviceListViewModel;
    private DirectDeviceViewModel directDeviceViewModel;
    /**
     * Empty means add mode; overwritten from the intent extra in onCreate.
     */
    private String deviceMark = "";
    /**
     * Device being edited. It stays null in add mode and until a list observer finds a match, and
     * it is passed as-is to save, so add mode sends null.
     */
    private DeviceItem deviceItem;

    private TextView deviceAdd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setStatusColor(getColorIntByRes(R.color.homeUserBackground), getColorIntByRes(R.color.progressBlackBackground));
        super.onCreate(savedInstanceState);

        // Activity Result launchers must be registered before the activity is started, which
        // registering in onCreate satisfies. The returned string is written unchanged into the
        // serial number field.
        launcher = registerForActivityResult(ScanAddDeviceActivity.LAUNCHER, new ActivityResultCallback<String>() {
            @Override
            public void onActivityResult(String result) {
                snDeviceSerialNumber.setText(result);
            }
        });

        setContentView(R.layout.activity_device_management);

        Intent intent = getIntent();
        // If the extra holds null, deviceMark becomes null; TextUtils.isEmpty treats null like an
        // empty string, so the screen still behaves as add mode.
        if (intent.hasExtra(DEVICE_MARK_KEY)) {
            deviceMark = intent.getStringExtra(DEVICE_MARK_KEY);
        }


        getBaseRootView().setBackgroundResource(R.color.homeUserBackground);
        getCustomTitleView().setTitleContent(R.string.add_local_device);

        getCustomTitleView().getRootView().setBackgroundResource(R.color.homeUserBackground);
        // In edit mode the right side of the title bar becomes a delete action guarded by a
        // confirmation dialog.
        if (!TextUtils.isEmpty(deviceMark)) {
            getCustomTitleView().setTitleRightContent(getString(R.string.delete));
            getCustomTitleView().getTitleRightContentTextView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Taps are ignored until a list observer has resolved deviceItem, so the
                    // serial-number delete path never receives a null item.
                    if(deviceItem == null) {
                        return;
                    }
                    if (unbindWarningDialogFragment == null) {
                        unbindWarningDialogFragment = new WarningDialogFragment("", getString(R.string.ensuredelete));
                        unbindWarningDialogFragment.setWarningDialogListener(new WarningDialogFragment.WarningDialogListener() {
                            @Override
                            public void onWarningDialogSure() {
                                deleteDevice();
                            }
                        });
                    }
                    unbindWarningDialogFragment.show(getSupportFragmentManager(), "unbind");
                }
            });
        }

        ipcMenuTextView = findViewById(R.id.ipc);
        snMenuTextView = findViewById(R.id.sn);
        nvrMenuTextView = findViewById(R.id.nvr);
        ipcLayoutView = findViewById(R.id.ipc_layout);
        snLayoutView = findViewById(R.id.sn_layout);
        nvrLayoutView = findViewById(R.id.nvr_layout);
        ipcDeviceName = findViewById(R.id.ipc_device_name);
        ipcDeviceAddress = findViewById(R.id.ipc_device_address);
        ipcDevicePrivatePort = findViewById(R.id.ipc_device_private_port);
        ipcDeviceUsername = findViewById(R.id.ipc_device_username);
        ipcDevicePassword = findViewById(R.id.ipc_device_password);

        snDeviceSerialNumber = findViewById(R.id.sn_device_serial_number);
        snDeviceName = findViewById(R.id.sn_device_name);
        snDeviceUsername = findViewById(R.id.sn_device_username);
        snDevicePassword = findViewById(R.id.sn_device_password);


        nvrDeviceName = findViewById(R.id.nvr_device_name);
        nvrDeviceAddress = findViewById(R.id.nvr_device_address);
        nvrDevicePrivatePort = findViewById(R.id.nvr_device_private_port);
        nvrDeviceUsername = findViewById(R.id.nvr_device_username);
        nvrDevicePassword = findViewById(R.id.nvr_device_password);
        nvrDeviceChannelSize = findViewById(R.id.channel_size);
        // The NVR channel count defaults to 4. In edit mode showContent overwrites it when the
        // stored attributes contain a channelNumber key.
        nvrDeviceChannelSize.setText("4");

        deviceAdd = findViewById(R.id.device_add);
        // One click handler (toAdd) serves both modes; only the label differs.
        if(!TextUtils.isEmpty(deviceMark)) {
            deviceAdd.setText(R.string.save);
        } else {
            deviceAdd.setText(R.string.add);
        }

        findViewById(R.id.to_scan).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts the scanner; the result returns through the callback registered at the
                // top of onCreate.
                launcher.launch("1");
            }
        });

        ipcMenuTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In edit mode tab switching is disabled, so the tab shown is the one showContent
                // derived from the stored device.
                if(!TextUtils.isEmpty(deviceMark)) return;
                showMenu(IPC_MENU);
            }
        });
        snMenuTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!TextUtils.isEmpty(deviceMark)) return;
                showMenu(SN_MENU);
            }
        });
        nvrMenuTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!TextUtils.isEmpty(deviceMark)) return;
                showMenu(NVR_MENU);
            }
        });

        findViewById(R.id.device_add).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toAdd();
            }
        });

        // IPC is the initial tab; showContent may switch it once the edited device is found.
        showMenu(IPC_MENU);
        // Scoped to this activity, so the same instance and its LiveData survive configuration
        // changes.
        directDeviceViewModel = ViewModelProviders.of(this).get(DirectDeviceViewModel.class);
        // Any emitted value dismisses the loader and closes the screen; the Boolean itself is not
        // inspected here, nor in the two delete observers below.
        directDeviceViewModel.getSaveDirectDeviceResultLiveData().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean success) {
                dismissLoading();
                finish();
            }
        });
        directDeviceViewModel.getDeleteSNDeviceResultLiveData().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean aBoolean) {
                dismissLoading();
                finish();
            }
        });

        directDeviceViewModel.getDeleteDirectDeviceResultLiveData().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean aBoolean) {
                dismissLoading();
                finish();
            }
        });
        // Unlike the other observers, this one closes the screen only on true. On null or false
        // the loader is removed but the form stays open, so the user can correct it and retry.
        directDeviceViewModel.getSaveSNDeviceLiveData().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean aBoolean) {
                dismissLoading();
                if(aBoolean == null || !aBoolean) return;
                finish();
            }
        });

        // The device lists are observed only in edit mode, because they are used solely to locate
        // the device being edited.
        if (!TextUtils.isEmpty(deviceMark)) {
            // Created through the custom factory, unlike DirectDeviceViewModel above, which uses
            // the default provider.
            deviceListViewModel = ViewModelProviders.of(this, CustomViewModelFactory.getInstance()).get(DeviceListViewModel.class);

            // Looks for the item whose tag mark equals deviceMark, checking each top-level item
            // and then its children; the first match wins. Example: for a list [A with children B,
            // C] and C's mark, A fails, the inner loop finds C and both loops stop. The early
            // return once deviceItem is set keeps later emissions from refilling the form over the
            // user's edits.
            deviceListViewModel.getLocalDirectDeviceList().observe(this, new Observer<List<DeviceItem>>() {
                @Override
                public void onChanged(List<DeviceItem> list) {
                    if (list == null || deviceItem != null) return;
                    for (DeviceItem item : list) {
                        boolean isDeviceMark = false;
                        if (TextUtils.equals(deviceMark, item.deviceTagMark())) {
                            isDeviceMark = true;
                            deviceItem = item;
                        } else {
                            if (item.getChildList() != null) {
                                for (DeviceItem subItem : item.getChildList()) {
                                    if (TextUtils.equals(deviceMark, subItem.deviceTagMark())) {
                                        isDeviceMark = true;
                                        deviceItem = subItem;
                                        break;
                                    }
                                }
                            }
                        }
                        if (isDeviceMark) {
                            break;
                        }
                    }

                    if(deviceItem != null) {
                        showContent();
                    }
                }
            });

            // Same search over the serial-number device list. Whichever observer matches first
            // sets deviceItem, and the other then returns early on every later emission.
            deviceListViewModel.getLocalSNDeviceList().observe(this, new Observer<List<DeviceItem>>() {
                @Override
                public void onChanged(List<DeviceItem> list) {
                    if (list == null || deviceItem != null) return;
                    for (DeviceItem item : list) {
                        boolean isDeviceMark = false;
                        if (TextUtils.equals(deviceMark, item.deviceTagMark())) {
                            isDeviceMark = true;
                            deviceItem = item;
                        } else {
                            if (item.getChildList() != null) {
                                for (DeviceItem subItem : item.getChildList()) {
                                    if (TextUtils.equals(deviceMark, subItem.deviceTagMark())) {
                                        isDeviceMark = true;
                                        deviceItem = subItem;
                                        break;
                                    }
                                }
                            }
                        }
                        if (isDeviceMark) {
                            break;
                        }
                    }

                    if(deviceItem != null) {
                        showContent();
                    }
                }
            });
        }
    }

    /**
     * Prefills the form from deviceItem by choosing a branch on a bit of its source value. For
     * example, a source of 9 (binary 1001) has that bit set and opens the serial-number tab, while
     * a source of 4 does not and takes the address-based branch.
     */
    private void showContent() {
        if(deviceItem != null) {
            // source flag 8 marks a device added by serial number
            if((deviceItem.deviceSource() & 8) > 0) {
                showMenu(SN_MENU);
                snDeviceSerialNumber.setText(deviceItem.getSerialNumber());
                snDeviceName.setText(deviceItem.deviceName());
                // The attribute string is parsed as JSON holding account and password. If parsing
                // throws JSONException, the credential fields stay empty, but serial number and
                // name are already filled.
                String attrInfo = deviceItem.queryDeviceAttr(2);
                try {
                    JSONObject jsonObject = new JSONObject(attrInfo);
                    String user = jsonObject.optString("account");
                    String pass = jsonObject.optString("password");
                    snDeviceUsername.setText(user);
                    snDevicePassword.setText(pass);
                } catch (JSONException ignored) {}
            } else {
                // IPC is the fallback tab. When the attributes have no saveDeviceType key,
                // showMenu is not called here and the IPC tab set in onCreate remains.
                int showMenu = IPC_MENU;
                String attrInfo = deviceItem.queryDeviceAttr(4);
                try {
                    JSONObject jsonObject = new JSONObject(attrInfo);
                    if(jsonObject.has("saveDeviceType")) {
                        String type = jsonObject.optString("saveDeviceType");
                        // Both "IPC" and "FISH" select the IPC tab; any other type value,
                        // including an empty one, selects the NVR tab.
                        if(TextUtils.equals(type, "IPC") || TextUtils.equals(type, "FISH")) {
                            showMenu = IPC_MENU;
                        } else {
                            showMenu = NVR_MENU;
                        }
                        currentMenu = showMenu;
                        showMenu(showMenu);
                    }
                    if(jsonObject.has("deviceId")) {
                        jsonObject.optString("deviceId");
                    }
                    // Shared keys are written to both the IPC and NVR fields, so whichever tab
                    // ends up shown is filled. Any exception stops filling at that key, and fields
                    // set earlier keep their values.
                    if(jsonObject.has("deviceName")) {
                        String deviceName = jsonObject.optString("deviceName");
                        ipcDeviceName.setText(deviceName);
                        nvrDeviceName.setText(deviceName);
                    }
                    if(jsonObject.has("account")) {
                        String account = jsonObject.optString("account");
                        ipcDeviceUsername.setText(account);
                        nvrDeviceUsername.setText(account);
                    }
                    if(jsonObject.has("password")) {
                        String password = jsonObject.optString("password");
                        ipcDevicePassword.setText(password);
                        nvrDevicePassword.setText(password);
                    }
                    if(jsonObject.has("ip")) {
                        String ip = jsonObject.optString("ip");
                        ipcDeviceAddress.setText(ip);
                        nvrDeviceAddress.setText(ip);
                    }
                    if(jsonObject.has("port")) {
                        String port = jsonObject.optString("port");
                        nvrDevicePrivatePort.setText(port);
                        ipcDevicePrivatePort.setText(port);
                    }
                    if(jsonObject.has("channelNumber")) {
                        // toAdd stores channelNumber as text, for example "4"; optInt converts
                        // that string to 4. A value it cannot convert yields 0.
                        int channelNumber = jsonObject.optInt("channelNumber");
                        nvrDeviceChannelSize.setText(String.valueOf(channelNumber));
                    }
                } catch (Exception ignored) {}
            }
        }
    }

    /**
     * Validates the current tab's fields in screen order and stops at the first empty one with a
     * toast. Input is trimmed first, so a field holding only spaces counts as empty. Only when
     * every field passes does it show the loader and call the view model.
     */
    private void toAdd() {
        switch (currentMenu) {
            case IPC_MENU: {
                String name = ipcDeviceName.getText().toString().trim();
                String address = ipcDeviceAddress.getText().toString().trim();
                String privatePort = ipcDevicePrivatePort.getText().toString().trim();
                String username = ipcDeviceUsername.getText().toString().trim();
                String password = ipcDevicePassword.getText().toString().trim();
                // Each check returns immediately, so only the first missing field is reported per
                // tap.
                if (TextUtils.isEmpty(name)) {
                    Toast.makeText(this, getString(R.string.device_name_null), Toast.LENGTH_SHORT)
                            .show();
                    return;
                }

                if(TextUtils.isEmpty(address)) {
                    Toast.makeText(this, getString(R.string.ip) + getString(R.string.null_tip), Toast.LENGTH_SHORT).show();
                    return;
                }

                if(TextUtils.isEmpty(privatePort)) {
                    Toast.makeText(this, getString(R.string.hint_rtsp) + getString(R.string.null_tip), Toast.LENGTH_SHORT).show();
                    return;
                }

                if(TextUtils.isEmpty(username)) {
                    Toast.makeText(this, getString(R.string.user_null), Toast.LENGTH_SHORT).show();
                    return;
                }
                if(TextUtils.isEmpty(password)) {
                    Toast.makeText(this, getString(R.string.psw_null), Toast.LENGTH_SHORT).show();
                    return;
                }
                // The keys mirror those showContent reads back: deviceId is empty, saveDeviceType
                // is "IPC" and channelNumber is fixed at "1". If building the JSON throws, neither
                // the loader nor the save runs.
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("deviceId", "");
                    jsonObject.put("saveDeviceType", "IPC");
                    jsonObject.put("deviceName", name);
                    jsonObject.put("account", username);
                    jsonObject.put("password", password);
                    jsonObject.put("ip", address);
                    jsonObject.put("port", privatePort);
                    jsonObject.put("channelNumber", "1");
                    showLoading();
                    // Result arrives on getSaveDirectDeviceResultLiveData, whose observer closes
                    // the screen.
                    directDeviceViewModel.save(deviceItem, jsonObject.toString());
                } catch (Exception ignored) {}
            }break;
            // Serial-number devices are passed as separate fields rather than a JSON payload, and
            // their result arrives on getSaveSNDeviceLiveData.
            case SN_MENU: {
                String serialNumber = snDeviceSerialNumber.getText().toString().trim();
                String name = snDeviceName.getText().toString().trim();
                String username = snDeviceUsername.getText().toString().trim();
                String password = snDevicePassword.getText().toString().trim();
                if(TextUtils.isEmpty(serialNumber)) {
                    Toast.makeText(this,getString(R.string.serial_number) + getString(R.string.null_tip),Toast.LENGTH_SHORT).show();
                    return;
                }
                if(TextUtils.isEmpty(name)) {
                    Toast.makeText(this,getString(R.string.device_name_null),Toast.LENGTH_SHORT).show();
                    return;
                }
                if(TextUtils.isEmpty(username)) {
                    Toast.makeText(this,getString(R.string.user_null),Toast.LENGTH_SHORT).show();
                    return;
                }
                if(TextUtils.isEmpty(password)) {
                    Toast.makeText(this,getString(R.string.psw_null),Toast.LENGTH_SHORT).show();
                    return;
                }
                // The loader is shown only after every check passes, so a failed validation never
                // leaves it on screen.
                showLoading();
                directDeviceViewModel.saveSNDevice(serialNumber, name, username, password);
                break;
            }
            // Same flow as IPC, plus a required channel count sent exactly as typed, with
            // saveDeviceType "NVR".
            case NVR_MENU: {
                String name = nvrDeviceName.getText().toString().trim();
                String address = nvrDeviceAddress.getText().toString().trim();
                String privatePort = nvrDevicePrivatePort.getText().toString().trim();
                String username = nvrDeviceUsername.getText().toString().trim();
                String password = nvrDevicePassword.getText().toString().trim();
                String channelSize = nvrDeviceChannelSize.getText().toString().trim();
                if (TextUtils.isEmpty(name)) {
                    Toast.makeText(this, getString(R.string.device_name_null), Toast.LENGTH_SHORT)
                            .show();
                    return;
                }

                if(TextUtils.isEmpty(address)) {
                    Toast.makeText(this, getString(R.string.ip) + getString(R.string.null_tip), Toast.LENGTH_SHORT).show();
                    return;
                }

                if(TextUtils.isEmpty(privatePort)) {
                    Toast.makeText(this, getString(R.string.hint_rtsp) + getString(R.string.null_tip), Toast.LENGTH_SHORT).show();
                    return;
                }

                if(TextUtils.isEmpty(username)) {
                    Toast.makeText(this, getString(R.string.user_null), Toast.LENGTH_SHORT).show();
                    return;
                }
                if(TextUtils.isEmpty(password)) {
                    Toast.makeText(this, getString(R.string.psw_null), Toast.LENGTH_SHORT).show();
                    return;
                }
                if(TextUtils.isEmpty(channelSize)) {
                    Toast.makeText(this, getString(R.string.channel) + getString(R.string.null_tip), Toast.LENGTH_SHORT).show();
                    return;
                }
                // The same keys as the IPC payload, so showContent can refill either tab from what
                // is saved here.
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("deviceId", "");
                    jsonObject.put("saveDeviceType", "NVR");
                    jsonObject.put("deviceName", name);
                    jsonObject.put("account", username);
                    jsonObject.put("password", password);
                    jsonObject.put("ip", address);
                    jsonObject.put("port", privatePort);
                    jsonObject.put("channelNumber", channelSize);
                    showLoading();
                    directDeviceViewModel.save(deviceItem, jsonObject.toString());
                } catch (Exception ignored) {}
                break;
            }
        }
    }

    /**
     * Runs only after the dialog is confirmed, so deviceItem is already non-null. The IPC and NVR
     * tabs delete by address and port read from the IPC form fields. showContent writes the same
     * stored ip and port into both forms, so these fields carry the loaded values.
     */
    private void deleteDevice() {
        switch (currentMenu) {
            case IPC_MENU:
            case NVR_MENU:
            {
                showLoading();
                String address = ipcDeviceAddress.getText().toString().trim();
                String privatePort = ipcDevicePrivatePort.getText().toString().trim();
                if(address != null && privatePort != null) {
                    directDeviceViewModel.delete(address, privatePort);
                }
            }break;
            case SN_MENU:
                showLoading();
                // Unlike the address-based path, the serial-number delete passes the whole loaded
                // item.
                directDeviceViewModel.deleteSnDevice(deviceItem);
                break;
        }
    }
    /**
     * Records the tab and updates the visuals: the chosen tab's background gets level 2 and the
     * other two get level 1. It hides the two other layouts and animates the chosen one in. Any
     * other value only updates currentMenu.
     */
    private void showMenu(int menu) {
        currentMenu = menu;
        if(menu == IPC_MENU) {
            setDrawableLevel(ipcMenuTextView, 2);
            setDrawableLevel(snMenuTextView, 1);
            setDrawableLevel(nvrMenuTextView, 1);
            animationDismissView(snLayoutView);
            animationDismissView(nvrLayoutView);
            animationShowView(ipcLayoutView);
        } else if(menu == SN_MENU) {
            setDrawableLevel(ipcMenuTextView, 1);
            setDrawableLevel(snMenuTextView, 2);
            setDrawableLevel(nvrMenuTextView, 1);
            animationDismissView(ipcLayoutView);
            animationDismissView(nvrLayoutView);
            animationShowView(snLayoutView);
        } else if(menu == NVR_MENU) {
            setDrawableLevel(ipcMenuTextView, 1);
            setDrawableLevel(snMenuTextView, 1);
            setDrawableLevel(nvrMenuTextView, 2);
            animationDismissView(snLayoutView);
            animationDismissView(ipcLayoutView);
            animationShowView(nvrLayoutView);
        }
    }

    /**
     * Level changes are visible only if the background drawable reacts to its level; views without
     * a background are skipped.
     */
    private void setDrawableLevel(View view, int level) {
        Drawable drawable = view.getBackground();
        if(drawable != null) {
            drawable.setLevel(level);
        }
    }
}
