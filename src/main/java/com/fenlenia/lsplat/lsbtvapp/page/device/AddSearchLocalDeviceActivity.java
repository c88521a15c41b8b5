/*
 * Lets the user add a device found by a local network search, either binding it to the signed-in
 * account or saving it for direct connection. The device arrives as a serialized intent extra, and
 * the activity finishes at once when it is missing. Its fields can also be used straight away to
 * preview video. onCreate wires the click handlers first and then creates the view models and
 * their observers. Only after that does it read the login state, which decides three things:
 * whether group choice is enabled, whether the device-code check runs, and which save path the add
 * button takes. Group selection comes back through onActivityResult and setGroupName.
 */
package com.fenlenia.lsplat.lsbtvapp.page.device;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.fenlenia.lsplat.live.CustomViewModelFactory;
import com.fenlenia.lsplat.live.device.DeviceBindViewModel;
import com.fenlenia.lsplat.live.device.DeviceListViewModel;
import com.fenlenia.lsplat.live.device.DirectDeviceViewModel;
import com.fenlenia.lsplat.live.login.LoginViewModel;
import com.fenlenia.lsplat.lsbtvapp.HsBaseActivity;
import com.fenlenia.lsplat.lsbtvapp.R;
import com.fenlenia.lsplat.work.data.model.DeviceGroup;
import com.fenlenia.lsplat.work.data.model.LocalDevice;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class AddSearchLocalDeviceActivity extends HsBaseActivity {

    /**
     * Puts the device in the intent as a serializable extra, so LocalDevice must stay serializable
     * for onCreate to read it back.
     */
    public static void start(Context context, LocalDevice localDevice) {

        Intent intent = new Intent(context, AddSearchLocalDeviceActivity.class);
        intent.putExtra(LOCAL_DEVICE_KEY, localDevice);

        context.startActivity(intent);
    }

    private static final String LOCAL_DEVICE_KEY = "local_dev_k";
    /**
     * Request code used when ChooseGroupActivity is opened; onActivityResult accepts a group id
     * only when this same code comes back.
     */
    private static final int REQUEST_CODE = 926;

    private LocalDevice localDevice;
    /**
     * Group id sent with a bind request; "0" is the value setGroupName falls back to when the id
     * matches no known group.
     */
    private String currentGroupId = "0";

    private TextView ipAddressTextView;
    private EditText deviceNameEditText;
    private EditText deviceUserNameEditText;
    private EditText devicePasswordEditText;
    private TextView currentGroupNameTextView;

    /**
     * Latest groups from the device list view model, kept only while logged in; setGroupName looks
     * up the current id here.
     */
    private final List<DeviceGroup> groupList = new ArrayList<>();

    private LoginViewModel loginViewModel;
    private DirectDeviceViewModel directDeviceViewModel;
    private DeviceListViewModel deviceListViewModel;
    private DeviceBindViewModel deviceBindViewModel;

    private View deviceCodeLayoutView;
    private EditText deviceCodeEditText;
    private View deviceCodeDeleteView;

    /**
     * Starts true, so the code is required until the device-code check reports otherwise; the add
     * button reads it for a logged-in bind.
     */
    private boolean isNeedDeviceCode = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setStatusColor(getColorIntByRes(R.color.homeUserBackground),
                getColorIntByRes(R.color.progressBlackBackground));
        super.onCreate(savedInstanceState);
        setSupportSpringScroll(false);
        setContentView(R.layout.activity_add_search_local_device);
        getBaseRootView().setBackgroundResource(R.color.homeUserBackground);
        getCustomTitleView().setTitleContent(R.string.lan_search);
        getCustomTitleView().getRootView().setBackgroundResource(R.color.homeUserBackground);

        ipAddressTextView = findViewById(R.id.ip_addr_content);
        deviceNameEditText = findViewById(R.id.device_name);
        deviceUserNameEditText = findViewById(R.id.device_username);
        devicePasswordEditText = findViewById(R.id.device_password);
        currentGroupNameTextView = findViewById(R.id.current_group_name);

        deviceCodeLayoutView = findViewById(R.id.device_code_layout);
        deviceCodeEditText = findViewById(R.id.device_code);
        deviceCodeDeleteView = findViewById(R.id.device_code_delete);

        // Passing null for the toggle view means only the clear button behaviour is attached to
        // the device code field.
        setInputView(deviceCodeEditText, deviceCodeDeleteView, null);

        Intent intent = getIntent();
        if(intent.hasExtra(LOCAL_DEVICE_KEY)) localDevice = (LocalDevice) intent.getSerializableExtra(LOCAL_DEVICE_KEY);

        // Without a device there is nothing to show or save, so the activity closes; every
        // listener and observer below is set up only in the else branch.
        if(localDevice == null) finish();
        else {
            ipAddressTextView.setText(getString(R.string.ip) + " : " + localDevice.getDeviceIp());

            // Preview needs only the account and password; they are written onto the local device
            // and passed to the viewer, which does not require login or a device name.
            findViewById(R.id.view_video).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String userName = deviceUserNameEditText.getText().toString().trim();
                    String password = devicePasswordEditText.getText().toString().trim();

                    if(TextUtils.isEmpty(userName)) {
                        showMessage(R.string.user_null);
                        deviceUserNameEditText.requestFocus();
                    } else if(TextUtils.isEmpty(password)) {
                        showMessage(R.string.psw_null);
                        devicePasswordEditText.requestFocus();
                    } else {
                        localDevice.setDeviceAccount(userName);
                        localDevice.setDevicePwd(password);

                        ViewLocalDeviceActivity.start(AddSearchLocalDeviceActivity.this, localDevice);
                    }
                }
            });

            View choosGroupView = findViewById(R.id.to_choose_group);
            // Disabled until the login check further down turns it on, so a signed-out user cannot
            // pick a group.
            choosGroupView.setEnabled(false);

            choosGroupView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ChooseGroupActivity.start(AddSearchLocalDeviceActivity.this, currentGroupId, REQUEST_CODE);
                }
            });

            findViewById(R.id.device_add).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String deviceName = deviceNameEditText.getText().toString().trim();
                    String userName = deviceUserNameEditText.getText().toString().trim();
                    String password = devicePasswordEditText.getText().toString().trim();

                    if(TextUtils.isEmpty(deviceName)) {
                        showMessage(R.string.device_name_null);
                        deviceNameEditText.requestFocus();
                    } else if(TextUtils.isEmpty(userName)) {
                        showMessage(R.string.user_null);
                        deviceUserNameEditText.requestFocus();
                    } else if(TextUtils.isEmpty(password)) {
                        showMessage(R.string.psw_null);
                        devicePasswordEditText.requestFocus();
                    } else {
                        // Logged-in users bind the device to their account through the bind view
                        // model; everyone else saves the device for direct connection with its own
                        // address, port and channel count.
                        if(isLogin()) {
                            String deviceCode = deviceCodeEditText.getText().toString().trim();
                            // The code is demanded only while the device-code check has marked it
                            // as needed.
                            if(isNeedDeviceCode && TextUtils.isEmpty(deviceCode)) {
                                deviceCodeEditText.requestFocus();
                                showMessage(R.string.yzm_null);
                                return;
                            }
                            showLoading();
                            deviceBindViewModel.bindDevice(localDevice.getDeviceId(), deviceName, userName, password, deviceCode, currentGroupId);
                        } else {
                            try {
                                JSONObject data = new JSONObject();
                                data.put("deviceId", localDevice.getDeviceId());
                                // A device reporting more than one channel is saved as "NVR",
                                // otherwise as "IPC"; for example 4 channels gives "NVR" and 1
                                // gives "IPC".
                                data.put("saveDeviceType", (localDevice.getDevChannelNum() > 1) ? "NVR" : "IPC");
                                data.put("deviceName", deviceName);
                                data.put("account", userName);
                                data.put("password", password);
                                data.put("ip", localDevice.getDeviceIp());
                                data.put("port", localDevice.getDevicePort());
                                data.put("channelNumber", localDevice.getDevChannelNum());

                                showLoading();
                                // Loading stays on screen until the save-result observer dismisses
                                // it and closes the activity.
                                directDeviceViewModel.save(null, data.toString());
                            } catch(Exception exception) {

                            }
                        }
                    }
                }
            });

            // The view models are created here, after the click listeners, but before anything can
            // be clicked; this lets isLogin read a non-null loginViewModel from now on.
            loginViewModel = ViewModelProviders.of(this, CustomViewModelFactory.getInstance())
                    .get(LoginViewModel.class);
            directDeviceViewModel = ViewModelProviders.of(this).get(DirectDeviceViewModel.class);
            deviceBindViewModel = ViewModelProviders.of(this).get(DeviceBindViewModel.class);
            deviceListViewModel = ViewModelProviders.of(this, CustomViewModelFactory.getInstance())
                    .get(DeviceListViewModel.class);

            deviceListViewModel.getGroupLiveData().observe(this, new Observer<List<DeviceGroup>>() {
                @Override
                public void onChanged(List<DeviceGroup> deviceGroups) {
                    // Group updates are ignored while signed out, so groupList and the shown group
                    // name change only for a logged-in user.
                    if(deviceGroups != null && isLogin()) {
                        groupList.clear();
                        groupList.addAll(deviceGroups);

                        setGroupName();
                    }
                }
            });

            // Any save result, whatever its value, dismisses loading and closes the screen.
            directDeviceViewModel.getSaveDirectDeviceResultLiveData().observe(this, new Observer<Boolean>() {
                @Override
                public void onChanged(Boolean aBoolean) {
                    dismissLoading();
                    finish();
                }
            });

            loginViewModel.getLoginResult().observe(this, new Observer<Boolean>() {
                @Override
                public void onChanged(Boolean aBoolean) {

                }
            });
            // Only a TRUE result refreshes the device list and closes the screen; false or null
            // just removes the loading indicator and leaves the form open for another try.
            deviceBindViewModel.getBindStatusLiveData().observe(this, new Observer<Boolean>() {
                @Override
                public void onChanged(Boolean aBoolean) {
                    dismissLoading();
                    if(Boolean.TRUE.equals(aBoolean)) {
                        deviceListViewModel.getAllDevice();
                        finish();
                    }
                }
            });

            // Only an explicit FALSE hides the code field and drops the requirement; TRUE or null
            // shows it and keeps the code mandatory.
            deviceBindViewModel.getCheckDeviceCodeLiveData().observe(this, new Observer<Boolean>() {
                @Override
                public void onChanged(Boolean aBoolean) {
                    dismissLoading();
                    if(Boolean.FALSE.equals(aBoolean)) {
                        isNeedDeviceCode = false;
                        deviceCodeLayoutView.setVisibility(View.GONE);
                    } else {
                        isNeedDeviceCode = true;
                        deviceCodeLayoutView.setVisibility(View.VISIBLE);
                    }
                }
            });

            // Login state is read once at creation, after the observers are registered, so the
            // code check's result is handled by the observer above.
            if(isLogin()) {
                choosGroupView.setEnabled(true);
                showLoading();
                deviceBindViewModel.checkDeviceCode(localDevice.getDeviceId());
            } else {
                choosGroupView.setEnabled(false);
            }
        }

    }

    /**
     * Shows the name of the group whose id matches currentGroupId. If no group matches, for
     * example id "5" with a list holding only "1" and "2", it resets the id to "0" and shows the
     * default group label.
     */
    private void setGroupName() {
        boolean isFind = false;
        for(DeviceGroup group : groupList) {
            if(TextUtils.equals(currentGroupId, group.getGroupId())) {
                isFind = true;
                currentGroupNameTextView.setText(group.getGroupName());
                break;
            }
        }

        if(!isFind) {
            currentGroupId = "0";
            currentGroupNameTextView.setText(R.string.def_group);
        }

    }

    /**
     * Shows the clear button only while the field has text, clears and refocuses the field on tap,
     * and, when a toggle view is given, switches the field between masked and plain text.
     */
    private void setInputView(final EditText editText, final View clearView,
                              final ImageView passwordToggleView) {
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String input = s.toString();
                clearView.setVisibility(input.length() > 0 ? View.VISIBLE : View.GONE);
            }
        });

        clearView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editText.setText("");
                editText.requestFocus();
            }
        });

        if(passwordToggleView != null) {
            passwordToggleView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int viewId = v.getId();
                    boolean isShow = isShow(v);
                    // The visibility state is kept as a view tag keyed by the view's own id, so it
                    // flips on every tap; the first tap finds no tag, reads false, and unmasks the
                    // text.
                    v.setTag(viewId, !isShow);
                    if(isShow) {
                        ((ImageView) v).setImageResource(R.mipmap.password_invisible);
                        editText.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    } else {
                        ((ImageView) v).setImageResource(R.mipmap.password_visible);
                        editText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    }
                    // Changing the transformation method moves the cursor, so it is put back at
                    // the end of the text.
                    editText.setSelection(editText.getText().length());
                }
            });
        }

    }

    /**
     * Returns false when the tag is missing or is not a Boolean.
     */
    private boolean isShow(View view) {
        Object isShow = view.getTag(view.getId());
        return (isShow instanceof Boolean) && (boolean) isShow;
    }

    /**
     * Reports false until the login result LiveData holds a value, including before loginViewModel
     * is created.
     */
    private boolean isLogin() {
        if(loginViewModel != null && loginViewModel.getLoginResult().getValue() != null)
            return loginViewModel.getLoginResult().getValue();
        else return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            // The chosen group id comes back under "result_key_for_group"; setGroupName then
            // checks it against the known groups.
            if(data != null && data.hasExtra("result_key_for_group")) {
                currentGroupId = data.getStringExtra("result_key_for_group");
                setGroupName();
            }
        }
    }

}
