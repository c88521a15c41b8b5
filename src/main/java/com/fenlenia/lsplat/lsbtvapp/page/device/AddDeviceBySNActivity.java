/*
 * Binds a device by serial number: the user fills in the serial, name, account, password and
 * sometimes a verification code, and the bind request goes to DeviceBindViewModel together with
 * the chosen group id. onCreate wires the views and observers through init, then getData fills in
 * the serial from the launch intent and starts a code check. toCheckDeviceCode asks whether the
 * current serial needs a code, and its answer shows or hides the code row. Group choice goes
 * through ChooseGroupActivity, and onActivityResult maps the returned id to a name from the list
 * that DeviceListViewModel delivers. A successful bind refreshes the device list and closes the
 * screen.
 */
package com.fenlenia.lsplat.lsbtvapp.page.device;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.fenlenia.lsplat.live.CustomViewModelFactory;
import com.fenlenia.lsplat.live.device.DeviceBindViewModel;
import com.fenlenia.lsplat.live.device.DeviceListViewModel;
import com.fenlenia.lsplat.lsbtvapp.HsBaseActivity;
import com.fenlenia.lsplat.lsbtvapp.R;
import com.fenlenia.lsplat.work.data.model.DeviceGroup;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Description: 通过序列号添加设备
 */
public class AddDeviceBySNActivity extends HsBaseActivity {

    /**
     * Intent extra key that start() uses to pass the serial to fill in; getData reads it back.
     */
    private static final String SN_PARAMS_KEY = "sn_params";
    /**
     * Request code for ChooseGroupActivity; onActivityResult only accepts results that carry this
     * code.
     */
    private static final int REQUEST_CODE = 926;

    private EditText serialNumberEditText;
    private View serialNumberDeleteView;

    private EditText deviceNameEditText;
    private View deviceNameDeleteView;

    private EditText deviceAccountEditText;
    private View deviceAccountDeleteView;

    private EditText devicePasswordEditText;
    private View devicePasswordDeleteView;
    private ImageView devicePasswordShowImageView;

    /**
     * Row around the verification code field; it is shown or hidden in step with isNeedDeviceCode.
     */
    private View deviceCodeLayoutView;
    private EditText deviceCodeEditText;
    private View deviceCodeDeleteView;


    private TextView currentGroupNameTextView;

    /**
     * Group id sent with the bind request; "0" is the fallback that setGroupName restores when the
     * id is not in groupList, and it is shown with the default group label.
     */
    private String currentGroupId = "0";
    /**
     * Copy of the latest group list from DeviceListViewModel; it is cleared and refilled on each
     * non-null emission.
     */
    private final List<DeviceGroup> groupList = new ArrayList<>();
    private DeviceListViewModel deviceListViewModel;
    private DeviceBindViewModel deviceBindViewModel;

    public static void start(Context context, String params) {
        Intent intent = new Intent(context, AddDeviceBySNActivity.class);
        intent.putExtra(SN_PARAMS_KEY, params);
        context.startActivity(intent);
    }

    /**
     * 记录上次检查验证码时的序列号，如果相同，则不再重复检查
     */
    private String lastCheckData = "";
    /**
     * Starts true, so a code is required until a check reports false; toBind reads it to decide
     * whether an empty code blocks binding.
     */
    private boolean isNeedDeviceCode = true;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        setStatusColor(getColorIntByRes(R.color.homeUserBackground), getColorIntByRes(R.color.progressBlackBackground));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_device_by_s_n);
        getBaseRootView().setBackgroundResource(R.color.homeUserBackground);
        getCustomTitleView().setTitleContent(R.string.serial_add);
        getCustomTitleView().getRootView().setBackgroundResource(R.color.homeUserBackground);
        // init must run before getData, because getData writes into serialNumberEditText and the
        // check it starts uses deviceCodeLayoutView and deviceBindViewModel.
        init();
        getData();
    }

    private void init() {
        serialNumberEditText = findViewById(R.id.serial_number);
        serialNumberDeleteView = findViewById(R.id.serial_number_delete);
        deviceNameEditText = findViewById(R.id.device_name);
        deviceNameDeleteView = findViewById(R.id.device_name_delete);
        deviceAccountEditText = findViewById(R.id.device_account);
        deviceAccountDeleteView = findViewById(R.id.device_account_delete);
        devicePasswordEditText = findViewById(R.id.device_password);
        devicePasswordDeleteView = findViewById(R.id.device_password_delete);
        devicePasswordShowImageView = findViewById(R.id.device_password_show);
        deviceCodeLayoutView = findViewById(R.id.device_code_layout);
        deviceCodeEditText = findViewById(R.id.device_code);
        deviceCodeDeleteView = findViewById(R.id.device_code_delete);
        currentGroupNameTextView = findViewById(R.id.current_group_name);
        findViewById(R.id.to_choose_group).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ChooseGroupActivity.start(AddDeviceBySNActivity.this, currentGroupId, REQUEST_CODE);
            }
        });
        findViewById(R.id.to_bind).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toBind();
            }
        });
        setInputView(serialNumberEditText, serialNumberDeleteView, null);
        setInputView(deviceNameEditText, deviceNameDeleteView, null);
        setInputView(deviceAccountEditText, deviceAccountDeleteView, null);
        setInputView(deviceCodeEditText, deviceCodeDeleteView, null);
        setInputView(devicePasswordEditText, devicePasswordDeleteView, devicePasswordShowImageView);

        deviceListViewModel = ViewModelProviders.of(this, CustomViewModelFactory.getInstance()).get(DeviceListViewModel.class);
        deviceListViewModel.getGroupLiveData().observe(this, new Observer<List<DeviceGroup>>() {
            @Override
            public void onChanged(List<DeviceGroup> deviceGroups) {
                // A null emission is ignored, so the last known list stays in place.
                if (deviceGroups != null) {
                    groupList.clear();
                    groupList.addAll(deviceGroups);
                    // The name is looked up again because the current id may be gone from the new
                    // list, and in that case it falls back to "0".
                    setGroupName();
                }
            }
        });


        deviceBindViewModel = ViewModelProviders.of(this).get(DeviceBindViewModel.class);
        deviceBindViewModel.getBindStatusLiveData().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean aBoolean) {
                // The loading started in toBind is dismissed whatever the result; only TRUE closes
                // the screen, so false or null leaves the form open for another try.
                dismissLoading();
                if (Boolean.TRUE.equals(aBoolean)) {
                    // The device list is refreshed before finishing, so the new device can show up
                    // there.
                    deviceListViewModel.getAllDevice();
                    AddDeviceBySNActivity.this.finish();
                }
            }
        });

        deviceBindViewModel.getCheckDeviceCodeLiveData().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean aBoolean) {
                dismissLoading();
                // Only an explicit FALSE hides the code row; TRUE or null keeps the code required.
                if (Boolean.FALSE.equals(aBoolean)) {
                    isNeedDeviceCode = false;
                    //不需要验证码
                    deviceCodeLayoutView.setVisibility(View.GONE);
                } else {
                    isNeedDeviceCode = true;
                    deviceCodeLayoutView.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Fills in the serial from the launch intent and checks it at once; the loading shown here is
     * dismissed by the code-check observer.
     */
    private void getData() {
        Intent intent = getIntent();
        if (intent.hasExtra(SN_PARAMS_KEY)) {
            String params = intent.getStringExtra(SN_PARAMS_KEY);
            serialNumberEditText.setText(params);
            showLoading();
            toCheckDeviceCode();
        }
    }

    /**
     * 管理输入框输入
     */
    private void setInputView(EditText loginEditText, View deleteView, ImageView showImageView) {
        // Shows the clear button only while the field holds text; for example, after the field is
        // cleared, afterTextChanged sees length 0 and hides it.
        loginEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                final String text = s.toString();
                deleteView.setVisibility(text.length() > 0 ? View.VISIBLE : View.GONE);
            }
        });
        // Setting "" fires afterTextChanged, which hides this clear button again; focus goes back
        // to the field.
        deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loginEditText.setText("");
                loginEditText.requestFocus();
            }
        });
        // Only the password field passes a toggle image, so the other fields skip this.
        if (showImageView != null) {
            showImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The shown or hidden state is stored as a tag keyed by the view's own id. On
                    // the first tap there is no tag yet, so isShow is false, the tag becomes true
                    // and the text is revealed.
                    final int id = v.getId();
                    final boolean isShow = isShow(v);
                    v.setTag(id, !isShow);
                    // When the text is currently shown it is masked again; otherwise it is
                    // revealed with the visible icon.
                    if (isShow) {
                        ((ImageView) v).setImageResource(R.mipmap.password_invisible);
                        loginEditText.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    } else {
                        ((ImageView) v).setImageResource(R.mipmap.password_visible);
                        loginEditText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    }
                    // Changing the transformation method can move the cursor, so it is put back at
                    // the end of the text.
                    loginEditText.setSelection(loginEditText.getText().length());
                }
            });
        }
    }

    private boolean isShow(View view) {
        // A missing or non-Boolean tag counts as hidden.
        final Object tag = view.getTag(view.getId());
        if (tag instanceof Boolean) {
            return (boolean) tag;
        } else {
            return false;
        }
    }

    /**
     * Linear search by id with TextUtils.equals, which also matches two null values. When no group
     * matches, the id is reset to "0" and the default group label is shown.
     */
    private void setGroupName() {
        boolean isExists = false;
        for (DeviceGroup deviceGroup : groupList) {
            if (TextUtils.equals(currentGroupId, deviceGroup.getGroupId())) {
                currentGroupNameTextView.setText(deviceGroup.getGroupName());
                isExists = true;
                break;
            }
        }
        if (!isExists) {
            //不存在，设置为默认分组
            currentGroupId = "0";
            currentGroupNameTextView.setText(R.string.def_group);
        }
    }

    private void toBind() {
        // matches() needs the whole string to match, so the serial must be exactly 13 digits:
        // "1234567890123" passes, but 12 digits or any letter fails.
        Pattern pattern = Pattern.compile("[0-9]{13}");
        String serialNumber = serialNumberEditText.getText().toString().trim();
        String deviceName = deviceNameEditText.getText().toString().trim();
        String deviceAccount = deviceAccountEditText.getText().toString().trim();
        String psw = devicePasswordEditText.getText().toString().trim();
        String yzm = deviceCodeEditText.getText().toString().trim();
        // Fields are checked in order and the first empty one gets focus and a message; the serial
        // format is checked only after all of them are filled.
        if (TextUtils.isEmpty(serialNumber)) {
            serialNumberEditText.requestFocus();
            Toast.makeText(this, getString(R.string.serial_null), Toast.LENGTH_SHORT).show();
            return;
        }
        if (TextUtils.isEmpty(deviceName)) {
            deviceNameEditText.requestFocus();
            Toast.makeText(this, getString(R.string.device_name_null), Toast.LENGTH_SHORT).show();
            return;
        }
        if (TextUtils.isEmpty(deviceAccount)) {
            deviceAccountEditText.requestFocus();
            Toast.makeText(this, getString(R.string.user_null), Toast.LENGTH_SHORT).show();
            return;
        }
        if (TextUtils.isEmpty(psw)) {
            devicePasswordEditText.requestFocus();
            Toast.makeText(this, getString(R.string.psw_null), Toast.LENGTH_SHORT).show();
            return;
        }
        // The code is required only while isNeedDeviceCode is true; otherwise an empty yzm is
        // accepted and still passed to bindDevice.
        if (isNeedDeviceCode && TextUtils.isEmpty(yzm)) {
            deviceCodeEditText.requestFocus();
            showMessage(R.string.yzm_null);
            return;
        }

        if (!pattern.matcher(serialNumber).matches()) {
            showMessage(R.string.device_id_error);
        } else {
            // The loading is dismissed by the bind-status observer in init.
            showLoading();
            deviceBindViewModel.bindDevice(serialNumber, deviceName, deviceAccount, psw, yzm, currentGroupId);
        }
    }

    /**
     * @return true 为不符合要求
     */
    private boolean checkValue(View view, String value) {
        // Puts focus on the given view and shows the generic fill-in tip when the value is empty.
        if (TextUtils.isEmpty(value)) {
            view.requestFocus();
            showMessage(R.string.write_tips);
            return true;
        } else {
            return false;
        }
    }

    /**
     * 检查设备是否需要验证码
     */
    private void toCheckDeviceCode() {
        // Despite the name, this holds the trimmed serial number.
        final String account = serialNumberEditText.getText().toString().trim();
        // A repeat check is skipped while the serial is unchanged. Because lastCheckData starts as
        // "", an empty field is not checked until something has been typed.
        if (TextUtils.equals(lastCheckData, account)) {
            return;
        }
        lastCheckData = account;
        // Returns to the "code required" state before the answer arrives, so a "no code" result
        // for an earlier serial does not carry over to a new one.
        isNeedDeviceCode = true;
        deviceCodeLayoutView.setVisibility(View.VISIBLE);
        deviceBindViewModel.checkDeviceCode(account);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Null check for touches that arrive before init has bound the field.
        if (serialNumberEditText != null) {
            Rect rect = new Rect();
            serialNumberEditText.getGlobalVisibleRect(rect);
            // Any touch event outside the serial field's visible rectangle triggers a check; the
            // repeated calls from down, move and up events are cut short by the serial comparison
            // in toCheckDeviceCode.
            if (!rect.contains((int) ev.getX(), (int) ev.getY())) {
                toCheckDeviceCode();
            }
        }
        // The event is always passed on, so normal touch handling goes ahead.
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results that are cancelled, carry another request code or have no data are ignored.
        if (requestCode == REQUEST_CODE && resultCode == Activity.RESULT_OK && data != null) {
            if (data.hasExtra("result_key_for_group")) {
                // setGroupName then shows the matching name, or resets the id to "0" if the
                // returned id is not in groupList.
                currentGroupId = data.getStringExtra("result_key_for_group");
                setGroupName();
            }
        }
    }
}
