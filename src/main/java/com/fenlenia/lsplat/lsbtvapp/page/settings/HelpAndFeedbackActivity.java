/*
 * Shows the help and feedback screen as a list of rows, each opening another page when tapped.
 * onCreate styles the title bar, wires the rows in initView and then obtains a LoginViewModel,
 * whose login result decides whether the feedback row opens the feedback form or the login page.
 * The guide video, feature introduction and common questions rows each pick a Chinese or an
 * English resource through isChina, which compares the app locale from LanguageManager with
 * Locale.CHINA. The guide video row is hidden again on every resume.
 */
package com.fenlenia.lsplat.lsbtvapp.page.settings;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.lifecycle.ViewModelProviders;

import com.fenlenia.lsplat.live.CustomViewModelFactory;
import com.fenlenia.lsplat.live.login.LoginViewModel;
import com.fenlenia.lsplat.lsbtvapp.HsBaseActivity;
import com.fenlenia.lsplat.lsbtvapp.R;
import com.fenlenia.lsplat.lsbtvapp.page.gallery.ViewVideoActivity;
import com.fenlenia.lsplat.lsbtvapp.page.other.WebActivity;
import com.fenlenia.lsplat.lsbtvapp.page.user.LoginActivity;
import com.talroria.appbaselib.settings.LanguageManager;

import java.util.Locale;

/**
 * <p>功能描述：帮助与反馈</p>
 */
public class HelpAndFeedbackActivity extends HsBaseActivity {

    /**点击跳转至新手引导视频*/
    private View noviceBootVideoLayout;
    /**点击跳转至功能介绍*/
    private View functionIntroductionLayout;
    /**点击跳转至常见问题*/
    private View commonProblemLayout;
    /**点击跳转至反馈页面*/
    private View feedbackLayout;
    /**点击跳转至在线客服页面*/
    private View customerServiceLayout;

    private LoginViewModel loginViewModel;

    /**
     * Launches this screen from any Context; no extras are put on the intent, so the page needs
     * nothing from the caller.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, HelpAndFeedbackActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setStatusColor(getColorIntByRes(R.color.homeUserBackground), getColorIntByRes(R.color.progressBlackBackground));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help_and_feedback);
        getBaseRootView().setBackgroundResource(R.color.homeUserBackground);
        getCustomTitleView().getRootView().setBackgroundResource(R.color.homeUserBackground);
        getCustomTitleView().setTitleContent(R.string.help_and_feedback);
        // initView runs before the view model is fetched; that order is harmless because isLogin
        // only reads loginViewModel when a row is clicked, and it returns false while the field is
        // still null.
        initView();

        // Created through the CustomViewModelFactory singleton; only isLogin reads its login
        // result LiveData.
        loginViewModel = ViewModelProviders.of(this, CustomViewModelFactory.getInstance()).get(LoginViewModel.class);
    }

    private void initView(){
        functionIntroductionLayout = findViewById(R.id.function_introduction_layout);
        noviceBootVideoLayout = findViewById(R.id.novice_boot_video_layout);
        commonProblemLayout = findViewById(R.id.common_problem_layout);
        feedbackLayout = findViewById(R.id.feedback_layout);
        customerServiceLayout = findViewById(R.id.customer_service_layout);

        noviceBootVideoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the zh language with the CN country plays the Chinese guide video; every
                // other locale, including other Chinese variants, gets the English one.
                if(isChina()){
                    ViewVideoActivity.start(HelpAndFeedbackActivity.this, "https://www.app-vendor.example/statics/common/agreement/video/operating-guide-cn.mp4", HelpAndFeedbackActivity.this.getString(R.string.novice_boot_video));
                }else {
                    ViewVideoActivity.start(HelpAndFeedbackActivity.this, "https://www.app-vendor.example/statics/common/agreement/video/operating-guide-en.mp4", HelpAndFeedbackActivity.this.getString(R.string.novice_boot_video));
                }
            }
        });

        // Same locale rule as the guide video: the Chinese page only for zh with CN, otherwise the
        // English page, under the function introduction title.
        functionIntroductionLayout.setOnClickListener(v->{
            if(isChina()){
                WebActivity.start(HelpAndFeedbackActivity.this, "https://www.app-vendor.example/common/agreement/function-introduction-cn" ,HelpAndFeedbackActivity.this.getString(R.string.function_introduction));
            }else {
                WebActivity.start(HelpAndFeedbackActivity.this, "https://www.app-vendor.example/common/agreement/function-introduction-en" ,HelpAndFeedbackActivity.this.getString(R.string.function_introduction));
            }
        });

        // Same locale rule again, opening the common questions page in the web screen.
        commonProblemLayout.setOnClickListener(v->{
            if(isChina()){
                WebActivity.start(HelpAndFeedbackActivity.this, "https://www.app-vendor.example/common/agreement/frequently-asked-question-cn" ,HelpAndFeedbackActivity.this.getString(R.string.common_problem));
            }else {
                WebActivity.start(HelpAndFeedbackActivity.this, "https://www.app-vendor.example/common/agreement/frequently-asked-question-en" ,HelpAndFeedbackActivity.this.getString(R.string.common_problem));
            }
        });

        // Feedback needs a signed-in user; without one the login page opens instead, and the row
        // has to be tapped again after signing in.
        feedbackLayout.setOnClickListener(v->{
            if (isLogin()) {
                FeedbackActivity.start(this);
            } else {
                LoginActivity.start(this);
            }

        });

        // Customer service opens for everyone, with no login check.
        customerServiceLayout.setOnClickListener(v->{
            CustomerServiceActivity.start(this);
        });
    }

    /**
     * Both country and language must match Locale.CHINA; for example zh_TW has language zh but
     * country TW, so it returns false and the English resources are used.
     */
    private boolean isChina(){
        Locale currentLocal = LanguageManager.getAppLocal();
        return (TextUtils.equals(Locale.CHINA.getCountry(), currentLocal.getCountry())
                && TextUtils.equals(Locale.CHINA.getLanguage(), currentLocal.getLanguage()));
    }

    private boolean isLogin(){
        // The LiveData holds a Boolean that may be unset; the null checks keep unboxing from
        // failing, so a missing view model or an unset value both count as logged out.
        return loginViewModel != null && loginViewModel.getLoginResult().getValue() != null && loginViewModel.getLoginResult().getValue();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so the guide video row stays hidden on this screen even though
        // initView gave it a click listener.
        noviceBootVideoLayout.setVisibility(View.GONE);
    }
}
