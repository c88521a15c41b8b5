/*
 * Stand-in for the entry point of the Aliyun IoT app SDK (not on a registry here). It keeps the
 * configuration the app gives it (region, debug, push ids, product scope, language, country).
 * The IoT cloud it would talk to is not rebuilt: requests go through IoTAPIClientImpl. Its init
 * is logged through ALog.
 */
package com.aliyun.iot.aep.sdk;

import android.text.TextUtils;

import com.aliyun.iot.aep.sdk.framework.AApplication;
import com.aliyun.iot.aep.sdk.log.ALog;

public class IoTSmart {

    public static class PushConfig {
        public String fcmSendId;
        public String fcmApplicationId;
    }

    public static class InitConfig {
        int regionType;
        boolean debug;
        PushConfig pushConfig;

        public InitConfig setRegionType(int regionType) {
            this.regionType = regionType;
            return this;
        }

        public InitConfig setDebug(boolean debug) {
            this.debug = debug;
            return this;
        }

        public InitConfig setPushConfig(PushConfig pushConfig) {
            this.pushConfig = pushConfig;
            return this;
        }
    }

    public interface ICountrySetCallBack {
        void onCountrySet(boolean success);
    }

    private static volatile AApplication application;
    private static volatile InitConfig config;
    private static volatile String productScope;
    private static volatile boolean debug;
    private static volatile String language;
    private static volatile String country;

    public static void init(AApplication app, InitConfig initConfig) {
        if (app == null || initConfig == null) {
            throw new IllegalArgumentException("IoTSmart.init needs the application and a config");
        }
        application = app;
        config = initConfig;
        debug = initConfig.debug;
        ALog.i("IoTSmart", "init region " + initConfig.regionType + ", debug " + initConfig.debug);
    }

    public static void setProductScope(String scope) {
        productScope = scope;
    }

    public static void setDebug(boolean enable) {
        debug = enable;
    }

    public static void setLanguage(String languageTag) {
        language = languageTag;
    }

    /** The country can be set once the SDK is initialised; an empty one is refused. */
    public static void setCountry(String countryCode, ICountrySetCallBack callBack) {
        boolean success = application != null && !TextUtils.isEmpty(countryCode);
        if (success) {
            country = countryCode;
        }
        if (callBack != null) {
            callBack.onCountrySet(success);
        }
    }
}
