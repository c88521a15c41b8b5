/*
 * Lets the user edit their email address. It observes the user-info LiveData of a
 * HomeUserInfoViewModel and fills the field with the current email, or with the sub name if the
 * email is empty. Tapping the title's finish text or the keyboard Done action runs toChange.
 * toChange validates the input, locks the field, shows loading, raises isRequestCallback and asks
 * the view model to change the email. The next non-null user info is read as the reply: it unlocks
 * the field and closes the screen only when the returned email matches what was typed; a null user
 * info closes the screen at once.
 */
package com.fenlenia.lsplat.lsbtvapp.page.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.fenlenia.lsplat.live.CustomViewModelFactory;
import com.fenlenia.lsplat.live.home.HomeUserInfoViewModel;
import com.fenlenia.lsplat.lsbtvapp.HsBaseActivity;
import com.fenlenia.lsplat.lsbtvapp.R;
import com.fenlenia.lsplat.work.data.model.UserInfo;

/**
 * 修改邮箱
 */
public class ChangeEmailActivity extends HsBaseActivity {

    private EditText emailEditText;

    private HomeUserInfoViewModel homeUserInfoViewModel;

    /**
     * True from sending a change request until the next non-null user info arrives; it blocks
     * repeat submits and tells the observer whether an emission is a reply or the initial data.
     */
    private boolean isRequestCallback = false;

    public static void start(Context context) {
        Intent intent = new Intent(context, ChangeEmailActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        setStatusColor(getColorIntByRes(R.color.homeUserBackground),
                getColorIntByRes(R.color.progressBlackBackground));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_data_email);
        getBaseRootView().setBackgroundResource(R.color.homeUserBackground);
        getCustomTitleView().setTitleContent(R.string.Email);
        getCustomTitleView().getRootView().setBackgroundResource(R.color.homeUserBackground);
        emailEditText = findViewById(R.id.input_email);
        emailEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    toChange();
                }
                // Returning false leaves the key unconsumed, so the editor still runs its own Done
                // handling after toChange.
                return false;
            }
        });
        findViewById(R.id.clear).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                emailEditText.setText("");
            }
        });
        getCustomTitleView().getTitleRightContentTextView().setText(R.string.finish);
        getCustomTitleView().getTitleRightContentTextView().setVisibility(View.VISIBLE);
        getCustomTitleView().getTitleRightContentTextView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toChange();
            }
        });
        // Must run after emailEditText is bound, because LiveData can deliver a stored value to
        // the observer during observe and the observer writes into the field.
        initData();
    }

    private void toChange() {
        if(isRequestCallback){
            return;
        }
        String newEmail = emailEditText.getText().toString().trim();
        if (TextUtils.isEmpty(newEmail)) {
            showMessage(R.string.account_null);
            return;
        }
        if (!Patterns.EMAIL_ADDRESS.matcher(newEmail).matches()) {
            showMessage(R.string.mail_error);
            return;
        }
        // Disabling the field keeps its text equal to what was sent, which the observer later
        // compares against the server's email.
        emailEditText.setEnabled(false);
        showLoading();
        isRequestCallback = true;
        homeUserInfoViewModel.changeEmail(newEmail);
    }

    private void initData() {
        // Reuses an existing view model instead of fetching it again.
        if (homeUserInfoViewModel == null) {
            homeUserInfoViewModel = ViewModelProviders.of(this, CustomViewModelFactory.getInstance()).get(HomeUserInfoViewModel.class);
        }
        homeUserInfoViewModel.getUserInfoLiveData().observe(this, new Observer<UserInfo>() {
            @Override
            public void onChanged(UserInfo userInfo) {
                if (userInfo != null) {
                    dismissLoading();
                    if(isRequestCallback){
                        isRequestCallback = false;
                        emailEditText.setEnabled(true);
                        String newEmail = emailEditText.getText().toString().trim();
                        String email = userInfo.getEmail();
                        // If the returned email differs, for example the old one after a failed
                        // change, the screen stays open with input re-enabled so the user can
                        // retry.
                        if(newEmail != null && newEmail.equals(email)){
                            finish();
                        }
                    }else{
                        String email = userInfo.getEmail();
                        if (TextUtils.isEmpty(email)) {
                            email = userInfo.getSubName();
                        }
                        emailEditText.setText(email);
                        // Puts the cursor at the end of the prefilled text.
                        emailEditText.setSelection(email.length());
                    }
                }else{
                    // A null user info closes the screen whether or not a request is pending.
                    finish();
                }
            }
        });
    }
}
