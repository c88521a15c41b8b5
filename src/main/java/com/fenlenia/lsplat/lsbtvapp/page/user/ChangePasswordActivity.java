/*
 * Lets the user change their password using three fields: old, new, and new again. configView
 * gives each field a clear button and a show/hide toggle. toChange runs local checks, sets
 * isRequesting and sends the old and new passwords to SomeCheckSingResultViewModel.changePassword.
 * When that view model reports true, the screen shows a success message, shows loading again and
 * calls AppWorkCore exec with a fixed code. A later false from LoginViewModel's login result then
 * dismisses loading and closes the screen. A false change result only clears loading and the flag,
 * leaving the fields for another attempt.
 */
package com.fenlenia.lsplat.lsbtvapp.page.user;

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

import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.fenlenia.lsplat.live.CustomViewModelFactory;
import com.fenlenia.lsplat.live.SomeCheckSingResultViewModel;
import com.fenlenia.lsplat.live.login.LoginViewModel;
import com.fenlenia.lsplat.lsbtvapp.HsBaseActivity;
import com.fenlenia.lsplat.lsbtvapp.R;
import com.fenlenia.lsplat.lsbtvapp.utils.StringUtils;
import com.fenlenia.lsplat.work.data.AppWorkCore;

/**
 * 修改密码
 */
public class ChangePasswordActivity extends HsBaseActivity {


    /**
     * Obtained through the default provider, unlike loginViewModel which uses
     * CustomViewModelFactory.
     */
    private SomeCheckSingResultViewModel changePasswordViewModel;

    private LoginViewModel loginViewModel;

    private EditText oldPasswordEditText;
    private ImageView oldPasswordClearImageView;
    private ImageView oldPasswordShowImageView;

    private EditText newPasswordFirstEditText;
    private ImageView newPasswordFirstClearImageView;
    private ImageView newPasswordFirstShowImageView;

    private EditText newPasswordAgainEditText;
    private ImageView newPasswordAgainClearImageView;
    private ImageView newPasswordAgainShowImageView;

    /**
     * True between sending a change request and receiving its result; toChange ignores taps while
     * it is set.
     */
    private boolean isRequesting = false;

    public static void start(Context context) {
        Intent intent = new Intent(context, ChangePasswordActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        setStatusColor(getColorIntByRes(R.color.homeUserBackground),
                getColorIntByRes(R.color.progressBlackBackground));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_data_user_password);
        getBaseRootView().setBackgroundResource(R.color.homeUserBackground);
        getCustomTitleView().setTitleContent(R.string.change_password);
        getCustomTitleView().getRootView().setBackgroundResource(R.color.homeUserBackground);
        getCustomTitleView().getTitleRightContentTextView().setText(R.string.finish);
        getCustomTitleView().getTitleRightContentTextView().setVisibility(View.VISIBLE);
        getCustomTitleView().getTitleRightContentTextView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toChange();
            }
        });

        initView();
        changePasswordViewModel = ViewModelProviders.of(this).get(SomeCheckSingResultViewModel.class);
        loginViewModel = ViewModelProviders.of(this, CustomViewModelFactory.getInstance()).get(LoginViewModel.class);
        // Only a false login result closes the screen; a true one just removes the loading
        // indicator.
        loginViewModel.getLoginResult().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean aBoolean) {
                dismissLoading();
                if (!aBoolean) {
                    finish();
                }
            }
        });
        changePasswordViewModel.getLiveData().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean aBoolean) {
                dismissLoading();
                // Cleared on both success and failure, so a failed change can be resubmitted.
                isRequesting = false;
                if (aBoolean) {
                    showMessage(R.string.chang_pwd_success);
                    // Loading is shown again right after being dismissed and stays up until the
                    // login result observer dismisses it.
                    showLoading();
                    AppWorkCore.getInstance().exec(100002, "");
                }
            }
        });
    }

    private void toChange() {
        if(isRequesting){
            return;
        }
        // All three inputs are trimmed, so leading and trailing spaces never become part of a
        // password.
        String oldPassword = oldPasswordEditText.getText().toString().trim();
        String newPasswordFirst = newPasswordFirstEditText.getText().toString().trim();
        String newPasswordAgain = newPasswordAgainEditText.getText().toString().trim();
        // Checks run in a fixed order and stop at the first failure: empty fields, then the format
        // of the repeated entry, then equality of both new entries, then length, then sameness
        // with the old password.
        if (TextUtils.isEmpty(oldPassword) || TextUtils.isEmpty(newPasswordAgain) || TextUtils.isEmpty(newPasswordFirst)) {
            showMessage(R.string.psw_null);
            return;
        }
        if (!StringUtils.checkPsw(newPasswordAgain)) {
            showMessage(R.string.psw_check);
            return;
        }
        if (!newPasswordFirst.equals(newPasswordAgain)) {
            showMessage(R.string.two_psw_same);
            return;
        }
        // Both new entries are already equal here, so the two length tests agree; a 7-character
        // password gets psw_short and an 8-character one passes.
        if (newPasswordFirst.length() < 8 || newPasswordAgain.length() < 8) {
            showMessage(R.string.psw_short);
            return;
        }
        // Rejects a new password identical to the old one, compared after trimming.
        if(oldPassword.equals(newPasswordFirst)){
            showMessage(R.string.psw_no_change);
            return;
        }
        showLoading();
        isRequesting = true;
        // Sends the repeated entry, which equals the first entry after the earlier check.
        changePasswordViewModel.changePassword(oldPassword,newPasswordAgain);
    }

    private void initView() {
        oldPasswordEditText = findViewById(R.id.old_password);
        oldPasswordClearImageView = findViewById(R.id.old_password_clear);
        oldPasswordShowImageView = findViewById(R.id.old_password_show);

        newPasswordFirstEditText = findViewById(R.id.new_password_first);
        newPasswordFirstClearImageView = findViewById(R.id.new_password_first_clear);
        newPasswordFirstShowImageView = findViewById(R.id.new_password_first_show);

        newPasswordAgainEditText = findViewById(R.id.new_password_again);
        newPasswordAgainClearImageView = findViewById(R.id.new_password_again_clear);
        newPasswordAgainShowImageView = findViewById(R.id.new_password_again_show);

        configView(oldPasswordEditText, oldPasswordClearImageView, oldPasswordShowImageView);
        configView(newPasswordFirstEditText, newPasswordFirstClearImageView, newPasswordFirstShowImageView);
        configView(newPasswordAgainEditText, newPasswordAgainClearImageView, newPasswordAgainShowImageView);
    }

    /**
     * The clear and toggle views act on the given field only, so the three calls in initView keep
     * each field's state separate.
     */
    private void configView(EditText editText, View clearView, View showView) {
        clearView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editText.setText("");
                // Refocuses the emptied field so the user can type straight away.
                editText.requestFocus();
            }
        });
        showView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The layout resource id serves as the tag key, since setTag(int, Object) only
                // accepts application resource ids.
                int key = R.layout.activity_personal_data_user_password;
                // The stored flag means the text is currently shown; an untagged view counts as
                // hidden, so the first tap shows the text, sets image level 2 and stores true.
                boolean isShow = isShow(v);
                v.setTag(key,!isShow);
                if (isShow) {
                    ((ImageView) v).setImageLevel(1);
                    editText.setTransformationMethod(PasswordTransformationMethod.getInstance());
                } else {
                    ((ImageView) v).setImageLevel(2);
                    editText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                }
                // Moves the cursor to the end after the transformation method is swapped.
                editText.setSelection(editText.getText().length());
            }
        });
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String s1 = s.toString();
                // The clear button is visible only while the field has text; before the first edit
                // its visibility comes from the layout.
                clearView.setVisibility(s1.length() > 0 ? View.VISIBLE : View.GONE);
            }
        });
    }

    /**
     * A missing or non-Boolean tag is read as hidden.
     */
    private boolean isShow(View v) {
        int key = R.layout.activity_personal_data_user_password;
        Object tag = v.getTag(key);
        if(tag instanceof Boolean){
            return (boolean) tag;
        }else{
            return false;
        }
    }
}
