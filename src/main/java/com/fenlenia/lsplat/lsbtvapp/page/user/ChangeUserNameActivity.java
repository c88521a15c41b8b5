/*
 * Lets the user edit their user name. It observes the user-info LiveData of a
 * HomeUserInfoViewModel and prefills the field with the sub name, or with the email if the sub
 * name is empty. The title's finish text and the keyboard Done action both run toChange. toChange
 * checks the trimmed length, locks the field, shows loading, raises isRequestCallback and asks the
 * view model to change the name. The next non-null user info is treated as the reply: it unlocks
 * the field and closes the screen only if the returned sub name matches the input; a null user
 * info closes the screen.
 */
package com.fenlenia.lsplat.lsbtvapp.page.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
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
 * 修改用户名
 */
public class ChangeUserNameActivity extends HsBaseActivity {

    private EditText userNameEditText;

    private HomeUserInfoViewModel homeUserInfoViewModel;

    /**
     * Set while a rename request is pending; it blocks repeat submits and marks the next user-info
     * emission as the reply rather than initial data.
     */
    private boolean isRequestCallback = false;

    public static void start(Context context) {
        Intent intent = new Intent(context, ChangeUserNameActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        setStatusColor(getColorIntByRes(R.color.homeUserBackground),
                getColorIntByRes(R.color.progressBlackBackground));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_data_user_name);
        getBaseRootView().setBackgroundResource(R.color.homeUserBackground);
        getCustomTitleView().setTitleContent(R.string.hint_username);
        getCustomTitleView().getRootView().setBackgroundResource(R.color.homeUserBackground);
        userNameEditText = findViewById(R.id.input_user_name);
        userNameEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    toChange();
                }
                // Returning false leaves the Done key unconsumed so the editor's default handling
                // still runs.
                return false;
            }
        });
        findViewById(R.id.clear).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                userNameEditText.setText("");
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
        // Called after userNameEditText is bound, because the observer may fire during observe
        // with a stored value and writes into the field.
        initData();
    }

    private void toChange() {
        if(isRequestCallback){
            return;
        }
        // Trimmed, so surrounding spaces count toward neither the length check nor the sent name.
        String userName = userNameEditText.getText().toString().trim();
        if (TextUtils.isEmpty(userName)) {
            showMessage(R.string.user_null);
            return;
        }
        // Accepts 2 to 64 characters, counted as UTF-16 units: "a" and a 65-character name are
        // rejected, "ab" and a 64-character name pass.
        if (userName.length() > 64 || userName.length() < 2) {
            showMessage(R.string.rtspInputError);
            return;
        }
        // The field is locked so its text still matches the sent name when the reply is compared.
        userNameEditText.setEnabled(false);
        showLoading();
        isRequestCallback = true;
        homeUserInfoViewModel.changeUserName(userName);
    }

    private void initData() {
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
                        userNameEditText.setEnabled(true);
                        String newName = userNameEditText.getText().toString().trim();
                        String subName = userInfo.getSubName();
                        // A sub name that differs from the input, for example the old name after a
                        // failure, keeps the screen open with input re-enabled for another try.
                        if(newName != null && newName.equals(subName)){
                            finish();
                        }
                    }else {
                        String subName = userInfo.getSubName();
                        if (TextUtils.isEmpty(subName)) {
                            subName = userInfo.getEmail();
                        }
                        userNameEditText.setText(subName);
                        // Places the cursor after the prefilled name.
                        userNameEditText.setSelection(subName.length());
                    }
                }else{
                    // A null user info ends the screen even during a pending request.
                    finish();
                }
            }
        });
    }
}
