/*
 * Shows a web page in a WebView with a progress bar and a title that is set only once. It opens
 * either by an agreement type code or by an explicit URL and title. For a type code, the URL comes
 * from a fixed address when the core context is null and otherwise from AgreementViewModel's
 * LiveData. mainUrl holds the page being shown and mainLandingUrl the first page that finished
 * loading after it was set. onBackPressed compares the WebView's current URL against both to
 * decide between reloading mainUrl and closing.
 */
package com.fenlenia.lsplat.lsbtvapp.page.other;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.SeekBar;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.fenlenia.lsplat.live.BaseModel;
import com.fenlenia.lsplat.live.browser.AgreementViewModel;
import com.fenlenia.lsplat.lsbtvapp.HsBaseActivity;
import com.fenlenia.lsplat.lsbtvapp.R;
import com.talroria.appbaselib.iml.AppCoreIml;
import com.talroria.appbaselib.log.KLog;
import com.talroria.appbaselib.settings.LanguageManager;

import java.util.Locale;

public class WebActivity extends HsBaseActivity {
    private static final String LOAD_TYPE = "load_type";
    private static final String LOAD_TYPE_URL = "load_url";
    private static final String LOAD_TYPE_TITLE = "show_title";

    /**
     * Type codes sent under LOAD_TYPE; handleData compares against them, and any other value
     * finishes the activity.
     */
    public static final int USER_AGREEMENT = 122;
    public static final int PRIVATE_AGREEMENT = 355;
    public static final int CLOUD_AGREEMENT = 79;


    private WebView webView;
    private View progressLayout;
    private SeekBar progressSeekBar;
    private AgreementViewModel agreementViewModel;
    /**
     * Becomes true after the first non-empty title is shown, so later titles from the page are
     * ignored.
     */
    private boolean hasTitle = false;
    private String mainUrl = "";
    private String currentUrl = "";
    /**
     * Empty until the first onPageFinished after mainUrl is non-empty; never reset afterwards.
     */
    private String mainLandingUrl = "";

    public static void start(Context context, int type) {
        Intent intent = new Intent(context, WebActivity.class);
        intent.putExtra(LOAD_TYPE, type);
        context.startActivity(intent);
    }

    public static void start(Context context, String url, String title) {
        Intent intent = new Intent(context, WebActivity.class);
        intent.putExtra(LOAD_TYPE_URL, url);
        intent.putExtra(LOAD_TYPE_TITLE, title);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setStatusColor(getColorIntByRes(R.color.white), getColorIntByRes(R.color.hintText));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_browser);
        agreementViewModel = ViewModelProviders.of(this).get(AgreementViewModel.class);
        initView();
    }

    private void initView() {
        webView = findViewById(R.id.browser_web_view);
        progressLayout = findViewById(R.id.loading_progress_layout);
        progressSeekBar = findViewById(R.id.loading_progress);
        final WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(false);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                setTitle(title);
            }

            // Shows the progress layout for any value under 100 if it is hidden; on 100 it
            // dismisses loading and hides the layout one second later through a post on the
            // WebView.
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                if (newProgress < 100) {
                    if (progressLayout.getVisibility() != View.VISIBLE) {
                        animationShowView(progressLayout);
                    }
                }
                // The animated setProgress overload exists only from API 24, so older devices set
                // the value directly.
                if (Build.VERSION.SDK_INT >= 24) {
                    progressSeekBar.setProgress(newProgress, true);
                } else {
                    progressSeekBar.setProgress(newProgress);
                }

                if (newProgress == 100) {
                    dismissLoading();
                    view.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            animationDismissView(progressLayout);
                        }
                    }, 1000);
                }
            }
        });

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                KLog.d("debug webView shouldOverrideUrlLoading url = %s", url);
                currentUrl = url;
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // request.getUrl is read only from API 21; below that only the superclass result
                // is returned.
                if (Build.VERSION.SDK_INT >= 21) {
                    String url = request.getUrl().toString();
                    currentUrl = url;
                    KLog.d("debug webView shouldOverrideUrlLoading url = %s", url);
                }
                return super.shouldOverrideUrlLoading(view, request);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // The first finished page after mainUrl is set is where mainUrl landed.
                if (TextUtils.isEmpty(mainLandingUrl) && !TextUtils.isEmpty(mainUrl)) {
                    mainLandingUrl = url;
                }
                // Goes through setTitle, so it only takes effect if no title has been shown yet.
                setTitle(view.getTitle());
            }
        });


        agreementViewModel.getUrlLiveData().observe(this, new Observer<BaseModel<String>>() {
            @Override
            public void onChanged(BaseModel<String> model) {
                // Loading is dismissed for any result; only code 0 stores and loads the returned
                // URL, so other codes leave the page as it is.
                dismissLoading();
                if (model.getCode() == 0) {
                    mainUrl = model.getValue();
                    KLog.d("debug webView url = %s", model.getValue());
                    webView.loadUrl(model.getValue());
                }
            }
        });
        handleData();
    }

    /**
     * Reads either the type extra or the URL extra; an intent with neither does nothing here.
     */
    private void handleData() {
        final Intent intent = getIntent();
        if (intent.hasExtra(LOAD_TYPE)) {
            int type = intent.getIntExtra(LOAD_TYPE, USER_AGREEMENT);
            String title = "";
            showLoading();
            if (type == USER_AGREEMENT) {
                title = getString(R.string.user_agreement_title);
                // With no core context, the fixed address is picked by isChina and loaded at once;
                // otherwise the view model request is made and the observer loads the result.
                if (null == AppCoreIml.getInstance().getCtx()) {
                    if (isChina()) {
                        mainUrl = "https://www.vendor.example/common/agreement/service-agreement-cn?client_id=1";
                    } else {
                        mainUrl = "https://www.vendor.example/common/agreement/service-agreement-en?client_id=1";
                    }
                    webView.loadUrl(mainUrl);
                } else {
                    agreementViewModel.requestUserAgreement();
                }
            } else if (type == PRIVATE_AGREEMENT) {
                title = getString(R.string.private_agreement_title);
                if (null == AppCoreIml.getInstance().getCtx()) {
                    if (isChina()) {
                        mainUrl = "https://www.vendor.example/common/agreement/privacy-policy-cn?client_id=1";
                    } else {
                        mainUrl = "https://www.vendor.example/common/agreement/privacy-policy-en?client_id=1";
                    }
                    webView.loadUrl(mainUrl);
                } else {
                    agreementViewModel.requestPrivateAgreement();
                }
            } else if (type == CLOUD_AGREEMENT) {
                title = getString(R.string.terms_of_service);
                // The cloud terms always come from the view model, with no fixed fallback.
                agreementViewModel.requestCloudAgreement();
            } else {
                dismissLoading();
                finish();
                return;
            }
            // Runs before any page title can arrive from the WebView callbacks, so the resource
            // title is normally the one shown; for example, a user agreement keeps its string
            // resource title even when the page has its own.
            setTitle(title);
        } else if (intent.hasExtra(LOAD_TYPE_URL)) {
            String url = intent.getStringExtra(LOAD_TYPE_URL);
            String title = intent.getStringExtra(LOAD_TYPE_TITLE);
            // A null or empty intent title leaves hasTitle false, so the page's own title is shown
            // when it arrives.
            setTitle(title);
            KLog.d("debug webView url = %s", url);
            mainUrl = url;
            webView.loadUrl(url);
        }
    }

    private void setTitle(String title) {
        // Also skips when the custom title view is null, without setting hasTitle, so a later
        // title can still be tried.
        if (!hasTitle && !TextUtils.isEmpty(title) && getCustomTitleView() != null) {
            hasTitle = true;
            getCustomTitleView().setTitleContent(title);
        }
    }

    @Override
    public void onBackPressed() {
        boolean backToHost = false;
        // If the WebView has moved away from mainUrl, Back reloads mainUrl instead of closing. The
        // activity closes only when the view is already on mainUrl (or the page it landed on) or
        // mainUrl is empty.
        if (null != webView && !TextUtils.isEmpty(mainUrl)) {
            // Example: mainUrl A redirects and finishes at B, so mainLandingUrl is B; on A or B
            // Back closes, while on a linked page C it reloads A.
            if (!TextUtils.equals(mainUrl, webView.getUrl())
                    && !TextUtils.equals(mainLandingUrl, webView.getUrl())) {
                backToHost = true;
                webView.loadUrl(mainUrl);
            }
        }
        if (!backToHost) {
            super.onBackPressed();
        }
    }

    private boolean isChina() {
        final Locale appLocale = LanguageManager.getAppLocal();
        // Both country and language must match Locale.CHINA, so a zh locale with another country,
        // such as TW, counts as not China and gets the en address.
        return TextUtils.equals(Locale.CHINA.getCountry(), appLocale.getCountry()) &&
                TextUtils.equals(Locale.CHINA.getLanguage(), appLocale.getLanguage());
    }
}
