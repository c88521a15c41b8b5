/*
 * First step of a password reset: the user types an email address, and the send button requests a
 * reset code through the view model once the address matches the standard email pattern. When the
 * observer receives success, it opens ResetPasswordWhenForgetActivity with that same address and
 * closes this screen. A clear icon, visible only while the field has text, empties and refocuses
 * the field.
 */
package com.fenlenia.lsplat.lsbtvapp.page.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.View;
import android.widget.EditText;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.fenlenia.lsplat.live.SomeCheckSingResultViewModel;
import com.fenlenia.lsplat.lsbtvapp.HsBaseActivity;
import com.fenlenia.lsplat.lsbtvapp.R;

public class SendEmailToResetPasswordWhenForgetActivity extends HsBaseActivity {

    private SomeCheckSingResultViewModel someCheckSingResultViewModel;
    /**
     * Saved at click time so the observer, which runs later, forwards the address that was
     * actually sent.
     */
    private String emailInput;

    public static void start(Context context){
        context.startActivity(new Intent(context, SendEmailToResetPasswordWhenForgetActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setStatusColor(getColorIntByRes(R.color.white), getColorIntByRes(R.color.hintText));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_password_1);

        final EditText accountEditText = findViewById(R.id.account_edit);
        final View accountClearView = findViewById(R.id.account_clear);
        View sendButton = findViewById(R.id.to_send);
        accountEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String input = s.toString();
                accountClearView.setVisibility(TextUtils.isEmpty(input) ? View.GONE : View.VISIBLE);
            }
        });
        accountClearView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Refocuses the field so the user can type again right away.
                accountEditText.setText("");
                accountEditText.requestFocus();
            }
        });
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                emailInput = accountEditText.getText().toString().trim();
                // The text is trimmed first, so surrounding spaces do not fail the pattern match.
                if (!Patterns.EMAIL_ADDRESS.matcher(emailInput).matches()) {
                    showMessage(R.string.mail_error);
                } else {
                    showLoading();
                    someCheckSingResultViewModel.sendResetPasswordCode(emailInput);
                }
            }
        });

        // The send listener reads this field only when clicked, and it is assigned here before
        // onCreate returns.
        someCheckSingResultViewModel = ViewModelProviders.of(this).get(SomeCheckSingResultViewModel.class);
        someCheckSingResultViewModel.getLiveData().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean isSuccess) {
                // Loading is dismissed for every result; only success moves on, and a failure
                // leaves this screen open for another try.
                dismissLoading();
                if (isSuccess) {
                    ResetPasswordWhenForgetActivity.start(SendEmailToResetPasswordWhenForgetActivity.this, emailInput);
                    finish();
                }
            }
        });
    }
}
