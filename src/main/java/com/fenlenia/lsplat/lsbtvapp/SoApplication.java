/*
 * Runs process-wide startup for the app's main process: it initialises the app-core, work and tips
 * modules and registers two lifecycle observers. A process-level observer counts foreground starts
 * and opens the gesture unlock screen whenever the app comes back to the foreground while the
 * gesture lock is on. An activity observer styles the crop screen, tracks whether MainActivity
 * exists, remembers the most recently started activity, and keeps a list of soft references to
 * created activities. finishActivity, getCurrentActivity and isMainActivityActive expose that
 * tracked state to the rest of the app.
 */
package com.fenlenia.lsplat.lsbtvapp;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.fenlenia.lsplat.iot.HSApplication;
import com.fenlenia.lsplat.live.TipsMessageHandler;
import com.fenlenia.lsplat.lsbtvapp.page.home.MainActivity;
import com.fenlenia.lsplat.lsbtvapp.page.settings.GestureScreenLockActivity;
import com.fenlenia.lsplat.work.StatusDataManager;
import com.fenlenia.lsplat.work.data.AppWorkCore;
import com.talroria.appbaselib.iml.AppCoreIml;
import com.talroria.appbaselib.log.KLog;
import com.talroria.appbaselib.settings.LanguageManager;
import com.xc.p2pVideo.NativeMediaPlayer;
import com.yalantis.ucrop.UCropActivity;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class SoApplication extends HSApplication {

    private static final String APP_KEY="eyJidHYiOnsnyNMySQY4G4caOLToRYNjMpAtQbN9APluhPvfEuneDCQ3FTmrM9vkWB02SGKyLkQ8HBC1TJ1uNobfyMP5ctZxkDKyUel0IkRkwMO6dfVyIX9WOCD9TkVoHYL6FIOaBxA0KVRyKLHkuYIFEZG7YgM2XRJ8RVb5MLW9IPH2GowjjxUzy7gnDhCvShWnGXtfQSMsIihvQmHoWKD6MgOhtZ71nZ==";

    @Override
    public void onCreate() {
        super.onCreate();
        // Application.onCreate runs in every process of the app, so only the process named after
        // the package continues; other processes skip all module setup and observers.
        if (!this.getPackageName().equals(getMyProcessName())){
            return;
        }

        //初始化APP模块
        AppCoreIml.getInstance().init(SoApplication.this,APP_KEY);
        AppCoreIml.getInstance().setLogEnable(isDebugMode());
        NativeMediaPlayer.isCanShowLog = 0;
        AppWorkCore.getInstance().init(this);
        TipsMessageHandler.getInstance().init(this);
        handleUCrop();

        //注册屏幕可见状态
        ProcessLifecycleOwner.get().getLifecycle().addObserver(new LifecycleEventObserver() {

            // Counts ON_START events of the whole process; the first one is the cold launch and is
            // skipped, so the lock screen only appears on later returns from background (startSize
            // 2, 3, ...).
            private int startSize = 0;

            @Override
            public void onStateChanged(@NonNull LifecycleOwner source, @NonNull Lifecycle.Event event) {
                KLog.d("debug ProcessLifecycleOwner event = %s , startSize = %d",event,startSize);
                if (event == Lifecycle.Event.ON_START) {
                    startSize++;
                    if (startSize<=1){
                        return;
                    }
                    if (!StatusDataManager.getInstance().isGestureLockStatusOpen()){
                        return;
                    }
                    GestureScreenLockActivity.startForUnlock(SoApplication.this);
                }
            }
        });

    }

    private boolean isDebugMode(){
        // True when the APK is built debuggable, which turns module logging on.
        return 0 != (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE);
    }

    /**
     * Set on MainActivity creation and cleared on its destruction; with several MainActivity
     * instances the first destroy clears it.
     */
    private boolean isMainActivityActive = false;
    private SoftReference<Activity> currentActivity = null;

    /**
     * Returns the activity last seen in onActivityStarted. Returns null if that activity has stopped
     * since then, the reference was cleared, or the activity is finishing.
     */
    public Activity getCurrentActivity() {
        if (currentActivity != null) {
            Activity activity = currentActivity.get();
            if (activity != null && !activity.isFinishing()) {
                return activity;
            }
        }

        return null;
    }

    private void handleUCrop(){
        this.registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            private int activeSize = 0;
            @Override
            public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {
                if (activity instanceof UCropActivity){
                    Window window = activity.getWindow();
                    View decorView = window.getDecorView();
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        // The light status bar flag exists from API 23, so older devices keep the
                        // default bar on the crop screen.
                        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                    }
                }

                if (activity instanceof MainActivity) {
                    isMainActivityActive = true;
                }

                addActivity(activity);

            }

            @Override
            public void onActivityStarted(@NonNull Activity activity) {
                activeSize++;
                // Overwritten on every start, so it always refers to the latest started activity;
                // held softly so it does not keep a stopped activity alive.
                currentActivity = new SoftReference<>(activity);
            }

            @Override
            public void onActivityResumed(@NonNull Activity activity) {
            }

            @Override
            public void onActivityPaused(@NonNull Activity activity) {
            }

            @Override
            public void onActivityStopped(@NonNull Activity activity) {
                activeSize--;
                // When moving from A to B, B is started before A is stopped, so clearing only when
                // the stopped activity matches keeps B recorded.
                if (currentActivity != null && currentActivity.get() == activity) {
                    //The current activity in the activity stack is released
                    currentActivity = null;
                }
            }

            @Override
            public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(@NonNull Activity activity) {
                if (activity instanceof MainActivity) {
                    isMainActivityActive = false;
                }

                destroyActivity(activity);
            }
        });
    }

    /**
     * Entries are added in creation order, so the last entry is normally the most recently created
     * activity; cleared references are pruned lazily in addActivity.
     */
    private List<SoftReference<Activity>> activitys = new ArrayList<>();

    /**
     * Finishes only the first live instance of clazz in list order and stops there; entries whose
     * referent was cleared are skipped.
     */
    public void finishActivity(Class clazz){
        for (SoftReference<Activity> sr : activitys){
            if (sr != null){
                if (sr.get() != null){
                    if (clazz.isInstance(sr.get())){
                        sr.get().finish();
                        break;
                    }
                }
            }
        }
    }

    /**
     * Prunes cleared references while scanning, decrementing i and size so the element that
     * shifted into slot i is still checked. If the activity is already listed it is swapped with
     * the last entry rather than shifted, e.g. [A,B,C] with A again becomes [C,B,A]; otherwise a
     * new entry is appended.
     */
    private void addActivity(Activity activity){
        int size = activitys.size();
        for (int i = 0; i < size; i++){
            SoftReference<Activity> sr = activitys.get(i);
            Activity a = sr.get();
            if (a == null){
                activitys.remove(sr);
                i--;
                size--;
                continue;
            }else {
                if (a == activity){
                    if (i != (size - 1)) {
                        // move the existing entry to the end of the list
                        Collections.swap(activitys, i, size-1);
                    }
                    return;
                }
            }
        }

        activitys.add(new SoftReference<>(activity));
    }


    /**
     * Cleared entries are left in place here; the loop stops right after removal because size was
     * captured before it and further indexes would run past the shortened list.
     */
    private void destroyActivity(Activity activity){
        final int size = activitys.size();
        for (int i = 0; i < size; i++){
            SoftReference<Activity> sr = activitys.get(i);
            Activity a = sr.get();
            if (a == null){
                continue;
            }else {
                if (a == activity){
                    activitys.remove(sr);
                    break;
                }
            }
        }
    }

    public boolean isMainActivityActive() {
        return isMainActivityActive;
    }

    @Override
    public Resources getResources() {
        // Reapplies the app language each time resources are requested, so any component reading
        // resources through the application gets the chosen locale.
        Resources resources = super.getResources();
        LanguageManager.updateApplicationLanguage(resources);
        return resources;
    }

    public static Locale getSystemLocale(){
        return LanguageManager.getSystemLocale();
    }

    private String getMyProcessName(){
        // Application.getProcessName exists from API 28; older versions fall back to the base
        // class lookup.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.P) {
            return getProcessName();
        }
        return getHsProcessName(this);
    }

}
