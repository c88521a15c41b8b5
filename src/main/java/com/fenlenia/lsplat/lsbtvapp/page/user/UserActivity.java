/*
 * Shows the signed-in user's avatar, display name and email, and opens the screens for changing
 * name, password and email. Data arrives through two lifecycle-bound LiveData observers set up in
 * initData, which also asks the user view model for fresh info. Tapping the avatar requests camera
 * permission and sets a flag. The permission callback checks that flag before showing a dialog.
 * The album or camera choice in that dialog yields a cropped, compressed JPEG, which is handed to
 * the view model's changeIcon. One lazily created dialog instance is shared by these callbacks and
 * dismissed in onDestroy.
 */
package com.fenlenia.lsplat.lsbtvapp.page.user;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.bumptech.glide.Glide;
import com.fenlenia.lsplat.live.CustomViewModelFactory;
import com.fenlenia.lsplat.live.home.HomeUserInfoViewModel;
import com.fenlenia.lsplat.live.login.LoginViewModel;
import com.fenlenia.lsplat.lsbtvapp.HsBaseActivity;
import com.fenlenia.lsplat.lsbtvapp.R;
import com.fenlenia.lsplat.lsbtvapp.dialog.ChangeUserIconOptionsDialogFragment;
import com.fenlenia.lsplat.work.data.AppWorkCore;
import com.fenlenia.lsplat.work.data.model.UserInfo;
import com.talroria.appbaselib.iml.AppCoreIml;
import com.talroria.appbaselib.photo.CameraPhoto;

import java.io.File;

import pub.devrel.easypermissions.EasyPermissions;

public class UserActivity extends HsBaseActivity implements ChangeUserIconOptionsDialogFragment.ChangeUserIconOptionsListener {

    /**
     * Launches with a plain explicit intent and no extras; the screen loads its own data in
     * initData.
     */
    public static void start(Context context){
        Intent it = new Intent(context, UserActivity.class);
        context.startActivity(it);
    }

    private ImageView userImageView;
    private TextView userNameTextView;
    private TextView userAccountTextView;

    /**
     * Obtained in initData; the avatar callbacks also use it, so they depend on initData having
     * run in onCreate.
     */
    private HomeUserInfoViewModel homeUserInfoViewModel;
    private LoginViewModel loginViewModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setStatusColor(getColorIntByRes(R.color.white),getColorIntByRes(R.color.progressBlackBackground));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_data);
        getCustomTitleView().setTitleContent(R.string.user_center);
        userImageView = findViewById(R.id.user_img);
        userImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The tip fills the permission-settings template with the camera permission name;
                // the flag set next tells hasPermissionCanToDo that this request came from the
                // avatar.
                String permiTip = getString(R.string.permission_settings_tip_one,getString(R.string.camera_permi));
                isRequestCameraPermission = true;
                requestPermissionsIml(Manifest.permission.CAMERA,permiTip);
            }
        });

        userNameTextView = findViewById(R.id.user_name);
        userAccountTextView = findViewById(R.id.user_email_account);

        findViewById(R.id.user_name_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ChangeUserNameActivity.start(UserActivity.this);
            }
        });
        View cpView = findViewById(R.id.to_change_password);
        cpView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ChangePasswordActivity.start(UserActivity.this);
            }
        });
        // Password change is disabled when the data cache reports the last login as third-party.
        cpView.setEnabled(!AppWorkCore.getInstance().getDataCache().lastIsThirdLogin());

        findViewById(R.id.user_email_account_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ChangeEmailActivity.start(UserActivity.this);
            }
        });
        // Must run after the views are bound, because its observers write straight into them.
        initData();
    }

    private void initData() {
        // The null check keeps the existing reference if initData runs again; the provider is
        // scoped to this activity.
        if(homeUserInfoViewModel == null){
            homeUserInfoViewModel = ViewModelProviders.of(this, CustomViewModelFactory.getInstance())
                    .get(HomeUserInfoViewModel.class);
        }

        loginViewModel = ViewModelProviders.of(this,CustomViewModelFactory.getInstance())
                .get(LoginViewModel.class);
        // A false login result closes this screen; in either case the loading indicator is hidden
        // first.
        loginViewModel.getLoginResult().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(@Nullable Boolean aBoolean) {
                dismissLoading();
                if(!aBoolean){
                    finish();
                }
            }
        });

        homeUserInfoViewModel.getUserInfoLiveData().observe(this, new Observer<UserInfo>() {
            @Override
            public void onChanged(@Nullable UserInfo info) {
                dismissLoading();
                // A null UserInfo resets the avatar and name to defaults but leaves the account
                // text as it was.
                if(info != null){
                    Glide.with(UserActivity.this).load(info.getUserIconPath())
                            .error(R.mipmap.command_user_default)
                            .into(userImageView);
                    String name = info.getSubName();
                    // Display name falls back to the email when the sub-name is null or empty, so
                    // both text views then show the email.
                    if(TextUtils.isEmpty(name)){
                        name = info.getEmail();
                    }
                    userNameTextView.setText(name);
                    userAccountTextView.setText(info.getEmail());
                }else{
                    userImageView.setImageResource(R.mipmap.command_user_default);
                    userNameTextView.setText("");
                }
            }
        });

        // Requests fresh user info; the result reaches the screen only through the observer
        // registered above.
        homeUserInfoViewModel.getLatestUserInfo();
    }

    /**
     * Set by the avatar click and consumed by hasPermissionCanToDo, so permission callbacks from
     * other requests don't open the icon dialog.
     */
    private boolean isRequestCameraPermission = false;
    private boolean isRequestChangeUserIcon = false;

    /**
     * Created on first show and reused afterward; it is null until then, which is why each dismiss
     * call checks it.
     */
    private ChangeUserIconOptionsDialogFragment changeUserIconOptionsDialog;

    private void showChangeUserIconOptionsDialog() {
        // Showing is deferred with post, so it runs on a later main-thread pass instead of inside
        // the caller's callback; one fragment instance is reused under a fixed tag.
        getWindow().getDecorView().post(new Runnable() {
            @Override
            public void run() {
                if(changeUserIconOptionsDialog == null){
                    changeUserIconOptionsDialog = new ChangeUserIconOptionsDialogFragment();
                }
                changeUserIconOptionsDialog.show(getSupportFragmentManager(),"changeUserIconOptionsDialog");
            }
        });

    }

    @Override
    public void hasPermissionCanToDo() {
        super.hasPermissionCanToDo();

        // The flag is cleared before the check, so a later callback won't show the dialog; camera
        // permission is checked again here.
        if(isRequestCameraPermission){
            isRequestCameraPermission = false;
            if(EasyPermissions.hasPermissions(this,Manifest.permission.CAMERA)){
                showChangeUserIconOptionsDialog();
            }
        }
    }

    @Override
    public void toAlbum() {
        // The options dialog is closed before the gallery picker opens; the picked image is
        // cropped and compressed to JPEG before it arrives as a file.
        if(changeUserIconOptionsDialog != null){
            changeUserIconOptionsDialog.dismiss();
        }
        AppCoreIml.getInstance().takePhotoAndGallery()
                .systemGallery()
                .jpg()
                .compress(true)
                .crop(true)
                .apply(new CameraPhoto.CameraPhotoResultListener() {
                    @Override
                    public void cameraPhotoSuccess(File file) {
                        // This loading indicator is hidden only when one of the observers in
                        // initData calls dismissLoading.
                        showLoading();
                        isRequestChangeUserIcon = true;
                        homeUserInfoViewModel.changeIcon(file);
                    }

                    @Override
                    public void cameraPhotoError() {

                    }
                });
    }

    @Override
    public void toTakePhoto() {
        // Same pipeline as toAlbum, but it starts from the camera instead of the system gallery.
        if(changeUserIconOptionsDialog != null){
            changeUserIconOptionsDialog.dismiss();
        }
        AppCoreIml.getInstance().takePhotoAndGallery()
                .takePhoto()
                .jpg()
                .compress(true)
                .crop(true)
                .apply(new CameraPhoto.CameraPhotoResultListener() {
                    @Override
                    public void cameraPhotoSuccess(File file) {
                        showLoading();
                        isRequestChangeUserIcon = true;
                        homeUserInfoViewModel.changeIcon(file);
                    }

                    @Override
                    public void cameraPhotoError() {

                    }
                });
    }



    @Override
    protected void onDestroy() {
        // dismissAllowingStateLoss avoids the exception a plain dismiss throws once the activity's
        // state has been saved.
        if(changeUserIconOptionsDialog != null){
            changeUserIconOptionsDialog.dismissAllowingStateLoss();
        }
        super.onDestroy();
    }
}
