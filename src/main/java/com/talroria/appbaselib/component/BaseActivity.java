/*
 * Base activity that applies the app language to its context and resources, starts in portrait,
 * and lays content under a transparent status bar. It can also wrap the content in a layout that
 * has its own colored status-bar view. Calling setStatusColor before setContentView turns the
 * wrapping on for API 19+. setContentView then inflates base_activity_layout, places the real
 * content in internal_content, and sizes and colors internal_status_view through setStatusView.
 * The status-bar icon color follows the luminance of the target color through isDark, and
 * getFragmentLayout lazily builds a fragment helper that asks this activity for container ids.
 */
package com.talroria.appbaselib.component;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.annotation.ColorInt;
import androidx.annotation.Nullable;
import androidx.core.graphics.ColorUtils;
import androidx.fragment.app.FragmentActivity;

import com.talroria.appbaselib.R;
import com.talroria.appbaselib.log.KLog;
import com.talroria.appbaselib.settings.LanguageManager;

public abstract class BaseActivity extends FragmentActivity implements FragmentLayout.FragmentLayoutId {

    /**
     * Colored view from base_activity_layout drawn behind the system status bar; it stays null
     * until setContentView runs with isNeedStatusView set.
     */
    private View statusView;
    private FragmentLayout fragmentLayout = null;

    /**
     * Despite the name, this is used as a color int, not a resource id: it goes to isDark and
     * setBackgroundColor. The default, white, has luminance 1.0, so the status bar text is made
     * dark.
     */
    private int statusTargetColorResource = Color.WHITE;
    /**
     * Fallback background shown below API 23 when the target color is light; setStatusColor only
     * replaces it with a color that isDark accepts.
     */
    private int statusSupportColorResource = Color.BLACK;

    /**
     * Set by setStatusColor on API 19+ and read only by setContentView, so it must be set before
     * the content is set to have any effect.
     */
    private boolean isNeedStatusView = false;

    @Override
    public Resources getResources() {
        // Applies the current app language to the resources on every call, so lookups made after a
        // language change use it.
        Resources resources = super.getResources();
        LanguageManager.updateApplicationLanguage(resources);
        return resources;
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // The activity's base context is replaced by the language-adjusted one before anything
        // uses it.
        super.attachBaseContext(LanguageManager.replaceLanguage(newBase));
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Must run before super.onCreate and before any content is added, because window features
        // cannot be requested once content exists.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        //默认竖屏
        try {
            // Any exception from forcing portrait is printed and ignored, so creation still goes
            // on.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } catch (Exception e) {
            e.printStackTrace();
        }

        //初始时，状态栏透明化
        this.setStatusBarFullTransparent();
    }

    @Override
    public void setContentView(int layoutResID) {
        if (isNeedStatusView) {
            // The caller's layout is inflated without a parent and added into internal_content of
            // the wrapper. setStatusView has to run after super.setContentView because it finds
            // the status view by id on the activity.
            View layoutView = View.inflate(this, layoutResID, null);
            View v = View.inflate(this, R.layout.base_activity_layout, null);
            FrameLayout fl = (FrameLayout) v.findViewById(R.id.internal_content);
            fl.addView(layoutView);
            super.setContentView(v);
            setStatusView();
        } else {
            super.setContentView(layoutResID);
        }
    }

    @Override
    public void setContentView(View view) {
        if (isNeedStatusView) {
            View v = View.inflate(this, R.layout.base_activity_layout, null);
            FrameLayout fl = (FrameLayout) v.findViewById(R.id.internal_content);
            fl.addView(view);
            super.setContentView(v);
            setStatusView();
        } else {
            super.setContentView(view);
        }
    }

    public void setStatusColor(int targetColorResource, int defaultSupportColorResource) {
        this.statusTargetColorResource = targetColorResource;
        // Before onCreate there is no decor yet (onCreate applies the color then).
        if (getWindow().peekDecorView() != null) {
            // Text color is the inverse of the background: a dark target (luminance below 0.5)
            // gets light text, and a light target gets dark text.
            setStatusBarTextColor(!isDark(targetColorResource));
        }
        // A light support color is ignored and the previous one kept, because the support color is
        // only shown below API 23, where the icons cannot be made dark.
        if (isDark(defaultSupportColorResource)) {
            this.statusSupportColorResource = defaultSupportColorResource;
        }
        if (Build.VERSION.SDK_INT >= 19) {
            //这个是标识，要不要状态栏背景
            isNeedStatusView = true;
        }
    }

    protected void setStatusBarFullTransparent() {
        // On API 21+ content is laid out under the status bar and the bar is painted transparent;
        // on API 19 and 20 the translucent-status flag is used instead.
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            window.addFlags(Integer.MIN_VALUE);
            window.setStatusBarColor(Color.TRANSPARENT);//状态栏变为透明
        } else if (Build.VERSION.SDK_INT >= 19) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        //activity状态栏上的字体颜色改变
        setStatusBarTextColor(!isDark(statusTargetColorResource));
    }

    /**
     * Passing true asks for dark icons, which only takes effect on API 23+ through the
     * light-status-bar flag. Each call replaces the decor's whole system UI visibility with the
     * flags set here.
     */
    public void setStatusBarTextColor(boolean dark) {
        View decor = getWindow().getDecorView();
        if (dark) {
            if (Build.VERSION.SDK_INT >= 23) {
                decor.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            }
        } else {
            if (Build.VERSION.SDK_INT >= 16) {
                decor.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            }
        }
    }

    private void setStatusView() {
        statusView = findViewById(R.id.internal_status_view);
        int statusBarHeight = this.getStatusBarHeight();
        if (Build.VERSION.SDK_INT < 19) {
            statusView.setVisibility(View.GONE);
        } else {
            // Below API 23 the icons stay light, so a light target would hide them and the darker
            // support color is drawn instead. Example: a white target on API 21 shows
            // statusSupportColorResource, black by default.
            if (Build.VERSION.SDK_INT < 23 && !isDark(statusTargetColorResource)) {
                statusView.setBackgroundColor(statusSupportColorResource);
            } else {
                statusView.setBackgroundColor(statusTargetColorResource);
            }
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) statusView.getLayoutParams();
            // The view's height is set to the system status bar's height, or 0 when that dimen is
            // not found.
            params.height = statusBarHeight;
            statusView.setLayoutParams(params);
        }
    }

    public View getBaseStatusView() {
        return statusView;
    }

    private int getStatusBarHeight() {
        int result = 0;
        // Looks up the platform's status_bar_height dimen by name; getIdentifier returns 0 when
        // the dimen does not exist.
        int resourcesId = this.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourcesId > 0) {
            result = getResources().getDimensionPixelSize(resourcesId);
        }
        return result;
    }

    private boolean isDark(@ColorInt int color) {
        double luminance = ColorUtils.calculateLuminance(color);
        KLog.d("BaseActivity isDark luminance is : " + luminance);
        // Luminance runs from 0 for black to 1 for white, and anything under the midpoint counts
        // as dark; for example, pure red at about 0.21 is dark.
        return luminance < 0.5;
    }

    @Override
    public int defineFragmentLayoutID(String className) {
        // Default container id for every fragment class name; subclasses can override this to map
        // class names to layout ids.
        return 0;
    }

    public FragmentLayout getFragmentLayout() {
        // Created on the first call and reused afterwards, backed by the support fragment manager,
        // with this activity as the source of ids.
        if (fragmentLayout == null) {
            fragmentLayout = new FragmentLayoutIml(getSupportFragmentManager(), this);
        }
        return fragmentLayout;
    }
}
