/*
 * Second step of a password reset: it takes the email passed in the launching Intent, lets the
 * user enter the code received by mail and a new password twice, and submits them through the
 * shared view model. The resend countdown starts as soon as the screen opens. Clicking the timer
 * label after the countdown ends requests a new code, and a successful send restarts the
 * countdown. One LiveData observer handles both the resend result and the reset result, telling
 * them apart by flags the view model exposes, and it closes the screen after a successful reset.
 * The first password field also drives a tips popup, which shows while the field has text and is
 * dismissed when the field is emptied, when a touch lands outside it, or, on newer SDKs, when it
 * loses focus.
 */
package com.fenlenia.lsplat.lsbtvapp.page.user;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Patterns;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.fenlenia.lsplat.live.SomeCheckSingResultViewModel;
import com.fenlenia.lsplat.lsbtvapp.HsBaseActivity;
import com.fenlenia.lsplat.lsbtvapp.R;
import com.fenlenia.lsplat.lsbtvapp.dialog.PasswordInputTipsPopupWindow;
import com.fenlenia.lsplat.lsbtvapp.utils.StringUtils;

public class ResetPasswordWhenForgetActivity extends HsBaseActivity {

    private EditText newPasswordFirstEditText;
    private ImageView newPasswordFirstClearImageView;
    private ImageView newPasswordFirstShowImageView;
    private EditText newPasswordAgainEditText;
    private ImageView newPasswordAgainClearImageView;
    private ImageView newPasswordAgainShowImageView;
    private EditText emailCodeEditText;
    /**
     * Shows the remaining seconds while counting and acts as the resend button once the count
     * reaches zero; it is also the view the countdown runnable is posted on and removed from.
     */
    private TextView timerTextView;

    @Override
    protected void onDestroy() {
        // Clearing the flag makes any tick already queued return without rescheduling itself, and
        // removeCallbacks drops the pending one.
        isTimerRunAble = false;
        startTimerValue = 0;
        // The views are not bound when onCreate finished early because of an invalid email
        if (timerTextView != null) {
            timerTextView.removeCallbacks(timerRunnable);
        }
        // Dismissed here so the popup is not left showing after the Activity is gone.
        if (passwordInputTipsPopupWindow != null && passwordInputTipsPopupWindow.isShowing()) {
            passwordInputTipsPopupWindow.dismiss();
        }
        super.onDestroy();
    }

    private SomeCheckSingResultViewModel someCheckSingResultViewModel;

    /**
     * Intent extra key carrying the email entered on the previous screen.
     */
    private static final String EMAIL_KEY = "email_key";

    /**
     * The email is not checked here; onCreate validates it and finishes the screen if it is
     * missing or malformed.
     */
    public static void start(Context context, String email) {
        Intent intent = new Intent(context, ResetPasswordWhenForgetActivity.class);
        intent.putExtra(EMAIL_KEY, email);
        context.startActivity(intent);
    }

    /**
     * Starts empty so that a missing extra fails the TextUtils.isEmpty check in onCreate.
     */
    private String lastStepEmail = "";

    /**
     * Countdown length in one-second ticks; because each tick decrements before displaying, the
     * label shows 99s first and switches to the resend text after about 99 seconds.
     */
    private static final int MAX_TIME = 100;
    private int startTimerValue = MAX_TIME;
    /**
     * True while counting: resend clicks are ignored and queued ticks keep rescheduling; false
     * stops the chain.
     */
    private boolean isTimerRunAble = false;
    /**
     * Reused on every tick; setLength(0) empties it before each new value is built.
     */
    private StringBuilder stringBuilder = new StringBuilder();
    /**
     * Each run decrements, then either ends the countdown or shows the value and reposts itself
     * 1000 ms later, e.g. 100 becomes "99s", then "98s", down to 0.
     */
    private Runnable timerRunnable = new Runnable() {
        @Override
        public void run() {
            if (!isTimerRunAble) {
                return;
            }
            startTimerValue--;
            // At zero the flag clears, so the next click on the label is accepted as a resend
            // request.
            if (startTimerValue == 0) {
                isTimerRunAble = false;
                timerTextView.setText(R.string.re_send);
            } else {
                stringBuilder.setLength(0);
                stringBuilder.append(startTimerValue);
                stringBuilder.append('s');
                timerTextView.setText(stringBuilder.toString());
                timerTextView.postDelayed(this, 1000);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setStatusColor(getColorIntByRes(R.color.white), getColorIntByRes(R.color.hintText));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_password_2);

        Intent intent = getIntent();
        if (intent.hasExtra(EMAIL_KEY)) {
            lastStepEmail = intent.getStringExtra(EMAIL_KEY);
        }

        // Returning before any view is bound leaves the view fields null, which is why onDestroy
        // and dispatchTouchEvent null-check them.
        if (TextUtils.isEmpty(lastStepEmail) || !Patterns.EMAIL_ADDRESS.matcher(lastStepEmail).matches()) {
            showMessage(R.string.mail_error);
            finish();
            return;
        }

        emailCodeEditText = findViewById(R.id.email_code);
        timerTextView = findViewById(R.id.timer);
        newPasswordFirstEditText = findViewById(R.id.password_input);
        newPasswordFirstClearImageView = findViewById(R.id.password_clear);
        newPasswordFirstShowImageView = findViewById(R.id.password_show);

        newPasswordAgainEditText = findViewById(R.id.password_again);
        newPasswordAgainClearImageView = findViewById(R.id.password_again_clear);
        newPasswordAgainShowImageView = findViewById(R.id.password_again_show);

        // Only the first field gets true, so only it drives the tips popup and the focus listener.
        configView(newPasswordFirstEditText, newPasswordFirstClearImageView, newPasswordFirstShowImageView, true);
        configView(newPasswordAgainEditText, newPasswordAgainClearImageView, newPasswordAgainShowImageView, false);

        timerTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks during the countdown do nothing.
                if (isTimerRunAble) {
                    return;
                }
                if (!Patterns.EMAIL_ADDRESS.matcher(lastStepEmail).matches()) {
                    showMessage(R.string.mail_error);
                } else {
                    showLoading();
                    // The result arrives through the observer registered below, which dismisses
                    // the loading state.
                    someCheckSingResultViewModel.sendResetPasswordCode(lastStepEmail);
                }
            }
        });

        findViewById(R.id.to_reset_password).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toResetPassword();
            }
        });
        // The countdown starts immediately because the previous screen opens this one only after a
        // code was sent successfully.
        isTimerRunAble = true;
        startTimerValue = MAX_TIME;
        timerTextView.post(timerRunnable);

        // The click listeners above read this field only when clicked, and it is assigned here
        // before onCreate returns.
        someCheckSingResultViewModel = ViewModelProviders.of(this).get(SomeCheckSingResultViewModel.class);
        someCheckSingResultViewModel.getLiveData().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean isSuccess) {
                // The same LiveData carries both results, so the view model's flags decide which
                // request this value answers.
                if (someCheckSingResultViewModel.isSendForgetPasswordEmailCode()) {
                    dismissLoading();
                    if (isSuccess) {
                        isTimerRunAble = true;
                        startTimerValue = MAX_TIME;
                        // Removing pending callbacks before posting keeps a single tick chain, so
                        // the count never drops twice per second.
                        timerTextView.removeCallbacks(timerRunnable);
                        timerTextView.post(timerRunnable);
                    }
                } else if (someCheckSingResultViewModel.isForgetPasswordReset()) {
                    dismissLoading();
                    if (isSuccess) {
                        finish();
                    }
                }
            }
        });
    }

    /**
     * Checks run in order and stop at the first failure: checkPsw on the first password, both
     * fields non-empty, equal, at least 8 characters each, then a non-empty code; only then is the
     * reset sent. Inputs are trimmed, so "abc12345 " and "abc12345" compare equal.
     */
    private void toResetPassword() {
        String newPasswordFirst = newPasswordFirstEditText.getText().toString().trim();
        String newPasswordAgain = newPasswordAgainEditText.getText().toString().trim();
        String emailCode = emailCodeEditText.getText().toString().trim();
        if (!StringUtils.checkPsw(newPasswordFirst)) {
            showMessage(R.string.psw_check);
            return;
        }
        if (TextUtils.isEmpty(newPasswordFirst) || TextUtils.isEmpty(newPasswordAgain)) {  //判断不能为空
            showMessage(R.string.psw_null);
        } else if (!newPasswordFirst.equals(newPasswordAgain)) {
            showMessage(R.string.two_psw_same);
        } else if (newPasswordFirst.length() < 8 || newPasswordAgain.length() < 8) {  //重置密码长度至少为8
            showMessage(R.string.psw_short);
            // Both password fields are emptied on a too-short password, which also hides their
            // clear icons through the text watchers.
            newPasswordFirstEditText.getText().clear();
            newPasswordAgainEditText.getText().clear();
        } else if (TextUtils.isEmpty(emailCode)) {
            showMessage(R.string.yzm_null);
        } else {
            showLoading();
            someCheckSingResultViewModel.resetPassword(lastStepEmail, newPasswordFirst, emailCode);
        }
    }


    /**
     * Created lazily on first need and shared by the text watcher, the focus listener and
     * dispatchTouchEvent.
     */
    private PasswordInputTipsPopupWindow passwordInputTipsPopupWindow;

    /**
     * Wires one password field: its clear icon empties the text, its show icon toggles masking,
     * and the watcher keeps the clear icon in sync; hasOtherIcon also enables the tips popup for
     * this field.
     */
    private void configView(final EditText editText, View clear, View show, boolean hasOtherIcon) {
        clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editText.setText("");
            }
        });
        show.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The visibility state lives in a view tag keyed by the layout id; with no tag yet
                // the field counts as hidden, so the first click reveals it.
                boolean curShow = isShow(v);
                v.setTag(R.layout.activity_forget_password_2, !curShow);
                if (curShow) {
                    ((ImageView) v).setImageResource(R.mipmap.password_invisible);
                    editText.setTransformationMethod(PasswordTransformationMethod.getInstance());
                } else {
                    ((ImageView) v).setImageResource(R.mipmap.password_visible);
                    editText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                }
                // Moves the cursor to the end of the text after the transformation method changes.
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
                String cur = s.toString();
                // The clear icon is visible only while the field has text.
                clear.setVisibility(cur.length() > 0 ? View.VISIBLE : View.GONE);
                if (hasOtherIcon) {
                    if (cur.length() > 0) {
                        if (passwordInputTipsPopupWindow == null) {
                            // Width is two thirds of the field's measured width at creation, e.g.
                            // 600 px gives 400 px; later size changes do not resize the popup.
                            int width = editText.getMeasuredWidth() * 2 / 3;
                            passwordInputTipsPopupWindow = new PasswordInputTipsPopupWindow(ResetPasswordWhenForgetActivity.this, width);
                        }
                        passwordInputTipsPopupWindow.show(editText);
                    } else if (passwordInputTipsPopupWindow != null && passwordInputTipsPopupWindow.isShowing()) {
                        passwordInputTipsPopupWindow.dismiss();
                    }
                }
            }
        });
        // The focus listener is added only above API 27 and only for the first field; on older
        // versions the popup closes only when the field is emptied or a touch lands outside it.
        if (hasOtherIcon && Build.VERSION.SDK_INT > 27) {
            editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        String cur = editText.getText().toString();
                        if (cur.length() > 0) {
                            if (passwordInputTipsPopupWindow == null) {
                                int width = editText.getMeasuredWidth() * 2 / 3;
                                passwordInputTipsPopupWindow = new PasswordInputTipsPopupWindow(ResetPasswordWhenForgetActivity.this, width);
                            }
                            passwordInputTipsPopupWindow.show(editText);
                        }
                    } else if (passwordInputTipsPopupWindow != null && passwordInputTipsPopupWindow.isShowing()) {
                        passwordInputTipsPopupWindow.dismiss();
                    }
                }
            });
        }
    }

    /**
     * Anything other than a Boolean tag, including no tag, reads as hidden.
     */
    private boolean isShow(View view) {
        Object tag = view.getTag(R.layout.activity_forget_password_2);
        if (tag instanceof Boolean) {
            return (Boolean) tag;
        }
        return false;
    }

    /**
     * Any touch whose coordinates fall outside the first field's visible rectangle dismisses the
     * popup; the event is still dispatched normally.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (newPasswordFirstEditText != null) {
            Rect rect = new Rect();
            newPasswordFirstEditText.getGlobalVisibleRect(rect);
            if (!rect.contains((int) ev.getX(), (int) ev.getY())) {
                if (passwordInputTipsPopupWindow != null && passwordInputTipsPopupWindow.isShowing()) {
                    passwordInputTipsPopupWindow.dismiss();
                }
            }
        }
        return super.dispatchTouchEvent(ev);
    }
}
