/*
 * Runs an email sign-up screen: the user gets a detected or chosen country, enters an email, asks
 * for a verification code, sets and confirms a password, and submits. The country is guessed in
 * onResume or returned by a chooser, and toShowCountry maps it to a domain abbreviation through
 * the language view model's country array. Sending a code and registering both report on one
 * result LiveData, and its isSendRegisterCode and isRegister flags tell the two apart. A
 * successful register starts a login with the same credentials, and a successful login clears
 * other activities and opens the main screen. A countdown on the send-code button blocks resends
 * until it reaches zero.
 */
package com.fenlenia.lsplat.lsbtvapp.page.user;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.style.ClickableSpan;
import android.util.Patterns;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.text.HtmlCompat;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.fenlenia.lsplat.live.CustomViewModelFactory;
import com.fenlenia.lsplat.live.SomeCheckSingResultViewModel;
import com.fenlenia.lsplat.live.login.LoginViewModel;
import com.fenlenia.lsplat.live.settings.AppLanguageViewModel;
import com.fenlenia.lsplat.lsbtvapp.HsBaseActivity;
import com.fenlenia.lsplat.lsbtvapp.R;
import com.fenlenia.lsplat.lsbtvapp.SoApplication;
import com.fenlenia.lsplat.lsbtvapp.dialog.PasswordInputTipsPopupWindow;
import com.fenlenia.lsplat.lsbtvapp.page.home.MainActivity;
import com.fenlenia.lsplat.lsbtvapp.page.other.WebActivity;
import com.fenlenia.lsplat.lsbtvapp.utils.GuessCountry;
import com.fenlenia.lsplat.lsbtvapp.utils.LinkTextViewUtils;
import com.fenlenia.lsplat.lsbtvapp.utils.StringUtils;
import com.talroria.appbaselib.iml.AppCoreIml;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 注册activity
 */

public class RegisterActivity extends HsBaseActivity implements GuessCountry.GuessCountryListener {

    /**
     * Starts the screen with no extras, so every field and the country start empty and are filled
     * in on screen.
     */
    public static void start(Context context) {
        context.startActivity(new Intent(context, RegisterActivity.class));
    }

    private TextView locationTextView;
    private EditText accountEditText;
    private View accountClearView;
    private EditText codeEditText;
    private TextView codeSendTextView;
    private EditText passwordEditText;
    private ImageView passwordClearImageView;
    private ImageView passwordShowImageView;
    private EditText passwordAgainEditText;
    private ImageView passwordAgainClearImageView;
    private ImageView passwordAgainShowImageView;
    private View toRegisterView;
    private PasswordInputTipsPopupWindow passwordInputTipsPopupWindow;

    /**
     * Checked first in toRegister. onCreate sets it to true and hides the row that toggles it, so
     * it stays true unless that hidden view is clicked.
     */
    private boolean isProtocolAgree = false;

    /**
     * Countdown start value. The runnable decrements before it shows the label, so a run shows 99s
     * down to 1s, one per second, and then the re-send text after 99 ticks.
     */
    private static final int MAX_TIME = 100;
    private int startTimerValue = MAX_TIME;
    /**
     * True while the countdown runs. It makes send-code clicks return early and is cleared at zero
     * or in onDestroy, which stops any tick already queued.
     */
    private boolean isTimerRunAble = false;
    /**
     * Reused for each tick's label and emptied with setLength(0) before each append.
     */
    private StringBuilder stringBuilder = new StringBuilder();

    // 当前选定的国别（自动识别或用户选择）
    private String countryByUser = "";
    /**
     * Reports back through onGuessCountry. Its listener is cleared in onDestroy so a late guess
     * does not reach a destroyed screen.
     */
    private GuessCountry guessCountry;

    private SomeCheckSingResultViewModel resultViewModel;
    private AppLanguageViewModel appLanguageViewModel;
    private LoginViewModel loginViewModel;

    /**
     * Set only just before the post-register login, so the login observer navigates only for a
     * login that followed a registration made here.
     */
    private boolean isExecLogin = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setStatusColor(getColorIntByRes(R.color.white), getColorIntByRes(R.color.hintText));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);

        guessCountry = new GuessCountry();
        guessCountry.setListener(this);

        locationTextView = findViewById(R.id.location);
        accountEditText = findViewById(R.id.account_email);
        accountClearView = findViewById(R.id.account_clear);
        codeEditText = findViewById(R.id.code);
        codeSendTextView = findViewById(R.id.send_code);
        passwordEditText = findViewById(R.id.password);
        passwordClearImageView = findViewById(R.id.password_clear);
        passwordShowImageView = findViewById(R.id.password_show);
        passwordAgainEditText = findViewById(R.id.password_again);
        passwordAgainClearImageView = findViewById(R.id.password_again_clear);
        passwordAgainShowImageView = findViewById(R.id.password_again_show);
        toRegisterView = findViewById(R.id.to_register);

        // The location label doubles as the country picker button and shows the country name once
        // one is resolved.
        locationTextView.setVisibility(View.VISIBLE);

        findViewById(R.id.back_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        locationTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the current countryByUser. A result with request code 323 and a
                // location_code extra is handled in onActivityResult.
                ChooseCountryActivity.start(RegisterActivity.this, countryByUser);
            }
        });

        TextView protocolLinkTextView = findViewById(R.id.protocol_link);

        // The agreement starts accepted and its row is hidden. The click handler below flips the
        // flag and swaps the check icon to match.
        isProtocolAgree = true;
        protocolLinkTextView.setVisibility(View.GONE);
        protocolLinkTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isProtocolAgree = !isProtocolAgree;
                int res = isProtocolAgree ? R.mipmap.password_check_pre_big : R.mipmap.password_check_nor_small;
                protocolLinkTextView.setCompoundDrawablesWithIntrinsicBounds(res, 0, 0, 0);
            }
        });
        // setProtocol reads isProtocolAgree to pick its icon, so it must run after the flag is set
        // above.
        setProtocol(protocolLinkTextView);

        toRegisterView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toRegister();
            }
        });

        accountEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String account = s.toString();
                //增加账号首字符为大写的，转为小写
                if (!TextUtils.isEmpty(account)) {
                    String firstChar = String.valueOf(account.charAt(0));
                    String firstCharByUpperCase = firstChar.toUpperCase();
                    // A character counts as uppercase only when uppercasing leaves it unchanged
                    // and lowercasing changes it. Digits and symbols are equal in both forms, so
                    // they are skipped. For example, "Abc" becomes "abc" after 50 ms.
                    if (TextUtils.equals(firstChar, firstCharByUpperCase)
                            && !TextUtils.equals(firstChar, firstChar.toLowerCase())) {
                        int delay = 50;
                        String sText = firstChar.toLowerCase() + account.substring(1);
                        // The rewrite is posted, not done inside afterTextChanged. The new text
                        // fires this watcher again, finds a lowercase first character and stops
                        // there. The cursor is then moved to the end.
                        accountEditText.postDelayed(() -> {
                            accountEditText.setText(sText);
                            accountEditText.setSelection(sText.length());
                        }, delay);
                    }
                }

                // An empty account hides the clear button and greys the send-code button. That
                // button stays clickable; its handler shows account_null on empty input.
                accountClearView.setVisibility(TextUtils.isEmpty(account) ? View.GONE : View.VISIBLE);
                codeSendTextView.setBackgroundResource(TextUtils.isEmpty(account) ?
                        R.drawable.rounded_text_box_gray : R.drawable.rounded_text_box);
                codeSendTextView.setTextColor(TextUtils.isEmpty(account) ?
                        getResources().getColor(R.color.textColorHint) : Color.WHITE);
            }
        });

        accountClearView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                accountEditText.setText("");
                accountEditText.requestFocus();
            }
        });

        codeSendTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignores clicks while a countdown is running, so only one code request goes out
                // per countdown.
                if (isTimerRunAble) {
                    return;
                }
                String email = accountEditText.getText().toString().trim();
                if (!TextUtils.isEmpty(email)) {
                    showLoading();
                    // The outcome arrives through resultViewModel's LiveData, where the loading
                    // dialog is dismissed.
                    resultViewModel.sendRegisterCode(email);
                } else {
                    showMessage(R.string.account_null);
                }
            }
        });

        // The language and login view models come from CustomViewModelFactory, while
        // resultViewModel uses the default factory. The listeners set above only use these on
        // click, after onCreate has assigned them.
        appLanguageViewModel
                = ViewModelProviders.of(this, CustomViewModelFactory.getInstance()).get(AppLanguageViewModel.class);

        resultViewModel
                = ViewModelProviders.of(this).get(SomeCheckSingResultViewModel.class);
        loginViewModel
                = ViewModelProviders.of(this, CustomViewModelFactory.getInstance()).get(LoginViewModel.class);

        // One LiveData serves both the send-code and register calls, and the view model's flags
        // pick the branch. A false result only dismisses the loading dialog.
        resultViewModel.getLiveData().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean aBoolean) {
                if (resultViewModel.isSendRegisterCode()) {
                    dismissLoading();
                    if (aBoolean) {
                        // Restarts from MAX_TIME. post runs the first tick at once, so the label
                        // turns to 99s immediately.
                        isTimerRunAble = true;
                        startTimerValue = MAX_TIME;
                        codeSendTextView.post(timerRunnable);
                    }
                } else if (resultViewModel.isRegister()) {
                    dismissLoading();
                    if (aBoolean) {
                        showLoading();
                        // Reads the fields again when the result arrives, trimmed the same way
                        // toRegister trimmed them, and uses them as the login credentials.
                        String account = accountEditText.getText().toString().trim();
                        String password = passwordEditText.getText().toString().trim();
                        isExecLogin = true;
                        //注册成功，执行登录操作
                        loginViewModel.login(account, password, true, true);
                    }
                }
            }
        });

        loginViewModel.getLoginResult().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean aBoolean) {
                dismissLoading();
                // Both the success value and isExecLogin are needed, so a login result alone does
                // not move the user off this screen.
                if (aBoolean && isExecLogin) {
                    // Finishes all activities through AppCoreIml, opens the main screen, finishes
                    // LoginActivity through the application, and returns RESULT_OK before closing.
                    AppCoreIml.getInstance().finishAllActivity();
                    MainActivity.start(RegisterActivity.this);
                    ((SoApplication) getApplicationContext()).finishActivity(LoginActivity.class);
                    setResult(RESULT_OK);
                    finish();
                }
            }
        });

        // Only the first password field gets the rule tips popup. The confirm field gets just the
        // clear and show buttons.
        setPasswordView(passwordEditText, passwordClearImageView, passwordShowImageView, true);

        setPasswordView(passwordAgainEditText, passwordAgainClearImageView, passwordAgainShowImageView, false);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Guesses only while no country is set. onActivityResult runs before onResume, so coming
        // back from the chooser with a pick skips detection. The loading dialog is dismissed in
        // onGuessCountry.
        if (null != guessCountry && TextUtils.isEmpty(countryByUser)) {
            showLoading();
            guessCountry.guess();
        }
    }

    // 处理密码输入框的清除、显示及提示
    private void setPasswordView(EditText editText, View clearView, ImageView showView, boolean needTips) {
        // Wires one password field. The watcher toggles its clear icon and, when needTips is true,
        // shows or hides the tips popup. The show icon switches masking on and off.
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String psw = s.toString();
                // The clear icon is visible exactly when the field has at least one character.
                clearView.setVisibility(psw.length() > 0 ? View.VISIBLE : View.GONE);
                if (!needTips) {
                    return;
                }
                if (psw.length() > 0) {
                    if (null == passwordInputTipsPopupWindow) {
                        // The popup is created lazily on first non-empty input, sized to two
                        // thirds of the field's measured width at that moment (600 px gives 400).
                        // One instance is shared with the focus listener, dispatchTouchEvent and
                        // onDestroy.
                        int width = (editText.getMeasuredWidth() * 2) / 3;
                        passwordInputTipsPopupWindow = new PasswordInputTipsPopupWindow(RegisterActivity.this, width);
                    }
                    passwordInputTipsPopupWindow.show(editText);
                } else {
                    if (null != passwordInputTipsPopupWindow && passwordInputTipsPopupWindow.isShowing()) {
                        passwordInputTipsPopupWindow.dismiss();
                    }
                }
            }
        });
        // The focus listener is added only for the tips field on API level 28 and up. On older
        // versions the popup appears only while typing.
        if (needTips && Build.VERSION.SDK_INT > 27) {
            editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        String password = editText.getText().toString();
                        if (password.length() > 0) {
                            if (null == passwordInputTipsPopupWindow) {
                                int width = (editText.getMeasuredWidth() * 2) / 3;
                                passwordInputTipsPopupWindow = new PasswordInputTipsPopupWindow(RegisterActivity.this, width);
                            }
                            passwordInputTipsPopupWindow.show(editText);
                        }
                    } else {
                        if (null != passwordInputTipsPopupWindow && passwordInputTipsPopupWindow.isShowing()) {
                            passwordInputTipsPopupWindow.dismiss();
                        }
                    }
                }
            });
        }

        clearView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editText.setText("");
                editText.requestFocus();
            }
        });

        showView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Visibility state is kept in the view's tag, keyed by the view's own id. An unset
                // tag reads as false, so the first click reveals the text.
                int id = v.getId();
                boolean show = isShow(v);
                v.setTag(id, !show);
                // show is the state before this click: true means the text was visible and is now
                // masked again.
                if (show) {
                    ((ImageView) v).setImageResource(R.mipmap.password_invisible);
                    editText.setTransformationMethod(PasswordTransformationMethod.getInstance());
                } else {
                    ((ImageView) v).setImageResource(R.mipmap.password_visible);
                    editText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                }
                // Puts the cursor back at the end after the transformation swap, so typing
                // continues after the last character.
                editText.setSelection(editText.getText().length());
            }
        });
    }

    /**
     * Returns false for a missing or non-Boolean tag, which treats a fresh field as masked.
     */
    private boolean isShow(@NonNull View v) {
        int id = v.getId();
        Object tag = v.getTag(id);
        if (tag instanceof Boolean) {
            return (Boolean) tag;
        }
        return false;
    }

    /**
     * 处理协议
     *
     * @param protocolLinkTextView 显示协议
     */
    private void setProtocol(TextView protocolLinkTextView) {
        // The icon matches isProtocolAgree at call time, and later clicks update it in the row's
        // own listener.
        int leftRes = isProtocolAgree ? R.mipmap.password_check_pre_big : R.mipmap.password_check_nor_small;
        protocolLinkTextView.setCompoundDrawablesWithIntrinsicBounds(leftRes, 0, 0, 0);
        String regularTxt = getString(R.string.I_have_read_and_agree);
        String userAgreement = getString(R.string.user_agreement);
        String privacyAgreement = getString(R.string.private_agreement);
        String[] strings = {regularTxt, userAgreement, privacyAgreement};
        // Keys are indexes into strings: 1 is the user agreement and 2 the privacy agreement.
        // Index 0, the plain lead-in text, gets no span. Each link opens WebActivity with its own
        // fixed number.
        Map<Integer, ClickableSpan> map = new HashMap<>();
        ClickableSpan userAgreementSpan = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                WebActivity.start(RegisterActivity.this, 122);
            }
        };
        map.put(1, userAgreementSpan);
        ClickableSpan privacyAgreementSpan = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                WebActivity.start(RegisterActivity.this, 355);
            }
        };
        map.put(2, privacyAgreementSpan);
        LinkTextViewUtils.linkText(protocolLinkTextView, strings, map);
    }

    /**
     * Runs on the main thread through codeSendTextView's post and postDelayed. Each run
     * reschedules itself one second later until the count reaches zero.
     */
    private final Runnable timerRunnable = new Runnable() {
        @Override
        public void run() {
            // Stops a tick already queued once the flag is cleared, for example by onDestroy.
            if (!isTimerRunAble) {
                return;
            }
            startTimerValue--;
            // At zero the label becomes the re-send text and the flag clears, which lets the
            // send-code click through again.
            if (startTimerValue == 0) {
                isTimerRunAble = false;
                codeSendTextView.setText(R.string.re_send);
            } else {
                stringBuilder.setLength(0);
                stringBuilder.append(startTimerValue).append('s');
                codeSendTextView.setText(stringBuilder.toString());
                codeSendTextView.postDelayed(this, 1000);
            }
        }
    };

    //开始注册操作
    private void toRegister() {
        // Checks run in order and the first failure shows its message and returns: agreement,
        // country, email present, email format, checkPsw, both passwords present, match, length,
        // code.
        if (!isProtocolAgree) {
            showMessage(R.string.agree_tips);
            return;
        }
        if (TextUtils.isEmpty(countryByUser)) {
            showMessage(R.string.login_no_select_country_title);
            return;
        }
        String email = accountEditText.getText().toString().trim();
        String password = passwordEditText.getText().toString().trim();
        String passwordAgain = passwordAgainEditText.getText().toString().trim();
        String code = codeEditText.getText().toString().trim();
        if (TextUtils.isEmpty(email)) {
            showMessage(R.string.account_null);
            return;
        }
        Pattern pattern = Patterns.EMAIL_ADDRESS;
        if (!pattern.matcher(email).matches()) {
            showMessage(R.string.mail_error);
            return;
        }
        // checkPsw runs before the empty and match checks, so its message wins whenever it rejects
        // the password.
        if (!StringUtils.checkPsw(password)) {
            showMessage(R.string.psw_check);
            return;
        }
        if (TextUtils.isEmpty(password) || TextUtils.isEmpty(passwordAgain)) {
            showMessage(R.string.psw_null);
            return;
        }
        if (!password.equals(passwordAgain)) {
            showMessage(R.string.two_psw_same);
            return;
        }
        // Accepts 8 to 64 characters inclusive after trimming. For example, a 7-character pair
        // shows psw_short and clears both fields.
        if (password.length() < 8 || password.length() > 64) {
            showMessage(R.string.psw_short);
            passwordEditText.getText().clear();
            passwordAgainEditText.getText().clear();
            return;
        }
        if (TextUtils.isEmpty(code)) {
            showMessage(R.string.yzm_null);
            return;
        }
        showLoading();
        // countryByUser may by now hold the abbreviation written by toShowCountry. The result
        // comes back through the LiveData branch where isRegister is true.
        resultViewModel.register(email, password, code, countryByUser);
    }

    /////////////////////////////////////////////////
    @Override
    public void onGuessCountry(String country) {
        // Dismisses the loading dialog that onResume showed before guessing.
        dismissLoading();
        countryResultHandle(country);
    }

    /**
     * Stores the result even when it is empty. A null result passes isEmpty before equals is
     * reached, and an empty countryByUser makes onResume guess again. The display is redrawn only
     * when the new value differs from the old one.
     */
    private void countryResultHandle(String countryResult) {
        String tempCountry = countryByUser;
        countryByUser = countryResult;
        if (TextUtils.isEmpty(countryByUser) || countryResult.equals(tempCountry)) {
            return;
        }
        toShowCountry();
    }

    //获取当前语言标识
    private int currentLanguage() {
        // Returns the language id that toShowCountry uses to choose the name column.
        return appLanguageViewModel.getCurrentLanguageForChangeCountry();
    }

    /**
     * Resolves countryByUser against the country array and writes the matching entry's name,
     * underlined, into the location label.
     */
    private void toShowCountry() {
        if (null == appLanguageViewModel) {
            return;
        }
        JSONArray countryArray = appLanguageViewModel.getCountryArray();
        if (countryArray != null) {
            int length = countryArray.length();
            int currentLanguage = currentLanguage();
            // Language 1 maps to area_name_1 and 3 to 8 to the per-language columns. Any other
            // value, 2 included, falls back to area_name. This choice applies only to snake_case
            // entries.
            int language = 1;
            String nameField = currentLanguage == language ?
                    "area_name_1" : currentLanguage == 3 ?
                    "area_german_name" : currentLanguage == 4 ?
                    "area_french_name" : currentLanguage == 5 ?
                    "area_japanese_name" : currentLanguage == 6 ?
                    "area_korean_name" : currentLanguage == 7 ?
                    "area_spain_name" : currentLanguage == 8 ?
                    "area_russian_name" : "area_name";
            for (int index = 0; index < length; index++) {
                JSONObject object = countryArray.optJSONObject(index);
                String abbreviation;
                String iso;
                String areaName;
                // Entries come in two key styles. Those with area_name_1 use snake_case keys; the
                // others use camelCase keys and always take areaName, whatever the language.
                if (object.has("area_name_1")) {
                    abbreviation = object.optString("domain_abbreviation");
                    iso = object.optString("iso_code");
                    areaName = object.optString(nameField);
                } else {
                    abbreviation = object.optString("domainAbbreviation");
                    iso = object.optString("isoCode");
                    areaName = object.optString("areaName");
                }
                // countryByUser may hold either an ISO code or an abbreviation. An entry whose ISO
                // code matches replaces it with that entry's abbreviation, and the next check then
                // matches on the same entry.
                if (TextUtils.equals(iso, countryByUser)) {
                    countryByUser = abbreviation;
                }
                if (TextUtils.equals(abbreviation, countryByUser)) {
                    final String countryName = areaName;
                    // runOnUiThread runs the update at once on the main thread or posts it
                    // otherwise, since this method can be reached from the guess callback.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            //增加下划线
                            String string = "<u>" + countryName + "</u>";
                            locationTextView.setText(HtmlCompat.fromHtml(string, HtmlCompat.FROM_HTML_MODE_LEGACY));
                        }
                    });
                    // Stops at the first match. When nothing matches, the label is unchanged and
                    // countryByUser keeps its raw value.
                    return;
                }
            }
        }
    }

    // 点击密码输入框外时关闭密码提示
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Any touch outside the password field's visible rect dismisses the tips popup.
        if (null != passwordEditText) {
            Rect rect = new Rect();
            passwordEditText.getGlobalVisibleRect(rect);
            int x = (int) ev.getX();
            int y = (int) ev.getY();
            if (!rect.contains(x, y)) {
                if (null != passwordInputTipsPopupWindow && passwordInputTipsPopupWindow.isShowing()) {
                    passwordInputTipsPopupWindow.dismiss();
                }
            }
        }
        // The event is always passed on, so the dismissal never swallows the touch.
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 323 with RESULT_OK and data is handled. The location_code extra goes
        // through the same path as a guessed country.
        if (323 == requestCode && RESULT_OK == resultCode && null != data) {
            String locationCode = data.getStringExtra("location_code");
            countryResultHandle(locationCode);
        }
    }

    @Override
    protected void onDestroy() {
        // Stops the countdown and removes the queued tick so it cannot touch the button after
        // teardown. The guess listener is then cleared and the popup dismissed before
        // super.onDestroy.
        isTimerRunAble = false;
        startTimerValue = 0;
        codeSendTextView.removeCallbacks(timerRunnable);
        if (null != guessCountry) {
            guessCountry.setListener(null);
        }
        if (null != passwordInputTipsPopupWindow && passwordInputTipsPopupWindow.isShowing()) {
            passwordInputTipsPopupWindow.dismiss();
        }
        super.onDestroy();
    }
}
