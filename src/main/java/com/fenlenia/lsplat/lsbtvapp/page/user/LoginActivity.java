/*
 * Runs the login screen, which offers email and password login plus three third-party login
 * buttons, all blocked until the agreement checkbox is ticked. Saved login records from
 * loginRecordViewModel go into histories. On the first delivery they fill the fields, and
 * afterwards they feed a dropdown popup that filters as the account is typed. isPasswordNeedMD
 * tells whether the password field holds typed text (true) or a stored record password (false),
 * and it is passed to loginViewModel.login with the save flag. A TRUE login result, after this
 * screen started a login, opens MainActivity, returns RESULT_OK and finishes.
 */
package com.fenlenia.lsplat.lsbtvapp.page.user;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.style.ClickableSpan;
import android.util.Patterns;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.lifecycle.ViewModelProviders;

import com.fenlenia.lsplat.live.CustomViewModelFactory;
import com.fenlenia.lsplat.live.login.LoginRecordViewModel;
import com.fenlenia.lsplat.live.login.LoginViewModel;
import com.fenlenia.lsplat.lsbtvapp.HsBaseActivity;
import com.fenlenia.lsplat.lsbtvapp.R;
import com.fenlenia.lsplat.lsbtvapp.dialog.LoginRecordPopupWindow;
import com.fenlenia.lsplat.lsbtvapp.page.home.MainActivity;
import com.fenlenia.lsplat.lsbtvapp.page.other.WebActivity;
import com.fenlenia.lsplat.lsbtvapp.utils.LinkTextViewUtils;
import com.fenlenia.lsplat.work.data.model.LoginRecord;
import com.talroria.appbaselib.log.KLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @Describe 用户登录
 */

public class LoginActivity extends HsBaseActivity {
    private LoginViewModel loginViewModel;
    private LoginRecordViewModel loginRecordViewModel;
    private EditText usernameEditText;
    private EditText passwordEditText;
    private View accountClearView;
    private View passwordClearView;
    private ImageView passwordShowCtrlImageView;
    private ImageView passwordSaveCtrlImageView;
    private LoginRecordPopupWindow loginRecordPopupWindow;
    /**
     * True while the password field holds text the user typed. It turns false only when a stored
     * record password is filled in, and any later edit sets it back to true.
     */
    private boolean isPasswordNeedMD = true;
    /**
     * Starts ticked. Every login path, both the email form and the three third-party buttons,
     * checks this first and shows agree_tips instead of logging in when it is false.
     */
    private boolean isProtocolAgree = true;
    /**
     * Starts unticked and is sent to login(). Filling from a record that has a stored password
     * ticks it, and picking one without a password unticks it.
     */
    private boolean savePasswordStatus = false;
    private boolean isFirstEnter = true; //首次收到登录记录时用最近一条填充输入框
    private LinearLayout loginThirdView;
    /**
     * Results that arrive before any login was started here are ignored by the result observer.
     */
    private boolean isExecLogin = false; //是否是执行了登陆操作

    /**
     * Mirror of the latest record list. Clicks and deletes in the popup find records here by
     * account, and it is refreshed only by the records observer.
     */
    private final List<LoginRecord> histories = new ArrayList<>();

    public static void start(Context context) {
        Intent intent = new Intent(context, LoginActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setStatusColor(getColorIntByRes(R.color.white), getColorIntByRes(R.color.hintText));

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        loginViewModel = ViewModelProviders.of(this, CustomViewModelFactory.getInstance()).get(LoginViewModel.class);
        loginRecordViewModel = ViewModelProviders.of(this).get(LoginRecordViewModel.class);
        usernameEditText = findViewById(R.id.username);
        passwordEditText = findViewById(R.id.password);
        accountClearView = findViewById(R.id.account_clear);
        passwordClearView = findViewById(R.id.password_clear);
        passwordShowCtrlImageView = findViewById(R.id.password_show_ctrl);
        passwordSaveCtrlImageView = findViewById(R.id.save_password_ctrl);
        loginThirdView = findViewById(R.id.login_third_view);
        // Each third-party button sets isExecLogin before its call so that the shared result
        // observer acts on the outcome.
        findViewById(R.id.wechat_login).setOnClickListener(v -> {
            if (!isProtocolAgree) {
                showMessage(R.string.agree_tips);
                return;
            }
            isExecLogin = true;
            showLoading();
            loginViewModel.weChat();
        });
        findViewById(R.id.google_login).setOnClickListener(v -> {
            if (!isProtocolAgree) {
                showMessage(R.string.agree_tips);
                return;
            }
            isExecLogin = true;
            showLoading();
            loginViewModel.google();
        });
        findViewById(R.id.line_login).setOnClickListener(v -> {
            if (!isProtocolAgree) {
                showMessage(R.string.agree_tips);
                return;
            }
            isExecLogin = true;
            showLoading();
            loginViewModel.line();
        });
        final TextView loginButton = findViewById(R.id.login);
        final TextView protocolLinkTextView = findViewById(R.id.protocol_link);
        findViewById(R.id.to_reset_password).setOnClickListener(v -> {
            SendEmailToResetPasswordWhenForgetActivity.start(this);
        });
        // Clearing the account also drops a filled-in stored password, because that password
        // belongs to the account that was just cleared. It also restores the visibility toggle
        // that was hidden for it.
        accountClearView.setOnClickListener(v -> {
            usernameEditText.setText("");
            usernameEditText.requestFocus();
            if (!isPasswordNeedMD) {
                passwordShowCtrlImageView.setEnabled(true);
                passwordShowCtrlImageView.setVisibility(View.VISIBLE);
                passwordEditText.getText().clear();
                isPasswordNeedMD = true;
            }
        });
        passwordShowCtrlImageView.setEnabled(true);
        passwordShowCtrlImageView.setVisibility(View.VISIBLE);
        // savePasswordStatus is still false here, so the unchecked icon shows until a record or a
        // tap changes it.
        passwordSaveCtrlImageView.setImageResource(savePasswordStatus ? R.mipmap.password_check_pre_big : R.mipmap.password_check_nor_small);
        findViewById(R.id.save_password_ctrl_layout).setOnClickListener(v -> {
            savePasswordStatus = !savePasswordStatus;
            passwordSaveCtrlImageView.setImageResource(savePasswordStatus ? R.mipmap.password_check_pre_big : R.mipmap.password_check_nor_small);
        });
        // The shown state is kept as a Boolean tag under the password_show_ctrl id. With no tag
        // yet, isShow is false, so the first tap reveals the text and the next tap masks it again.
        // The cursor is then moved to the end because changing the transformation method resets
        // the selection.
        passwordShowCtrlImageView.setOnClickListener(v -> {
            boolean isShow = isShow(v);
            v.setTag(R.id.password_show_ctrl, !isShow);
            if (isShow) {
                passwordShowCtrlImageView.setImageResource(R.mipmap.password_invisible);
                passwordEditText.setTransformationMethod(PasswordTransformationMethod.getInstance());
            } else {
                passwordShowCtrlImageView.setImageResource(R.mipmap.password_visible);
                passwordEditText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            }
            passwordEditText.setSelection(passwordEditText.getText().length());
        });
        findViewById(R.id.to_register).setOnClickListener(v -> {
            RegisterActivity.start(this);
        });
        // Loading is dismissed for every result. A false or null value, or a result with no login
        // started here, stops there.
        loginViewModel.getLoginResult().observe(this, aBoolean -> {
            dismissLoading();
            if (!isExecLogin || !Boolean.TRUE.equals(aBoolean)) {
                return;
            }
            // With saving off, the password is blanked on the matching in-memory record, so the
            // first record with the same trimmed account no longer carries one.
            if (!savePasswordStatus) {
                final String username = usernameEditText.getText().toString().trim();
                for (LoginRecord history : histories) {
                    if (history != null && TextUtils.equals(username, history.getAccount())) {
                        history.setPassword("");
                        break;
                    }
                }
            }
            MainActivity.start(this);
            setResult(Activity.RESULT_OK);
            finish();
        });
        // Every delivery replaces histories and the popup data. Only the first non-empty delivery
        // fills the fields, using the record at index 0.
        loginRecordViewModel.getLoginRecordLiveData().observe(this, records -> {
            histories.clear();
            histories.addAll(records);
            if (loginRecordPopupWindow != null) {
                loginRecordPopupWindow.setData(records);
            }

            if (isFirstEnter) {
                isFirstEnter = false;
                if (records != null && records.size() > 0) {
                    LoginRecord loginRecord = records.get(0);
                    if (loginRecord != null) {
                        String password = loginRecord.getPassword();
                        usernameEditText.setText(loginRecord.getAccount());
                        // setText runs the password watcher at once, and that watcher sets
                        // isPasswordNeedMD to true. The flag is cleared after this call, so it
                        // ends false for a stored password.
                        passwordEditText.setText(password);
                        if (!TextUtils.isEmpty(password)) {
                            isPasswordNeedMD = false;
                            savePasswordStatus = true;
                            passwordShowCtrlImageView.setVisibility(View.GONE);
                        } else {
                            savePasswordStatus = false;
                        }
                        passwordSaveCtrlImageView.setImageResource(savePasswordStatus ? R.mipmap.password_check_pre_big : R.mipmap.password_check_nor_small);
                    }
                }
            }
        });
        // Returning false lets the keyboard still run its default handling after the Done key
        // starts a login.
        passwordEditText.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                login(usernameEditText, passwordEditText);
            }
            return false;
        });
        passwordClearView.setOnClickListener(v -> {
            passwordEditText.setText("");
            passwordEditText.requestFocus();
        });
        loginButton.setOnClickListener(v -> {
            login(usernameEditText, passwordEditText);
        });
        // Tapping the agreement text flips the flag and swaps the checkbox icon at the start of
        // the text. The link spans handle their own clicks.
        protocolLinkTextView.setOnClickListener(v -> {
            isProtocolAgree = !isProtocolAgree;
            @DrawableRes int drawableRes = isProtocolAgree ? R.mipmap.password_check_pre_big : R.mipmap.password_check_nor_small;
            protocolLinkTextView.setCompoundDrawablesWithIntrinsicBounds(drawableRes, 0, 0, 0);
        });
        setProtocol(protocolLinkTextView);
        setAccountEditListener();
        passwordEditText.addTextChangedListener(afterTextChangedListener);
    }
    /**
     * Any tag that is not a Boolean, including no tag at all, counts as hidden.
     */
    private boolean isShow(View v) {
        Object o = v.getTag(R.id.password_show_ctrl);
        if (o instanceof Boolean) {
            return (Boolean) o;
        } else {
            return false;
        }
    }

    /**
     * 设置登录页面的用户协议
     *
     * @param protocolLinkTextView
     */
    private void setProtocol(TextView protocolLinkTextView) {
        // The icon matches the starting value of isProtocolAgree.
        @DrawableRes int drawableRes = isProtocolAgree ? R.mipmap.password_check_pre_big : R.mipmap.password_check_nor_small;
        protocolLinkTextView.setCompoundDrawablesWithIntrinsicBounds(drawableRes, 0, 0, 0);
        String[] strings = new String[]{getString(R.string.I_have_read_and_agree), getString(R.string.user_agreement), getString(R.string.private_agreement)};
        // Keys 1 and 2 are the indexes of the user agreement and privacy agreement strings in the
        // strings array. Index 0, the lead-in text, gets no span.
        Map<Integer, ClickableSpan> map = new HashMap<>();

        // Each span opens WebActivity with its own fixed number.
        ClickableSpan userPro = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                WebActivity.start(LoginActivity.this, 122);
            }
        };
        map.put(1, userPro);
        ClickableSpan privacyPro = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                WebActivity.start(LoginActivity.this, 355);
            }
        };
        map.put(2, privacyPro);
        LinkTextViewUtils.linkText(protocolLinkTextView, strings, map);
    }

    /**
     * 设置邮箱回调监听
     */
    private void setAccountEditListener() {
        // Posting waits until the account field has been measured, because its measured width
        // becomes the popup width. Records are requested only after the popup and its listener
        // exist.
        usernameEditText.post(() -> {
            loginRecordPopupWindow = new LoginRecordPopupWindow(LoginActivity.this, usernameEditText.getMeasuredWidth());
            loginRecordPopupWindow.setLoginHistoryListener(new LoginRecordPopupWindow.LoginHistoryListener() {
                @Override
                public void clickItem(String username) {
                    // Picking an account fills the field and puts the cursor at its end. The
                    // password field then follows that record.
                    for (LoginRecord history : histories) {
                        if (username.equals(history.getAccount())) {
                            usernameEditText.getText().clear();
                            usernameEditText.setText(username);
                            usernameEditText.setSelection(username.length());
                            //记录中有保存的密码时直接填入，并隐藏密码显示开关
                            if (!TextUtils.isEmpty(history.getPassword())) {
                                passwordShowCtrlImageView.setImageResource(R.mipmap.password_invisible);
                                passwordShowCtrlImageView.setEnabled(false);
                                passwordShowCtrlImageView.setVisibility(View.GONE);
                                // The password watcher is removed while the stored password is
                                // written. Otherwise its onTextChanged would treat the fill as an
                                // edit and clear the field 50 ms later.
                                passwordEditText.removeTextChangedListener(afterTextChangedListener);
                                passwordEditText.getText().clear();
                                passwordEditText.setText(history.getPassword());
                                passwordClearView.setVisibility(View.VISIBLE);
                                passwordEditText.setTransformationMethod(PasswordTransformationMethod.getInstance());
                                isPasswordNeedMD = false;
                                savePasswordStatus = true;
                                passwordEditText.addTextChangedListener(afterTextChangedListener);
                            } else {
                                // A password filled from an earlier record does not belong to
                                // this account, so it is dropped.
                                if (!isPasswordNeedMD) {
                                    isPasswordNeedMD = true;
                                    passwordShowCtrlImageView.setEnabled(true);
                                    passwordShowCtrlImageView.setVisibility(View.VISIBLE);
                                    passwordEditText.getText().clear();
                                }
                                savePasswordStatus = false;
                            }
                            passwordSaveCtrlImageView.setImageResource(savePasswordStatus ? R.mipmap.password_check_pre_big : R.mipmap.password_check_nor_small);
                            break;
                        }
                    }
                }

                @Override
                public void deleteItem(String username) {
                    // Only the first record with the account is deleted. histories and the popup
                    // change once the records observer delivers the new list.
                    for (LoginRecord history : histories) {
                        if (username.equals(history.getAccount())) {
                            loginRecordViewModel.deleteRecord(history);
                            break;
                        }
                    }
                }
            });
            loginRecordViewModel.getLoginRecordList();
        });
        TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                // The clear button shows only while the account text is non-empty, with spaces
                // counting as text.
                String accountNumber = s.toString();
                if (TextUtils.isEmpty(accountNumber)) {
                    accountClearView.setVisibility(View.GONE);
                } else {
                    accountClearView.setVisibility(View.VISIBLE);
                }
                //登录记录输入过虑
                if (loginRecordPopupWindow != null) {
                    // inputFilter gets the trimmed text, and its result decides whether the popup
                    // is shown or dismissed. show and dismiss are called only when that changes
                    // its state.
                    if (loginRecordPopupWindow.inputFilter(accountNumber.trim())) {
                        if (!loginRecordPopupWindow.isShowing()) {
                            loginRecordPopupWindow.show(usernameEditText);
                        }
                    } else {
                        if (loginRecordPopupWindow.isShowing()) {
                            loginRecordPopupWindow.dismiss();
                        }
                    }
                }
            }
        };
        usernameEditText.addTextChangedListener(textWatcher);
    }

    private void login(final EditText accountNumber, final EditText passWord) {
        if (!isProtocolAgree) {
            showMessage(R.string.agree_tips);
            return;
        }
        String account = accountNumber.getText().toString().trim();
        String password = passWord.getText().toString().trim();
        if (TextUtils.isEmpty(account) || TextUtils.isEmpty(password)) {
            showMessage(R.string.paw_null);
            return;
        }
        // The account must be an email address by Patterns.EMAIL_ADDRESS. A plain user name such
        // as "alice" is rejected with mail_error.
        if (!Patterns.EMAIL_ADDRESS.matcher(account).matches()) {
            showMessage(R.string.mail_error);
            return;
        }
        isExecLogin = true;
        showLoading();
        loginViewModel.login(account, password, isPasswordNeedMD, savePasswordStatus);
    }

    /**
     * Guards stored passwords. Any change to the field while it holds a stored password clears it,
     * so a user can't edit a stored password, only replace it.
     */
    private final TextWatcher afterTextChangedListener = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            KLog.d("debug TextWatcher beforeTextChanged");
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            KLog.d("debug TextWatcher onTextChanged isPasswordNeedMD = " + isPasswordNeedMD);
            if (!isPasswordNeedMD) {
                passwordShowCtrlImageView.setEnabled(true);
                passwordShowCtrlImageView.setVisibility(View.VISIBLE);
                // The clear is delayed by 50 ms rather than done inside onTextChanged, where the
                // text is still being changed. The flag is already true by the time the clear
                // runs, so the clear itself triggers no second clear.
                passwordEditText.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        passwordEditText.getText().clear();
                    }
                }, 50);
            }
            isPasswordNeedMD = true;
        }

        @Override
        public void afterTextChanged(Editable s) {
            String passWordString = s.toString();
            // The password clear button shows only while the field has text.
            passwordClearView.setVisibility(passWordString.length() > 0 ? View.VISIBLE : View.GONE);
        }
    };

    @Override
    protected void onDestroy() {
        // A popup still showing when its activity is destroyed would leak its window, so it is
        // dismissed first.
        if (loginRecordPopupWindow != null && loginRecordPopupWindow.isShowing()) {
            loginRecordPopupWindow.dismiss();
        }
        if (loginRecordPopupWindow != null) {
            // The listener holds this activity, so it is detached from the popup.
            loginRecordPopupWindow.setLoginHistoryListener(null);
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The third-party login row is hidden on every resume, so its buttons stay out of view
        // even though their listeners are set.
        loginThirdView.setVisibility(View.GONE);
    }

}
