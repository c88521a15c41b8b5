/*
 * Shows a launch screen that first makes sure the user agreement has been accepted, then requests
 * an auto-login and, when the login result arrives, opens the next screen and finishes itself. A
 * push-notification extra read in onCreate or onNewIntent fills eventId and sets isToEventInfo.
 * The login observer reads these to go straight to the event details when the login succeeds.
 * Whether the gesture lock is on picks between the lock-aware and the exit-to-main variants of
 * each destination. Back and Home key presses are swallowed while this screen is up.
 */
package com.fenlenia.lsplat.lsbtvapp.page.other;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.fenlenia.lsplat.live.CustomViewModelFactory;
import com.fenlenia.lsplat.live.login.LoginViewModel;
import com.fenlenia.lsplat.lsbtvapp.HsBaseActivity;
import com.fenlenia.lsplat.lsbtvapp.R;
import com.fenlenia.lsplat.lsbtvapp.dialog.SplashDialogFragment;
import com.fenlenia.lsplat.lsbtvapp.page.home.MainActivity;
import com.fenlenia.lsplat.lsbtvapp.page.settings.GestureScreenLockActivity;
import com.fenlenia.lsplat.work.StatusDataManager;
import com.talroria.appbaselib.iml.AppCoreIml;

public class SplashActivity extends HsBaseActivity implements SplashDialogFragment.SplashAgreementDialogListener {

    /**
     * Obtained through CustomViewModelFactory; its login result LiveData drives every navigation
     * out of this screen.
     */
    private LoginViewModel autoLoginViewModel;

    /**
     * Set once an event id has been found in an intent and never cleared here, so a later intent
     * without the extra keeps the earlier target.
     */
    private boolean isToEventInfo = false;
    private String eventId = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setStatusColor(0, 0);
        super.onCreate(savedInstanceState);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        setSupportSpringScroll(false);
        setContentView(R.layout.activity_splash);
        getCustomTitleView().setVisibility(View.GONE);
        if (handleFcmBackgroundNotification(getIntent())) {
            isToEventInfo = true;
        }
        autoLoginViewModel = ViewModelProviders.of(this, CustomViewModelFactory.getInstance()).get(LoginViewModel.class);
        // Four outcomes: lock on with success and an event goes to event info; lock on otherwise
        // goes to the unlock screen; lock off with success and an event goes to event info that
        // exits to main; otherwise main. A failed or null result with an event id falls to the
        // unlock or main branch.
        autoLoginViewModel.getLoginResult().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean isSuccess) {
                if (StatusDataManager.getInstance().isGestureLockStatusOpen()) {
                    if (isToEventInfo && Boolean.TRUE.equals(isSuccess)) {
                        EventMsgInfoActivity.start(SplashActivity.this, eventId);
                    } else {
                        GestureScreenLockActivity.startForUnlock(SplashActivity.this);
                    }
                } else {
                    if (isToEventInfo && Boolean.TRUE.equals(isSuccess)) {
                        EventMsgInfoActivity.startExitToMain(SplashActivity.this, eventId);
                    } else {
                        MainActivity.start(SplashActivity.this);
                    }
                }
                // Finishing here keeps the splash screen out of the back stack whichever branch
                // ran.
                finish();
            }
        });
        // Auto-login waits until the first-start agreement has been accepted.
        if (StatusDataManager.getInstance().isAgreeUserAgreement()) {
            loadData();
        } else {
            showAgreementDialog();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Only updates the fields; the target is used the next time the login observer fires.
        if (handleFcmBackgroundNotification(intent)) {
            isToEventInfo = true;
        }
    }

    private boolean handleFcmBackgroundNotification(Intent intent) {
        if (null != intent && intent.hasExtra("am_id")) {
            eventId = intent.getStringExtra("am_id");
            return true;
        }
        return false;
    }

    private void loadData() {
        autoLoginViewModel.requestAutoLogin();
    }

    @Override
    public void splashAgreementDisagree() {
        try {
            // Closes every activity; the process is exited only when the core context is null, and
            // any exception from these calls is ignored.
            AppCoreIml.getInstance().finishAllActivity();
            if (null == AppCoreIml.getInstance().getCtx()) {
                finish();
                System.exit(0);
            }
        } catch (Exception e) {
            //ignore
        }
    }

    @Override
    public void splashAgreementAgree() {
        StatusDataManager.getInstance().agreeUserAgreement();
        loadData();
    }

    private void showAgreementDialog() {
        new SplashDialogFragment().show(getSupportFragmentManager(), "splash_agreement");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode){
            case KeyEvent.KEYCODE_BACK:
            case KeyEvent.KEYCODE_HOME:
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
