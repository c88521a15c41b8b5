/*
 * Keeps the app's chosen language and country in AppCoreIml's string cache, mirrors them in static
 * fields and applies them to Resources and Context configurations. initAppLanguage must run first:
 * it sets the switch flag, loads the cached values and captures the application Resources that the
 * later changes use. setLanguage stores an explicit choice and turns off follow-system mode, while
 * resetAutoSystemLanguage clears the stored choice and turns that mode back on. replaceLanguage
 * and updateApplicationLanguage reapply the current fields to a given Context or Resources.
 */
package com.talroria.appbaselib.settings;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build.VERSION;
import android.os.Build.VERSION_CODES;
import android.os.LocaleList;
import android.text.TextUtils;

import com.talroria.appbaselib.iml.AppCoreIml;
import com.talroria.appbaselib.log.KLog;

import java.util.Locale;

/**
 * App语言切换
 */
public class LanguageManager {

    private static final String TAG = "LanguageManager";
    /**
     * 维护语言key, value
     */
    private static final String SETTING_LANGUAGE_KEY = "lo_lang";
    private static final String SETTING_COUNTRY_KEY = "lo_country";
    /**
     * 时候伴随系统变化而变化，默认true
     */
    private static final String AUTO_LANGUAGE_WITH_SYSTEM_KEY = "alwsk";
    /**
     * 伴随系统自动切换
     */
    private static final String AUTO_LANGUAGE_WITH_SYSTEM_VALUE = "auto";

    /**
     * 当前是否需要切换语言状态
     */
    private static boolean isNeedSwitchLanguage = false;

    /**
     * Application Resources captured in initAppLanguage; while null, changeLanguage returns
     * without doing anything.
     */
    private static Resources resources;

    /**
     * Empty means no language is known yet; after init it holds the cached or the system language.
     */
    private static String currentLanguage = "";
    private static String currentCountry = "";

    /**
     * 初始化语言
     */
    public static void initAppLanguage() {
        // Only this method sets the flag, and nothing shown clears it, so replaceLanguage and
        // updateApplicationLanguage do nothing until init has run.
        isNeedSwitchLanguage = true;
        currentLanguage = AppCoreIml.getInstance().getStringCache().queryCache(SETTING_LANGUAGE_KEY, "");
        currentCountry = AppCoreIml.getInstance().getStringCache().queryCache(SETTING_COUNTRY_KEY, "");
        log("init currentLanguage = " + currentLanguage + " , currentCountry = " + currentCountry);
        resources = AppCoreIml.getInstance().getCtx().getResources();
        // With nothing cached, the system locale fills the fields but is neither applied nor
        // saved, so isAutoSystemLanguage keeps returning true.
        if (TextUtils.isEmpty(currentLanguage)) {
            Locale systemLocale = getSystemLocale();
            if (systemLocale != null) {
                log("init System locale language = " + systemLocale.getLanguage() + " , country = " + systemLocale.getCountry());
                currentLanguage = systemLocale.getLanguage();
                currentCountry = systemLocale.getCountry();
            } else {
                log("init System local is null");
            }
        } else {
            log("init update save language");
            Locale mLocal = new Locale(currentLanguage, currentCountry);
            changeLanguage(resources, mLocal);
        }
    }

    /**
     * 重置成自动跟随系统模式
     * 注意清除Language缓存, 走系统
     */
    public static void resetAutoSystemLanguage() {
        // Clears the cached language and country and stores the auto flag before the system locale
        // is applied.
        autoSystemLanguage(true);
        Locale systemLocale = getSystemLocale();
        currentLanguage = systemLocale.getLanguage();
        currentCountry = systemLocale.getCountry();
        changeLanguage(resources, systemLocale);
    }

    /**
     * 设置App语言
     *
     * @param language 语种
     * @param country  国家
     */
    public static void setLanguage(String language, String country) {
        log("setLanguage language = " + language);
        if (TextUtils.isEmpty(language)) {
            return;
        }
        // The locale is applied only when language or country differs, but the choice is saved
        // either way, so repeating the current values still turns off follow-system mode.
        if (!TextUtils.equals(language, currentLanguage) || !TextUtils.equals(currentCountry, country)) {
            // A null country becomes "", because the Locale constructor rejects null.
            country = country == null ? "" : country;
            currentLanguage = language;
            currentCountry = country;
            changeLanguage(resources, new Locale(language, country));
        }
        saveLanguage(language, country);
    }

    public static String getDefaultLanguage() {
        return getSystemLocale().getLanguage();
    }

    public static Locale getAppLocal() {
        if (isAutoSystemLanguage()) {
            //跟随系统语言,但是本身不存储
            return getSystemLocale();
        }
        String language = AppCoreIml.getInstance().getStringCache().queryCache(SETTING_LANGUAGE_KEY, "");
        String country = AppCoreIml.getInstance().getStringCache().queryCache(SETTING_COUNTRY_KEY, "");
        // Example: cached "zh" and "TW" give zh_TW.
        return new Locale(language, country);
    }

    /**
     * 获取系统的locale
     *
     * @return Locale
     */
    public static Locale getSystemLocale() {
        Locale locale;
        // From API 24 the first entry of the device locale list is used; older versions use the
        // JVM default locale.
        if (VERSION.SDK_INT >= VERSION_CODES.N) {
            locale = Resources.getSystem().getConfiguration().getLocales().get(0);
        } else {
            locale = Locale.getDefault();
        }
        log("当前本地语言为：" + locale.getLanguage());
        return locale;
    }

    /**
     * 当前是否需要切换语言状态
     *
     * @return true or false
     */
    public static boolean needSwitchLanguage() {
        return isNeedSwitchLanguage;
    }

    /**
     * 语言更换实现
     *
     * @param context 上下文实体
     */
    public static Context replaceLanguage(Context context) {
        //语言不切换，返回原context
        if (!isNeedSwitchLanguage) {
            return context;
        }
        // Below API 24 the context is returned unchanged, and only changeLanguage's
        // updateConfiguration path applies a locale there.
        if (VERSION.SDK_INT >= VERSION_CODES.N) {
            Configuration configuration = context.getResources().getConfiguration();
            // Falls back to the locale of the captured application resources when no language is
            // set; the flag check above guarantees init has run, so resources is set.
            Locale locale = resources.getConfiguration().locale;
            try {
                if (!TextUtils.isEmpty(currentLanguage)) {
                    currentCountry = currentCountry == null ? "" : currentCountry;
                    locale = new Locale(currentLanguage, currentCountry);
                }
            } catch (Exception ignore) {
            }
            configuration.setLocales(new LocaleList(locale));
            log("replaceLanguage currentLanguage = " + currentLanguage);
            context = context.createConfigurationContext(configuration);
        }
        return context;
    }

    public static void updateApplicationLanguage(Resources resources) {
        setLanguage(resources);
    }

    private static void setLanguage(Resources resources) {
        // No-op before init, for null resources, or when no language is known.
        if (!isNeedSwitchLanguage || resources == null || TextUtils.isEmpty(currentLanguage)) {
            return;
        }
        try {
            currentCountry = currentCountry == null ? "" : currentCountry;
            changeLanguage(resources, new Locale(currentLanguage, currentCountry));
        } catch (Exception ignore) {
            KLog.e("LanguageManager use sharedPreference language failed, will use default language");
        }
    }

    /**
     * 更换语言方法,系统会根据符合当前语种的资源进行显示.
     *
     * @param resources 需要被变更的resources对象
     * @param locale    新语言locale
     */
    private static void changeLanguage(Resources resources, Locale locale) {
        if (resources == null || locale == null) {
            return;
        }
        Configuration configuration = resources.getConfiguration();
        if (configuration == null) {
            KLog.e("LanguageManager configuration is null");
            return;
        }

        // Skips the update when the locale already matches. Example: a configuration in en_US and
        // a requested en_US make no call.
        if (!configuration.locale.equals(locale)) {
            configuration.locale = locale;
            if (VERSION.SDK_INT >= VERSION_CODES.JELLY_BEAN_MR1) {
                // setLocale also sets the layout direction from the locale, which plain field
                // assignment does not.
                configuration.setLocale(locale);
            } else {
                configuration.locale = locale;
            }
            // Pushes the changed configuration into these resources, so later resource lookups
            // resolve for the new locale.
            resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        }
    }

    /**
     * 保存改变缓存语言
     *
     * @param language 语种
     * @param country  国家
     */
    private static void saveLanguage(String language, String country) {
        // Nulls become "" so the cache always stores strings.
        language = language == null ? "" : language;
        country = country == null ? "" : country;
        log("saveLanguage language = " + language + " , country = " + country);
        AppCoreIml.getInstance().getStringCache().addCache(SETTING_LANGUAGE_KEY, language);
        AppCoreIml.getInstance().getStringCache().addCache(SETTING_COUNTRY_KEY, country);
        // Storing an explicit choice ends follow-system mode.
        autoSystemLanguage(false);
    }

    private static void autoSystemLanguage(boolean state) {
        // Any value other than "auto" means not following the system; "not" is what is stored.
        String flag = state ? AUTO_LANGUAGE_WITH_SYSTEM_VALUE : "not";
        AppCoreIml.getInstance().getStringCache().addCache(AUTO_LANGUAGE_WITH_SYSTEM_KEY, flag);
        if (state) {
            // Clearing the stored language makes isAutoSystemLanguage's empty-language check true
            // as well, and makes initAppLanguage fall back to the system locale.
            AppCoreIml.getInstance().getStringCache().addCache(SETTING_LANGUAGE_KEY, "");
            AppCoreIml.getInstance().getStringCache().addCache(SETTING_COUNTRY_KEY, "");
        }
    }

    public static boolean isAutoSystemLanguage() {
        // A missing flag defaults to "auto". Follow-system mode therefore holds when the flag says
        // so or when no language is stored, which is the case on first run.
        String flag = AppCoreIml.getInstance().getStringCache().queryCache(AUTO_LANGUAGE_WITH_SYSTEM_KEY, AUTO_LANGUAGE_WITH_SYSTEM_VALUE);
        String language = AppCoreIml.getInstance().getStringCache().queryCache(SETTING_LANGUAGE_KEY, "");
        return TextUtils.equals(flag, AUTO_LANGUAGE_WITH_SYSTEM_VALUE) || TextUtils.isEmpty(language);
    }

    private static void log(String msg) {
        KLog.d(TAG + " " + msg);
    }

}
