/*
 * Base fragment that forwards loading and toast calls to its host when that host is an
 * HsBaseActivity, and does nothing (or returns false) when it is not attached or the host is
 * another type. It has its own fade helpers, which record the start time of each fade in a view
 * tag. It runs the same EasyPermissions flow as HsBaseActivity, with the fragment as host: a
 * request, the grant hook, a settings screen on permanent denial, and a re-check when that screen
 * returns.
 */
package com.fenlenia.lsplat.lsbtvapp;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.ColorRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.talroria.appbaselib.component.BaseFragment;
import com.talroria.appbaselib.log.KLog;

import java.util.ArrayList;
import java.util.List;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;
import pub.devrel.easypermissions.PermissionRequest;

public class HsBaseFragment extends BaseFragment implements EasyPermissions.PermissionCallbacks {

    /**
     * A resource id used only as a view tag key; setTag(int, Object) needs an app resource id, and
     * the value stored is a time.
     */
    public static final int ANIM_TAG = R.color.deepBlackText;
    private static final int REQUEST_NEED_PERMISSION = 606;

    /**
     * 200 ms until onCreateView replaces it with the platform's short animation time.
     */
    private int animationDurationTime = 200;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Read here rather than in onCreate because getResources needs the fragment to be
        // attached, which it is by the time the view is created.
        animationDurationTime = getResources().getInteger(android.R.integer.config_shortAnimTime);

        KLog.d(getClass().getSimpleName()+" onCreateView run debug");
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        KLog.d(getClass().getSimpleName()+" onViewCreated run debug");
    }

    public void showLoading(){
        HsBaseActivity activity = getHsBaseActivity();
        if (activity != null) {
            activity.showLoading();
        }
    }

    public void dismissLoading(){
        HsBaseActivity activity = getHsBaseActivity();
        if (activity != null) {
            activity.dismissLoading();
        }
    }

    /**
     * Reports false whenever there is no HsBaseActivity host, including before attach and after
     * detach.
     */
    public boolean isLoadingShowing(){
        HsBaseActivity activity = getHsBaseActivity();
        if (activity != null) {
            return activity.isLoadingShowing();
        }
        return false;
    }

    public void showMessage(@StringRes int messageId){
        HsBaseActivity activity = getHsBaseActivity();
        if (activity != null) {
            activity.showMessage(messageId);
        }
    }

    public void showMessage(final String message) {
        HsBaseActivity activity = getHsBaseActivity();
        if (activity != null) {
            activity.showMessage(message);
        }
    }

    public void animationShowView(final View view){
        if(view == null){
            return;
        }
        // Stores the start time of the latest fade under ANIM_TAG, replacing any earlier value.
        view.setTag(ANIM_TAG, System.currentTimeMillis());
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
        view.setTag(ANIM_TAG, System.currentTimeMillis());

        view.animate()
                .alpha(0f)
                .setDuration(animationDurationTime)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        // GONE is applied only when the fade-out finishes.
                        view.setVisibility(View.GONE);
                    }
                });
    }

    @ColorInt
    public int getColorIntByRes(@ColorRes int colorRes) {
        return ContextCompat.getColor(requireContext(), colorRes);
    }

    /**
     * Same slot rules as in HsBaseActivity: 0 left or start, 1 top, 2 right or end, 3 bottom;
     * slots 0 and 2 also update the relative drawables.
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

    public void setImageLevel(TextView textView, int level){
        setImageLevel(textView, level, 1);
    }

    public void requestPermissionsIml(String permission, String rationale) {
        requestPermissionsIml(new String[]{permission}, rationale);
    }

    public void requestPermissionsIml(String[] permissions, String rationale) {
        // requireContext throws if the fragment is not attached, so this must only be called while
        // it is added.
        if (EasyPermissions.hasPermissions(requireContext(), permissions)) {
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
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
        KLog.d("debug permissions onPermissionsGranted");
        hasPermissionCanToDo();
    }

    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
        // The denied list is stored before the settings dialog opens; the dialog uses this
        // fragment as host, so its result comes back to onActivityResult here.
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            requestPermissions.clear();
            requestPermissions.addAll(perms);
            new AppSettingsDialog.Builder(this).build().show();
        }
    }

    @AfterPermissionGranted(REQUEST_NEED_PERMISSION)
    public void hasPermissionCanToDo() {
        KLog.d("debug permissions hasPermissionCanToDo");
    }

    private final List<String> requestPermissions = new ArrayList<>();
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == AppSettingsDialog.DEFAULT_SETTINGS_REQ_CODE) {
            String[] permissions = new String[requestPermissions.size()];
            requestPermissions.toArray(permissions);
            if (EasyPermissions.hasPermissions(requireContext(), permissions)) {
                hasPermissionCanToDo();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Lets EasyPermissions dispatch to onPermissionsGranted or onPermissionsDenied and to the
        // @AfterPermissionGranted method.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    /**
     * Returns null when not added, when the host is not an HsBaseActivity, or if requireActivity
     * throws; every caller checks for null.
     */
    private HsBaseActivity getHsBaseActivity(){
        try {
            if (isAdded()) {
                FragmentActivity activity = requireActivity();
                if (activity instanceof HsBaseActivity) {
                    return (HsBaseActivity) activity;
                }
            }
        }catch (Exception e){
        }
        return null;
    }

    /**
     * Unlike the activity version, the caller supplies the view whose window token is used;
     * requireContext throws if the fragment is detached.
     */
    public void hideKeyboardFrom(View view) {
        InputMethodManager imm = (InputMethodManager) requireContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
