/*
 * Shows the app icon and version name on a settings page and, through the upgrade dialog's
 * callback, opens the app's store listing. The version-check row is hidden in onCreate and the
 * three agreement rows are hidden in every onResume, though each still has a click handler that
 * opens WebActivity with the matching agreement type.
 */
package com.fenlenia.lsplat.lsbtvapp.page.settings;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenlenia.lsplat.live.settings.VersionViewModel;
import com.fenlenia.lsplat.lsbtvapp.HsBaseActivity;
import com.fenlenia.lsplat.lsbtvapp.R;
import com.fenlenia.lsplat.lsbtvapp.dialog.VersionUpgradeDialogFragment;
import com.fenlenia.lsplat.lsbtvapp.page.other.WebActivity;

public class AboutActivity extends HsBaseActivity implements VersionUpgradeDialogFragment.UpgradeDialogListener {
    private TextView versionNumber;
    private TextView versionState;
    private View checkVersionLayout;
    private View privateAgreementLayout;
    private View userAgreementLayout;
    private View termsOfServiceLayout;
    private VersionUpgradeDialogFragment versionUpgradeDialogFragment;
    private VersionViewModel versionViewModel;

    public static void start(Context context) {
        context.startActivity(new Intent(context, AboutActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setStatusColor(getColorIntByRes(R.color.homeUserBackground), getColorIntByRes(R.color.progressBlackBackground));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        // The root and the title bar take the same background colour as the status bar setting
        // above.
        getBaseRootView().setBackgroundResource(R.color.homeUserBackground);
        getCustomTitleView().getRootView().setBackgroundResource(R.color.homeUserBackground);
        getCustomTitleView().setTitleContent(R.string.about);

        initView();
        // Hidden after initView, so its click listener is attached but the row cannot be tapped.
        checkVersionLayout.setVisibility(View.GONE);
    }

    private void initView() {
        versionNumber = findViewById(R.id.version_number);
        versionState = findViewById(R.id.version_state);
        checkVersionLayout = findViewById(R.id.check_version_layout);
        privateAgreementLayout = findViewById(R.id.private_agreement_layout);
        userAgreementLayout = findViewById(R.id.user_agreement_layout);
        termsOfServiceLayout = findViewById(R.id.terms_of_service_layout);
        ImageView ivIcon = findViewById(R.id.logo);
        // If the icon lookup throws, the image is made invisible but keeps its space in the
        // layout.
        try {
            Drawable drawable = getPackageManager().getApplicationIcon(getPackageName());
            ivIcon.setImageDrawable(drawable);
        } catch (Exception e) {
            ivIcon.setVisibility(View.INVISIBLE);
        }

        versionNumber.setText(getVersion());

        // Shows loading and asks the view model for version info.
        checkVersionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLoading();
                versionViewModel.getVersionInfo();
            }
        });

        privateAgreementLayout.setOnClickListener(v -> WebActivity.start(AboutActivity.this, WebActivity.PRIVATE_AGREEMENT));
        userAgreementLayout.setOnClickListener(v -> WebActivity.start(AboutActivity.this, WebActivity.USER_AGREEMENT));
        termsOfServiceLayout.setOnClickListener(v -> WebActivity.start(AboutActivity.this, WebActivity.CLOUD_AGREEMENT));
    }

    @Override
    public void onUpgrade() {
        startGooglePlay();
    }

    /**
     * Returns the installed versionName, or an empty string if the package lookup throws.
     */
    public String getVersion() {
        try {
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            String version = packageInfo.versionName;
            return version;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * First targets the store app's package; if starting that throws, for example when the store
     * app is absent, the same URL is sent to any app that can view it.
     */
    private void startGooglePlay() {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // The listing URL is built from this app's own package name.
            intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName()));
            intent.setPackage("com.android.vending");
            startActivity(intent);
        } catch (Exception e) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName()));
            startActivity(intent);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, after initView has attached the click listeners of these rows.
        privateAgreementLayout.setVisibility(View.GONE);
        userAgreementLayout.setVisibility(View.GONE);
        termsOfServiceLayout.setVisibility(View.GONE);
    }
}
