/*
 * Base activity that puts any content passed to setContentView inside a shared layout holding a
 * title view and a content frame, and by default wraps that frame in a nested scroll view. It also
 * provides a loading overlay that hides itself after a time limit, toasts sent to the main thread,
 * fade helpers, system UI flags, and keyboard dismissal on touch. Runtime permissions go through
 * EasyPermissions: requestPermissionsIml either calls hasPermissionCanToDo at once or shows a
 * request. A permanent denial stores the permissions in requestPermissions, opens the settings
 * dialog, and onActivityResult checks them again. Screen density is re-evaluated in onCreate,
 * onResume and onConfigurationChanged.
 */
package com.fenlenia.lsplat.lsbtvapp;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.ColorInt;
import androidx.annotation.ColorRes;
import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.core.content.ContextCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;
import androidx.core.widget.NestedScrollView;

import com.fenlenia.lsplat.IShowError;
import com.fenlenia.lsplat.lsbtvapp.utils.ScreenDensity;
import com.fenlenia.lsplat.lsbtvapp.view.CustomTitleView;
import com.fenlenia.lsplat.lsbtvapp.view.MyNestedScrollView;
import com.talroria.appbaselib.component.BaseActivity;
import com.talroria.appbaselib.log.KLog;

import java.util.ArrayList;
import java.util.List;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;
import pub.devrel.easypermissions.PermissionRequest;

public class HsBaseActivity extends BaseActivity implements IShowError, EasyPermissions.PermissionCallbacks {

    private static final int REQUEST_NEED_PERMISSION = 606;

    /**
     * Read by addCustomView, so it must be set before setContentView to affect the current layout.
     */
    private boolean supportSpringScroll = true;

    /**
     * Holds only the scroll view made by the most recent addSupportScroll call; stays null if
     * spring scroll was off.
     */
    private MyNestedScrollView nestedScrollView;
    private View baseRootView;
    private View loadingProgressBar;
    private CustomTitleView customTitleView;

    /**
     * Loaded from the platform's short animation time in onCreate; 0 until then.
     */
    private int animationDurationTime;
    private ScreenDensity screenDensity = new ScreenDensity();

    @Override
    public void setContentView(int layoutResID) {
        // Inflated with no parent, so the layout's root layout params are not applied here;
        // addCustomView adds it to the content frame.
        View view = View.inflate(this, layoutResID, null);
        super.setContentView(addCustomView(view));
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(addCustomView(view));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before any setContentView in a subclass's onCreate, so layouts inflated afterwards
        // use the adjusted density.
        setScreenDensity();
        animationDurationTime = getResources().getInteger(android.R.integer.config_shortAnimTime);
    }

    @Override
    protected void onResume() {
        super.onResume();
        setScreenDensity();
    }

    /**
     * The loading view is found lazily by id in the shared layout, so this needs setContentView to
     * have run first.
     */
    public void showLoading(){
        if(loadingProgressBar == null){
            loadingProgressBar = findViewById(R.id.loading);
        }
        // Both branches do the same work; off the main thread it is posted to the UI thread
        // because views may only be changed there.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()){
            showLoadingTime = System.currentTimeMillis();
            // Cancels any earlier auto-dismiss before posting a new one, so every call restarts
            // the two-minute window.
            loadingProgressBar.removeCallbacks(dismissLoadingRunnable);
            loadingProgressBar.setVisibility(View.VISIBLE);
            autoDismissLoading();
        }
        else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showLoadingTime = System.currentTimeMillis();
                    loadingProgressBar.removeCallbacks(dismissLoadingRunnable);
                    loadingProgressBar.setVisibility(View.VISIBLE);
                    autoDismissLoading();
                }
            });
        }
    }

    /**
     * 2 * 60 * 1000 = 120000 ms, the longest the loading view stays up without an explicit
     * dismissLoading.
     */
    private static final long MAX_SHOW_DURATION = 2 * 60 * 1000L;
    // Hides the loading view if it has been showing for at least MAX_SHOW_DURATION.
    private Runnable dismissLoadingRunnable = new Runnable() {
        @Override
        public void run() {
            // Skips if the loading view was already hidden or never looked up.
            if (loadingProgressBar == null || loadingProgressBar.getVisibility() != View.VISIBLE) {
                return;
            }
            // The elapsed-time check means a run that fires early after a restart, such as 60000
            // ms after a newer showLoading, leaves the view shown.
            long intervalTime = System.currentTimeMillis() - showLoadingTime;
            if (intervalTime >= MAX_SHOW_DURATION){
                loadingProgressBar.setVisibility(View.GONE);
            }
        }
    };

    private long showLoadingTime = 0L;
    private void autoDismissLoading(){
        loadingProgressBar.postDelayed(dismissLoadingRunnable, MAX_SHOW_DURATION);
    }

    public void dismissLoading(){
        if(loadingProgressBar == null){
            return;
        }
        if (Thread.currentThread() == Looper.getMainLooper().getThread()){
            // On the main thread the hide is posted and runs after the current message, while the
            // timer is cancelled at once.
            loadingProgressBar.post(new Runnable() {
                @Override
                public void run() {
                    loadingProgressBar.setVisibility(View.GONE);
                }
            });
            loadingProgressBar.removeCallbacks(dismissLoadingRunnable);
        }
        else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    loadingProgressBar.setVisibility(View.GONE);
                    loadingProgressBar.removeCallbacks(dismissLoadingRunnable);
                }
            });
        }
    }

    public boolean isLoadingShowing(){
        return loadingProgressBar != null && loadingProgressBar.getVisibility() == View.VISIBLE;
    }

    public void showMessage(@StringRes int messageId){
        String message = getString(messageId);
        showMessage(message);
    }

    /**
     * Null or empty text is ignored. Off the main thread the toast uses the application context
     * and is created on the UI thread.
     */
    public void showMessage(final String message) {
        if(TextUtils.isEmpty(message)){
            return;
        }
        if (Thread.currentThread() == Looper.getMainLooper().getThread()){
            Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
        }
        else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    @Override
    public void receiverError(String errorMsg) {
        showMessage(errorMsg);
    }

    @ColorInt
    public int getColorIntByRes(@ColorRes int colorRes) {
        return ContextCompat.getColor(this, colorRes);
    }

    /**
     * The shared layout becomes the activity's content. The given view goes into the
     * hs_content_root frame, and the title view and root are kept for the getters.
     */
    private View addCustomView(View view){
        View headView = View.inflate(this, R.layout.activity_base, null);
        baseRootView = headView.findViewById(R.id.base_root);
        customTitleView = headView.findViewById(R.id.custom_title_view);
        FrameLayout contentLayout = headView.findViewById(R.id.hs_content_root);
        contentLayout.addView(view);
        if (supportSpringScroll) {
            addSupportScroll(contentLayout);
        }
        return headView;
    }

    public View getBaseRootView(){
        return baseRootView;
    }

    public CustomTitleView getCustomTitleView(){
        return customTitleView;
    }

    public void setSupportSpringScroll(boolean supportSpringScroll) {
        this.supportSpringScroll = supportSpringScroll;
    }

    /**
     * Replaces childView in its parent with a new MyNestedScrollView holding childView, at the
     * same child index, so sibling order is kept.
     */
    public void addSupportScroll(View childView){
        if(childView == null){
            return;
        }
        ViewParent viewParent = childView.getParent();
        while (viewParent != null && !((viewParent) instanceof ViewGroup)){
            viewParent = childView.getParent();
        }
        if(viewParent == null){
            return;
        }

        ViewGroup viewGroup = (ViewGroup) viewParent;
        // Stays 0 only if childView is not found among the children, which cannot happen once its
        // parent is this group.
        int index = 0;
        for(int i=0;i<viewGroup.getChildCount();i++){
            if(viewGroup.getChildAt(i) == childView){
                index  = i;
                break;
            }
        }

        ViewGroup.LayoutParams params = childView.getLayoutParams();
        viewGroup.removeView(childView);
        nestedScrollView = new MyNestedScrollView(this);

        // -1 is MATCH_PARENT for both width and height inside the scroll view.
        nestedScrollView.addView(childView, -1, -1);
        // The child's original layout params object is reused and forced to MATCH_PARENT in both
        // directions.
        params.width = -1;
        params.height = -1;
        viewGroup.addView(nestedScrollView, index, params);
    }

    public NestedScrollView getNestedScrollView() {
        return nestedScrollView;
    }

    /**
     * index picks the compound drawable slot: 0 left or start, 1 top, 2 right or end, 3 bottom;
     * any other value goes past the four-slot array. For slots 0 and 2 the relative array is
     * updated too, which covers drawables set through either the absolute or the relative setter.
     */
    public void setImageLevel(TextView textView, int level, int index){
        Drawable[] drawables = textView.getCompoundDrawables();
        if(drawables != null && drawables[index] != null) {
            drawables[index].setLevel(level);
        }

        if(index == 0 || index == 2){
            drawables = textView.getCompoundDrawablesRelative();
            if(drawables != null && drawables[index] != null) {
                drawables[index].setLevel(level);
            }
        }
    }

    /**
     * Defaults to the top drawable (slot 1).
     */
    public void setImageLevel(TextView textView, int level){
        setImageLevel(textView, level, 1);
    }

    public void animationShowView(final View view){
        if(view == null){
            return;
        }
        // Starting from alpha 0 before making the view visible avoids a one-frame flash at full
        // opacity.
        view.setAlpha(0f);
        view.setVisibility(View.VISIBLE);

        view.animate()
                .alpha(1f)
                .setDuration(animationDurationTime)
                .setListener(null);
    }

    public void animationDismissView(final View view){
        if(view == null){
            return;
        }
        view.animate()
                .alpha(0f)
                .setDuration(animationDurationTime)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        // GONE is set only at the end, so the view stays laid out while it fades.
                        view.setVisibility(View.GONE);
                    }
                });
    }

    /**
     * Immersive fullscreen: hides both status and navigation bars, and the layout flags keep
     * content laid out as if the bars were absent.
     */
    public void hideSystemUI() {
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
    }

    public void showSystemUI(){
        // Keeps the same layout flags as hideSystemUI so content does not jump when the bars come
        // back.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
    }

    private boolean isCanTouchWhenLoadingShowing = false;
    public void setCanTouchWhenLoadingShowing(boolean canTouchWhenLoadingShowing) {
        isCanTouchWhenLoadingShowing = canTouchWhenLoadingShowing;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // When the loading view is visible and touch is not allowed, every event is dropped by
        // returning false before the window sees it.
        if(!isCanTouchWhenLoadingShowing){
            if(loadingProgressBar != null && loadingProgressBar.getVisibility() == View.VISIBLE){
                return false;
            }
        }
        try {
            // A press anywhere hides the keyboard and clears focus from a focused EditText; any
            // exception here is swallowed so dispatch still goes ahead.
            if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                View v = getCurrentFocus();
                if (v instanceof EditText) {
                    hideKeyboard();
                    v.performAccessibilityAction(AccessibilityNodeInfoCompat.ACTION_CLEAR_FOCUS, null);
                }
            }
        } catch (Exception e) {
        }
        return super.dispatchTouchEvent(ev);
    }

    public void requestPermissionsIml(String permission, String rationale) {
        requestPermissionsIml(new String[]{permission}, rationale);
    }

    /**
     * All permissions already held calls the success hook at once; otherwise the library shows the
     * rationale in the given dialog theme first if needed.
     */
    public void requestPermissionsIml(String[] permissions, String rationale) {
        if (EasyPermissions.hasPermissions(this, permissions)) {
            hasPermissionCanToDo();
        } else {
            PermissionRequest request = new PermissionRequest.Builder(
                    this,
                    REQUEST_NEED_PERMISSION,
                    permissions)
                    .setRationale(rationale)
                    .setTheme(R.style.WarningDialog_MaterialAlertDialog)
                    .build();
            EasyPermissions.requestPermissions(request);
        }
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        KLog.d("debug Permissions onPermissionsGranted requestCode = %d ", requestCode);
        hasPermissionCanToDo();
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        KLog.d("debug Permissions onPermissionsDenied requestCode = %d ", requestCode);
        // Only a permanent denial opens the settings screen; the denied list is kept so
        // onActivityResult can check the same permissions again.
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            requestPermissions.clear();
            requestPermissions.addAll(perms);
            new AppSettingsDialog.Builder(this).build().show();
        }
    }

    @AfterPermissionGranted(REQUEST_NEED_PERMISSION)
    public void hasPermissionCanToDo() {
        KLog.d("debug Permissions hasPermissionCanToDo ");
    }

    /**
     * Separate hook taking a permission name; it is not called by the shared request flow.
     */
    public void hasPermissionCanToDo(String permission) {
        KLog.d("debug Permissions hasPermissionCanToDo permission = "+permission);
    }

    private final List<String> requestPermissions = new ArrayList<>();
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        KLog.d("debug Permissions onRequestPermissionsResult requestCode = %d ", requestCode);
        // Hands the system result to EasyPermissions, which calls onPermissionsGranted or
        // onPermissionsDenied and invokes the @AfterPermissionGranted method when all are granted.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        KLog.d("debug Permissions onActivityResult requestCode = %d , resultCode = %d", requestCode, resultCode);
        // Any return from the settings screen triggers a re-check. hasPermissionCanToDo
        // runs only if the remembered permissions are now granted.
        if (requestCode == AppSettingsDialog.DEFAULT_SETTINGS_REQ_CODE) {
            String[] permissions = new String[requestPermissions.size()];
            requestPermissions.toArray(permissions);
            if (EasyPermissions.hasPermissions(this, permissions)) {
                hasPermissionCanToDo();
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        setScreenDensity();
    }

    public void hideKeyboard(){
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        View view = getCurrentFocus();
        if (view == null) {
            // A plain view stands in when nothing is focused, so getWindowToken has a receiver.
            view = new View(this);
        }
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Applies ScreenDensity's custom density only when the longer screen side is below
     * maxShouldScreenHeight. Example: 1080x1920 at density 3 gives 1920, below the 2064 computed
     * there, so it applies; 1920x1080 at density 2 gives 1920, not below 1781, so it does not.
     */
    private void setScreenDensity(){
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        float maxDensity = metrics.density;
        int widthSize = metrics.widthPixels;
        int heightSize = metrics.heightPixels;
        int maxScreenHeightOfDensity = Math.max(widthSize, heightSize);
        // The log call is wrapped so a formatting error cannot stop the density check.
        try {
            KLog.d("HsBaseActivity debug system info SDK_INT = %d , density = %f , width = %d" +
                            " , height = %d , maxShouldScreenHeight = %d",
                    Build.VERSION.SDK_INT, maxDensity, widthSize, heightSize, maxShouldScreenHeight());
        }catch (Exception e){
        }
        if(maxScreenHeightOfDensity < maxShouldScreenHeight()){
            screenDensity.setCustomDensity(this, getApplication());
        }
    }

    /**
     * Sums 1.125 times the shorter side with 283 scaled by density and rounded. Example: 1080x1920
     * at density 3 gives (int)1215.0 + (int)849.5 = 1215 + 849 = 2064.
     */
    private int maxShouldScreenHeight(){
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        float density = metrics.density;
        int widthSize = metrics.widthPixels;
        int heightSize = metrics.heightPixels;
        int minScreenWHSize = Math.min(widthSize, heightSize);
        int maxScreenHeightOfDensity350 = (int)(minScreenWHSize*1.125d);
        int maxScreenHeightOfDensity160 = (int)(283 * density + 0.5f);
        return maxScreenHeightOfDensity160 + maxScreenHeightOfDensity350;
    }
}
