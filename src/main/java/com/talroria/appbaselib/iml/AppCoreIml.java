/*
 * Process-wide singleton that holds the application context, tracks live activities through
 * lifecycle callbacks, and routes commands as broadcasts within the app's own package. init must
 * run first: it stores the context, registers the callbacks, initialises the string cache and the
 * language, and broadcasts an init intent carrying the app key. exec hands commands to Request,
 * which either lets a loaded interceptor handle them or broadcasts them through sendBroadcast.
 * Replies arrive in ResponseReceiver, which can swap in payloads stored with putData. The tracked
 * activity list lets finishAllActivity and reStartApp close and relaunch the app.
 */
package com.talroria.appbaselib.iml;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.talroria.appbaselib.log.KLog;
import com.talroria.appbaselib.photo.CameraPhoto;
import com.talroria.appbaselib.photo.CameraPhotoIml;
import com.talroria.appbaselib.settings.LanguageManager;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 主要包含app生命周期监听管理和一些公用参数，插入基础信息等操作
 */
public class AppCoreIml {

    private static final String TAG = "AppBaseIml";

    /**
     * Application context set by init and null before it; sendBroadcast uses it without a null
     * check, so init must come before any exec.
     */
    private Context ctx;
    /**
     * Created eagerly when the class loads; the private constructor keeps it the only instance.
     */
    private static final AppCoreIml ourInstance = new AppCoreIml();

    public static final String LIB_VERSION = "0.0.2";

    public static AppCoreIml getInstance() {
        return ourInstance;
    }

    private String appKey;

    /**
     * Static key-value store shared with ResponseReceiver, which looks up here any reply string
     * that starts with its result key.
     */
    private static Map<String, Object> cacheData = new HashMap<>();

    private AppCoreIml() {
    }

    public void init(Context ctx, String appKey) {
        // A null context makes init return at once, leaving every field unset.
        if (ctx == null) {
            return;
        }
        // The application context is kept instead of the caller's, so an activity passed in is not
        // retained by the singleton.
        this.ctx = ctx.getApplicationContext();
        KLog.d(TAG + " lib version : " + LIB_VERSION);
        // The cast fails if the application context is not an Application; the exception is logged
        // and init carries on without activity tracking.
        try {
            ((Application) this.ctx).registerActivityLifecycleCallbacks(activityLifecycleCallbacks);
        } catch (Exception e) {
            KLog.e(TAG + " init ", e);
        }
        this.appKey = appKey;
        StringCache.getInstance().init(this.ctx);
        LanguageManager.initAppLanguage();

        initOther(appKey);
        KLog.d(TAG + " init over");
    }

    private void initOther(String appKey) {
        // Announces initialisation to in-app receivers of INIT_ACTION, putting the app key under
        // the same extra key that Request uses for request JSON.
        Intent intent = new Intent(INIT_ACTION);
        intent.putExtra(REQUEST_JSON_KEY, appKey);
        sendBroadcast(intent, null);
    }


    void sendBroadcast(Intent intent, String permission) {
        if (intent == null) {
            return;
        }
        // Limiting the intent to our own package keeps the broadcast inside the app.
        intent.setPackage(ctx.getPackageName());
        // From Android O, manifest-declared receivers no longer get implicit broadcasts, so each
        // matching receiver is resolved and sent its own explicit copy. Older versions send one
        // implicit broadcast.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            PackageManager pm = ctx.getPackageManager();
            List<ResolveInfo> broadcastReceivers = pm.queryBroadcastReceivers(intent, 0);
            int size = broadcastReceivers.size();
            if (size >= 1) {
                for (ResolveInfo next : broadcastReceivers) {
                    Intent extIntent = new Intent(intent);
                    ComponentName component = new ComponentName(next.activityInfo.applicationInfo.packageName, next.activityInfo.name);
                    extIntent.setComponent(component);
                    // A null or empty permission sends the broadcast without requiring any
                    // permission.
                    if (!TextUtils.isEmpty(permission)) {
                        ctx.sendBroadcast(extIntent, permission);
                    } else {
                        ctx.sendBroadcast(extIntent);
                    }
                }
            }
        } else {
            if (!TextUtils.isEmpty(permission)) {
                ctx.sendBroadcast(intent, permission);
            } else {
                ctx.sendBroadcast(intent);
            }
        }

    }


    /**
     * With no reply command given, the reply is reported under the request command itself.
     */
    public void exec(int cmd, String json) {
        request.exec(cmd, json, cmd);
    }

    public void exec(int cmd, String json, int sureCmd) {
        request.exec(cmd, json, sureCmd);
    }


    public static final String RESPONSE_DATA_ACTION =  "com.hs.app.base.lib.action.RESPONSE_DATA_DO";

    public static final String RESPONSE_CMD_KEY = "local_cmd_key_dm";
    public static final String RESPONSE_CODE_KEY = "local_code_key_dm";
    public static final String RESPONSE_DATA_KEY = "local_data_key_dm";
    public static final String RESPONSE_REAL_CMD_KEY = "local_real_cmd_key_dm";
    private static final String INIT_ACTION = "com.hs.app.base.lib.action.SEND_INIT";
    private static final String REQUEST_JSON_KEY = "app_resp_json_key";

    @SuppressWarnings({"SameParameterValue", "WeakerAccess"})
    public void finishAllActivity() {
        if (activitys == null) {
            return;
        }
        // Every entry is removed during the walk: cleared references are dropped and live
        // activities are finished, leaving the list empty.
        Iterator<SoftReference<Activity>> iter = activitys.iterator();
        while (iter.hasNext()) {
            SoftReference<Activity> ref = iter.next();
            Activity act = ref.get();
            iter.remove();
            if (act == null) {
                continue;
            }
            act.finish();
        }
    }

    @SuppressWarnings("WeakerAccess")
    public void reStartApp() {
        if (ctx == null) {
            return;
        }
        // Existing activities are finished before the launcher activity is started in a new task.
        finishAllActivity();
        try {
            launchSelf();
        } catch (Exception e) {
            // launchSelf throws when the package has no launch intent, since
            // getLaunchIntentForPackage then returns null. The fallback starts an activity found
            // by querying the package, and any error from it is dropped.
            try {
                launchApp(ctx.getPackageName());
            } catch (Exception e1) {
                //do nothing
            }
        }

    }

    private Request request = new Request();

    /**
     * Incremented on start and decremented on stop, so it counts the activities that are between
     * onStart and onStop.
     */
    private int ActivitySize = 0;

    /**
     * Holds soft references so tracking never keeps an activity alive; the most recently created
     * activity is kept at the end.
     */
    private List<SoftReference<Activity>> activitys = new ArrayList<>();
    /**
     * Registered by init; only the created, started, stopped and destroyed events change state,
     * and the others just log.
     */
    private Application.ActivityLifecycleCallbacks activityLifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity activity, Bundle bundle) {
            KLog.d(TAG + activity.getLocalClassName() + " onActivityCreated ");
            addActivity(activity);
        }

        @Override
        public void onActivityStarted(Activity activity) {
            ActivitySize++;
            KLog.d(TAG + activity.getLocalClassName() + " onActivityStarted ");
        }

        @Override
        public void onActivityResumed(Activity activity) {
            KLog.d(TAG + activity.getLocalClassName() + " onActivityResumed ");
        }

        @Override
        public void onActivityPaused(Activity activity) {
            KLog.d(TAG + activity.getLocalClassName() + " onActivityPaused ");
        }

        @Override
        public void onActivityStopped(Activity activity) {
            ActivitySize--;
            KLog.d(TAG + activity.getLocalClassName() + " onActivityStopped ");
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
            KLog.d(TAG + activity.getLocalClassName() + " onActivitySaveInstanceState ");
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            KLog.d(TAG + activity.getLocalClassName() + " onActivityDestroyed ");
            destroyActivity(activity);
        }
    };

    public Context getCtx() {
        return ctx;
    }


    public ICache<String, String> getStringCache() {
        return StringCache.getInstance();
    }

    public boolean isLogEnable() {
        return KLog.enable();
    }

    public void setLogEnable(boolean enable) {
        KLog.setLogEnable(enable);
    }


    @SuppressWarnings("unused")
    public CameraPhoto takePhotoAndGallery() {
        return CameraPhotoIml.getInstance();
    }

    /**
     * threadModeInt picks an executor through thread, which clamps it to a valid index.
     */
    public void post(Runnable runnable, int threadModeInt) {
        ThreadWrapper thread = thread(threadModeInt);
        if (thread == null) {
            return;
        }
        thread.run(runnable);
    }

    /**
     * Returns the authority of the FileProvider declared in this app's manifest, trying the
     * AndroidX class first and then the support-library class. It returns an empty string when
     * neither is declared or init has not run.
     */
    public String getFileProviderName() {
        if (ctx == null) {
            return "";
        }
        String AUTHORITIES = "";
        try {
            ComponentName componentName = new ComponentName(ctx, "androidx.core.content.FileProvider");
            AUTHORITIES = ctx.getPackageManager().getProviderInfo(componentName, PackageManager.GET_META_DATA).authority;
        } catch (PackageManager.NameNotFoundException e) {
            try {
                ComponentName componentName = new ComponentName(ctx, "android.support.v4.content.FileProvider");
                AUTHORITIES = ctx.getPackageManager().getProviderInfo(componentName, PackageManager.GET_META_DATA).authority;
            } catch (PackageManager.NameNotFoundException e1) {
                // no FileProvider registered; keep the empty authority
            }
        }
        return AUTHORITIES;
    }


    private void addActivity(Activity activity) {
        Activity a;
        SoftReference<Activity> ref;
        // Cleared references are pruned during the scan, and i and length are adjusted so the next
        // entry is not skipped. An activity that is already listed is swapped with the last entry
        // instead of being added twice; for example, B again in [A, B, C] gives [A, C, B].
        int length = activitys.size();
        for (int i = 0; i < length; i++) {
            ref = activitys.get(i);
            a = ref.get();
            if (a == null) {
                activitys.remove(ref);
                i--;
                length--;
                continue;
            }
            if (a == activity) {
                if (i != length - 1) {
                    Collections.swap(activitys, i, length - 1);
                }
                return;
            }
        }
        activitys.add(new SoftReference<Activity>(activity));

    }

    private void destroyActivity(Activity activity) {
        Activity a;
        SoftReference<Activity> ref;
        int length = activitys.size();
        for (int i = 0; i < length; i++) {
            ref = activitys.get(i);
            a = ref.get();
            // Only the first live reference to this activity is removed; cleared references are
            // left for addActivity to prune.
            if (a == null || a != activity) {
                continue;
            }
            activitys.remove(ref);
            return;
        }
    }

    private void launchSelf() {
        Intent launchIntentForPackage = ctx.getPackageManager().getLaunchIntentForPackage(ctx.getPackageName());
        // NEW_TASK is required because the activity is started from the application context, not
        // from an activity.
        launchIntentForPackage.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED |
                Intent.FLAG_ACTIVITY_NEW_TASK);
        ctx.startActivity(launchIntentForPackage);
    }

    private void launchApp(String packageName) {
        Intent whatsapp = new Intent();
        whatsapp.setPackage(packageName);
        PackageManager pm = ctx.getPackageManager();
        List<ResolveInfo> appList = pm.queryIntentActivities(whatsapp, 0);
        // Sorting by label makes the choice among several matches stable, and the first match is
        // launched.
        Collections.sort(appList, new ResolveInfo.DisplayNameComparator(pm));
        if (appList.size() > 0) {
            ResolveInfo launchable = appList.get(0);
            ActivityInfo activity = launchable.activityInfo;
            ComponentName name = new ComponentName(activity.applicationInfo.packageName,
                    activity.name);
            Intent i = new Intent(Intent.ACTION_MAIN);
            i.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED |
                    Intent.FLAG_ACTIVITY_NEW_TASK);
            i.setComponent(name);

            ctx.startActivity(i);
        }
    }

    /**
     * Array order defines the 1-based mode numbers that post accepts: 1 IO, 2 background, 3 main
     * thread, 4 current thread.
     */
    private ThreadWrapper[] threadWrappers = new ThreadWrapper[]{ThreadWrapper.IO_Thread, ThreadWrapper.Background_Thread, ThreadWrapper.AndroidMainThread, ThreadWrapper.Current_Thread};

    private ThreadWrapper thread(int threadModeInt) {
        // Out-of-range modes are clamped: 0 or less maps to IO_Thread, and 5 or more maps to
        // Current_Thread.
        int threadMode = threadModeInt - 1;
        if (threadMode >= threadWrappers.length) {
            threadMode = threadWrappers.length - 1;
        }
        if (threadMode < 0) {
            threadMode = 0;
        }
        return threadWrappers[threadMode];
    }

    /**
     * An empty key is ignored, and a null value removes the key.
     */
    public static void putData(String key, Object object) {
        if (TextUtils.isEmpty(key)) {
            return;
        }
        if (object == null) {
            cacheData.remove(key);
        } else {
            cacheData.put(key, object);
        }

    }

    public static Object queryData(String key) {
        if (TextUtils.isEmpty(key)) {
            return null;
        }

        if (!cacheData.containsKey(key)) {
            return null;
        }

        return cacheData.get(key);
    }

}
