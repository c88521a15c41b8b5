/*
 * Runs a single IoT SDK session for the app. init decodes a Base64 JSON app key for push ids,
 * starts the SDK, applies the system language, sets up the caches and FCMConfig, and only then
 * marks the bridge as supported. IotReceiver checks isSupport before it dispatches any request.
 * Results go back as package-limited broadcasts through postResponse, and large results are handed
 * over by key through putData. loginError clears support, so later requests get a default reply
 * until init runs again.
 */
package com.fenlenia.lsplat.iot;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;

import com.aliyun.alink.linksdk.alcs.coap.AlcsCoAP;
import com.aliyun.alink.linksdk.tools.ThreadTools;
import com.aliyun.iot.aep.sdk.IoTSmart;
import com.aliyun.iot.aep.sdk.framework.AApplication;
import com.aliyun.iot.aep.sdk.framework.language.LanguageManager;
import com.talroria.appbaselib.iml.StringCache;

import java.lang.reflect.Method;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

class Iot {

    private static final Iot ourInstance = new Iot();

    public static Iot getInstance() {
        return ourInstance;
    }

    private Iot() {
    }

    /**
     * Set by init. While it is null, sendBroadcast and getLocale return early.
     */
    private Context applicationContext;

    /**
     * Language string applied during init. updateLanguage compares the current locale against it.
     */
    private String lastLanguage = "";

    /**
     * Filled by parseAppKey from iot.push.fcm. It stays null when that path is missing, and then
     * the push config carries no FCM ids.
     */
    private String fcmSenId;

    private  String fcmApplicationId;

    /**
     * True only after init gets through every step. False again after a failed init or loginError.
     */
    private boolean isSupport = false;

    boolean isSupport() {
        return isSupport;
    }

    public Context getApplicationContext() {
        return applicationContext;
    }

    void init(Context context, String appKey) {
        this.applicationContext = context.getApplicationContext();
        // parseAppKey runs before initIot because initIot reads the FCM ids it sets.
        parseAppKey(appKey);
        // If starting the SDK throws, support stays false and the caches and FCMConfig are not set
        // up. initIot returns without throwing outside the main process, so init still finishes
        // there.
        try {
            initIot();
        } catch (Exception e) {
            isSupport = false;
            return;
        }
        // 设置语言
        try {
            // Failing to read or apply the locale is ignored, and init carries on.
            Locale locale = getLocale();
            if (null != locale) {
                lastLanguage = LanguageManager.makeLanguageString(locale);
                setIotLanguage(LanguageManager.makeLanguageString(locale));
                LogUtils.e("iot init lastLanguage = " + lastLanguage);
            }
        } catch (Exception e) {
        }


        // The caches and FCMConfig are set up before isSupport becomes true, so no request is
        // dispatched before they are ready.
        StringCache.getInstance().init(context);
        FCMStringCache.getInstance().init(context);
        FCMConfig.getInstance().init(context);
        isSupport = true;
    }

    public void loginError() {
        isSupport = false;
    }

    /**
     * Reapplies the language only when the current locale's string differs from the one saved in
     * init. IotReceiver calls this before each request.
     */
    void updateLanguage() {
        try {
            Locale locale = getLocale();
            if (null == locale) return;
            String currentLanguage = LanguageManager.makeLanguageString(locale);
            if (null != lastLanguage && !lastLanguage.equals(currentLanguage)) {
                setIotLanguage(LanguageManager.makeLanguageString(locale));
            }
        } catch (Exception e) {
        }
    }

    /**
     * Unlike updateLanguage, this always applies the language and also tells LanguageManager that
     * it changed.
     */
    public void setLanguage(Locale locale) {
        setIotLanguage(LanguageManager.makeLanguageString(locale));
        LanguageManager.handleLanguageChanged();
    }

    private void setIotLanguage(String language) {
        // Only these exact tags are passed to the SDK. Any other string, such as "en-GB", falls
        // back to "en-US".
        String set[] = {"zh-CN", "en-US", "fr-FR", "de-DE", "ja-JP" , "ko-KR", "es-ES", "ru-RU", "it-IT", "hi-IN", "pt-PT", "pl-PL", "nl-NL"};

        boolean isHaveLanguage = false;
        for (int i = 0; i < set.length; i++) {
            if (TextUtils.equals(language, set[i])) {
                isHaveLanguage = true;
                break;
            }
        }

        if (isHaveLanguage) {
            IoTSmart.setLanguage(language);
        } else {
            IoTSmart.setLanguage("en-US");// 默认设置为英文
        }
    }


    private void parseAppKey(String appKey) {
        // The decode is outside the try, so a malformed key throws out of init before the SDK
        // starts. The bytes are turned into text with the platform default charset.
        byte[] decode = Base64.decode(appKey, Base64.DEFAULT);
        String result = new String(decode);

        try {
            JSONObject jsonObject = new JSONObject(result);
            // If "iot" or "push" is missing or not an object, both ids stay null.
            if (jsonObject.has("iot")) {
                JSONObject iotObj = jsonObject.optJSONObject("iot");
                if (null == iotObj) return;

                if (!iotObj.has("push")) return;
                JSONObject pushObj = iotObj.optJSONObject("push");
                if (null == pushObj) return;


                JSONObject fcmObj = pushObj.optJSONObject("fcm");
                // optString returns "" for a missing field. initIot treats an empty id the same as
                // an absent one.
                fcmSenId = fcmObj.optString("senId");
                fcmApplicationId = fcmObj.optString("appId");
                LogUtils.d("iot init parseAppKey fcm value OK ");
            }
        } catch (Exception e) {
            LogUtils.e("iot init parseAppKey error , e = " + e);
        }

    }

    /**
     * 初始化iot 相关配置
     */
    private void initIot() {

        // init IoT cloud request sdk
        String applicationPackageName = applicationContext.getPackageName();
        LogUtils.d("initIot iot packageName = " + applicationPackageName);
        // The SDK is set up only in the process whose name equals the package name. Other
        // processes return here.
        if (!applicationPackageName.equals(ThreadTools.getProcessName(applicationContext, android.os.Process.myPid()))) {
            return;
        }


        IoTSmart.InitConfig initConfig = new IoTSmart.InitConfig()
                .setRegionType(0)
                .setDebug(LogUtils.enable());

        IoTSmart.PushConfig pushConfig = new IoTSmart.PushConfig();
        // Both ids are needed. If either is empty, the push config goes to the SDK without FCM
        // ids.
        if (!TextUtils.isEmpty(fcmSenId) && !TextUtils.isEmpty(fcmApplicationId)) {
            pushConfig.fcmSendId = fcmSenId;
            pushConfig.fcmApplicationId = fcmApplicationId;
        }
        initConfig.setPushConfig(pushConfig);
        // The cast requires the application object to be an AApplication, such as HSApplication.
        // Otherwise the ClassCastException reaches init, which leaves support false.
        IoTSmart.init((AApplication) applicationContext.getApplicationContext(), initConfig);

        IoTSmart.setProductScope("product_scope_published");
        IoTSmart.setDebug(LogUtils.enable());
        AlcsCoAP.setLogLevelEx(4 | 0);
    }

    private static final String TAG = "Iot";
    private static final String RESPONSE_ACTION = "com.hs.app.base.lib.action.SEND_RESPONSE";

    private static final String RESPONSE_CMD_KEY = "app_resp_cmd_key";

    private static final String RESPONSE_SURE_CMD_KEY = "app_resp_sure_cmd_key";


    private static final String RESPONSE_CODE_KEY = "app_resp_code_key";

    private static final String RESPONSE_RESULT_KEY = "app_resp_ret_key";

    /**
     * Threshold in bytes of the result's default encoding: 50 * 1024 = 51200.
     */
    private static final int INTENT_MAX_DATA_LENGTH = 50 * 1024;

    /**
     * A null result is sent as "". A larger result is stored through putData, and its key goes in
     * the extra instead; e.g. cmd 30007 with sureCmd 7 gives "app_resp_ret_keyIot30007_7", so each
     * request's unique command keeps its large response under its own key.
     */
    void postResponse(int code, int cmd, final int sureCmd, String result) {
        if (null == result) {
            result = "";
        }
        final Intent intent = new Intent(RESPONSE_ACTION);
        intent.putExtra(RESPONSE_CMD_KEY, cmd);
        intent.putExtra(RESPONSE_SURE_CMD_KEY, sureCmd);
        intent.putExtra(RESPONSE_CODE_KEY, code);

        if (result.getBytes().length > INTENT_MAX_DATA_LENGTH) {
            String key = RESPONSE_RESULT_KEY + "Iot" + cmd + "_" + sureCmd;
            putData(key, result);
            intent.putExtra(RESPONSE_RESULT_KEY, key);
        } else {
            intent.putExtra(RESPONSE_RESULT_KEY, result);
        }
        sendBroadcast(intent, null);
    }

    /**
     * Works like FCMConfig.sendBroadcast, but also returns early when init has not yet set a
     * context.
     */
    private void sendBroadcast(Intent intent, String receiverPermission) {

        if (null == applicationContext || null == intent) return;
        intent.setPackage(applicationContext.getPackageName());
        if (Build.VERSION.SDK_INT < 26) {
            if (TextUtils.isEmpty(receiverPermission)) {
                applicationContext.sendBroadcast(intent);
            } else {
                applicationContext.sendBroadcast(intent, receiverPermission);
            }
            return;
        }

        List<ResolveInfo> resolveInfos = applicationContext.getPackageManager().queryBroadcastReceivers(intent, 0);

        if (resolveInfos.size() >= 1) {
            for (ResolveInfo resolveInfo : resolveInfos) {
                Intent dupIntent = new Intent(intent);
                dupIntent.setComponent(new ComponentName(resolveInfo.activityInfo.applicationInfo.packageName, resolveInfo.activityInfo.name));

                if (!TextUtils.isEmpty(receiverPermission)) {
                    applicationContext.sendBroadcast(dupIntent, receiverPermission);
                    continue;
                }
                applicationContext.sendBroadcast(dupIntent);

            }
        }

    }

    /**
     * From API 24 the first entry of the locale list is used. It falls back to config.locale if
     * that call throws or returns null. Returns null before init.
     */
    private Locale getLocale() {
        if (null != applicationContext) {
            Configuration config = applicationContext.getResources().getConfiguration();
            Locale sysLocale = null;
            sysLocale = config.locale;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {

                try {
                    sysLocale = config.getLocales().get(0);
                } catch (Exception e) {
                    sysLocale = config.locale;
                }

                if (null == sysLocale) {
                    sysLocale = config.locale;
                }
            }


            return sysLocale;
        }
        return null;
    }

    /**
     * Calls the static putData(String, Object) of AppCoreIml by reflection; the null target works
     * only because the method is static. Any failure, such as the class not being found, is only
     * logged.
     */
    private void putData(String key, String value) {
        try {
            Class<?> clazz = Class.forName("com.talroria.appbaselib.iml.AppCoreIml");
            Method putData = null;
            putData = clazz.getMethod("putData", String.class, Object.class);
            putData.setAccessible(true);
            putData.invoke(null, key, value);
        } catch (Exception e) {
            LogUtils.e("Iot putData error , key = " + key + ", e = " + e);
        }
    }
}
