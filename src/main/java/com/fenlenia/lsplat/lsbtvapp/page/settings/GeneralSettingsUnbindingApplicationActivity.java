/*
 * Builds and submits a device unbinding application made of an email account, a user name, a
 * device serial number and a camera photo. The email is prefilled from the user-info LiveData, and
 * the serial number comes back from the scan screen through an activity-result launcher. The photo
 * path is set by the camera callback. The submit button is enabled only while the agreement toggle
 * is on. Submitting validates the fields in order and hands the serial, email and photo path to
 * the view model. A true result from that view model closes the screen.
 */
package com.fenlenia.lsplat.lsbtvapp.page.settings;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.bumptech.glide.Glide;
import com.fenlenia.lsplat.live.CustomViewModelFactory;
import com.fenlenia.lsplat.live.SomeCheckSingResultViewModel;
import com.fenlenia.lsplat.live.home.HomeUserInfoViewModel;
import com.fenlenia.lsplat.lsbtvapp.HsBaseActivity;
import com.fenlenia.lsplat.lsbtvapp.R;
import com.fenlenia.lsplat.lsbtvapp.page.device.ScanAddDeviceActivity;
import com.fenlenia.lsplat.work.data.model.UserInfo;
import com.talroria.appbaselib.iml.AppCoreIml;
import com.talroria.appbaselib.photo.CameraPhoto;

import java.io.File;

import pub.devrel.easypermissions.EasyPermissions;

/**
 *
 * 申请解绑申请表
 * */
public class GeneralSettingsUnbindingApplicationActivity extends HsBaseActivity {

    /**
     * Editable email field, filled by the user-info observer and read by toApply as the account to
     * validate and send.
     */
    private EditText userAccountTextView;
    private TextView serialNumberTextView;
    private TextView submitApplyTextView;
    private EditText userNameEditText;
    private View adviceCameraLayout;
    private ImageView serialNumberScanImageView;
    private ImageView adviceCameraImageView;
    private ImageView imgContentImageView;
    private ImageView checkImageView;
    private View resetImageView;

    /**
     * Flipped by the check_agree click, which also sets the submit button's enabled state to this
     * value.
     */
    private boolean isProtocolAgree = false;

    /**
     * Registered in onCreate, which is required before the activity starts; the scan icon launches
     * it, and the result lands in the callback below.
     */
    private ActivityResultLauncher<String> launcher;

    /**图片路径*/
    private String filePath = "";

    public static void start(Context context){
        context.startActivity(new Intent(context, GeneralSettingsUnbindingApplicationActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setStatusColor(getColorIntByRes(R.color.homeUserBackground),
                getColorIntByRes(R.color.progressBlackBackground));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_general_settings_unbinding_application);
        getBaseRootView().setBackgroundResource(R.color.homeUserBackground);
        getCustomTitleView().getRootView().setBackgroundResource(R.color.homeUserBackground);
        getCustomTitleView().setTitleContent(R.string.unbinding_application);
        getCustomTitleView().setLeftBackClickListener(v -> finish());
        initView();
        // Loading is dismissed for any emitted value, including null or false, so a failed submit
        // leaves the form open for another try; only true finishes.
        someCheckSingResultViewModel = ViewModelProviders.of(this)
                .get(SomeCheckSingResultViewModel.class);
        someCheckSingResultViewModel.getLiveData().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean isSuccess) {
                dismissLoading();
                if(isSuccess != null && isSuccess){
                    finish();
                }
            }
        });
        homeUserInfoViewModel = ViewModelProviders.of(this, CustomViewModelFactory.getInstance())
                .get(HomeUserInfoViewModel.class);
        // Each non-null emission overwrites the email field, including text the user already
        // typed; null emissions are ignored.
        homeUserInfoViewModel.getUserInfoLiveData().observe(this, new Observer<UserInfo>() {
            @Override
            public void onChanged(UserInfo userInfo) {
                if(userInfo != null){
                    userAccountTextView.setText(userInfo.getEmail());
                }
            }
        });
        // The serial string returned by the scan screen is written straight into the field;
        // toApply later trims it and rejects it if empty.
        launcher = registerForActivityResult(ScanAddDeviceActivity.LAUNCHER, new ActivityResultCallback<String>() {
            @Override
            public void onActivityResult(String serialNumber) {
                serialNumberTextView.setText(serialNumber);
            }
        });
    }

    private HomeUserInfoViewModel homeUserInfoViewModel;
    private SomeCheckSingResultViewModel someCheckSingResultViewModel;

    /**
     * Binds views and wires all click handlers; must run after setContentView, otherwise every
     * findViewById returns null.
     */
    private void initView() {
        userAccountTextView = findViewById(R.id.user_account);
        serialNumberTextView = findViewById(R.id.serial_number);
        submitApplyTextView = findViewById(R.id.submit_apply);
        userNameEditText = findViewById(R.id.user_name);
        adviceCameraLayout = findViewById(R.id.advice_camera_layout);
        serialNumberScanImageView = findViewById(R.id.serial_number_scan);
        adviceCameraImageView = findViewById(R.id.advice_camera);
        imgContentImageView = findViewById(R.id.img_content);
        checkImageView = findViewById(R.id.check);
        resetImageView = findViewById(R.id.reset_image);
        findViewById(R.id.check_agree).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checkbox image and the submit enabled state are both driven from this single
                // flag, so they cannot drift apart.
                isProtocolAgree = !isProtocolAgree;
                checkImageView.setImageResource(isProtocolAgree ? R.mipmap.password_check_pre_big : R.mipmap.password_check_nor_big);
                submitApplyTextView.setEnabled(isProtocolAgree);
            }
        });
        resetImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the path makes toApply demand a new photo; both the preview's parent
                // container and the reset button itself are hidden.
                filePath = "";
                v.setVisibility(View.GONE);
                ((View)imgContentImageView.getParent()).setVisibility(View.GONE);
            }
        });
        serialNumberScanImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                launcher.launch("1");
            }
        });
        adviceCameraLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String permissionTip = getString(R.string.permission_settings_tip_one, getString(R.string.camera_permi));
                // The flag is set before the request so hasPermissionCanToDo can tell this camera
                // request apart from other permission callbacks of the base class.
                isRequestCameraPermission = true;
                requestPermissionsIml(Manifest.permission.CAMERA, permissionTip);
            }
        });
        submitApplyTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toApply();
            }
        });
    }

    /**
     * One-shot marker consumed by hasPermissionCanToDo; it is reset there before the photo is
     * taken, so a repeated callback does not open the camera twice.
     */
    private boolean isRequestCameraPermission = false;

    /**
     * Runs the base behaviour first and acts only for a pending camera request. It re-checks
     * CAMERA with EasyPermissions and, if granted, takes a compressed JPEG photo.
     */
    @Override
    public void hasPermissionCanToDo() {
        super.hasPermissionCanToDo();
        if(isRequestCameraPermission){
            isRequestCameraPermission = false;
            if (EasyPermissions.hasPermissions(this, Manifest.permission.CAMERA)) {
                AppCoreIml.getInstance().takePhotoAndGallery().takePhoto().jpg().compress( true).apply(new CameraPhoto.CameraPhotoResultListener() {
                    @Override
                    public void cameraPhotoSuccess(File file) {
                        // On success the absolute path is stored and the preview container and
                        // reset button are shown, with Glide loading the file. An empty error
                        // callback leaves any earlier photo in place.
                        if (file != null) {
                            filePath = file.getAbsolutePath();
                            ((View)imgContentImageView.getParent()).setVisibility(View.VISIBLE);
                            resetImageView.setVisibility(View.VISIBLE);
                            Glide.with(GeneralSettingsUnbindingApplicationActivity.this)
                                    .load(file)
                                    .into(imgContentImageView);
                        }
                    }

                    @Override
                    public void cameraPhotoError() {

                    }
                });
            }
        }
    }

    private void toApply() {
        String phone = userAccountTextView.getText().toString().trim();
        if(TextUtils.isEmpty(phone)){
            showMessage(R.string.please_enter_email_account);
            userAccountTextView.requestFocus();
            return;
        }
        if(!android.util.Patterns.EMAIL_ADDRESS.matcher(phone).matches()){
            showMessage(R.string.mail_error);
            userAccountTextView.requestFocus();
            return;
        }
        String userCheck = userNameEditText.getText().toString().trim();
        if(TextUtils.isEmpty(userCheck)){
            //用户信息不能为空
            showMessage(R.string.user_null);
            userNameEditText.requestFocus();
            return;
        }
        String serialNumber = serialNumberTextView.getText().toString().trim();
        if(TextUtils.isEmpty(serialNumber)){
            //设备序列号不能为空
            showMessage(R.string.please_input_serial);
            return;
        }
        if(TextUtils.isEmpty(filePath)){
            //请选择需要上传的图片
            showMessage(R.string.ls_please_upload_photo);
            return;
        }
        // Loading stays visible until the result observer in onCreate dismisses it.
        showLoading();
        someCheckSingResultViewModel.unbindApply(serialNumber, phone, filePath);
    }
}
