/*
 * Manages the app language choice and the loading of country lists. setLanguage and
 * getCurrentLanguage map between a position in SUPPORTS_LANGUAGE and LanguageManager. They publish
 * the position through languageLiveData and whether it changed through languageChangedLiveData,
 * with currentLanguagePosition as the state both share. getCountryArray loads a per-language
 * countries asset chosen by getLanguageCode and falls back to a generic list. It records in
 * sortSupportEnglish whether English data was chosen, and callers read this afterwards through
 * isSortSupportEnglish.
 */
package com.fenlenia.lsplat.live.settings;

import android.text.TextUtils;

import com.fenlenia.lsplat.live.BaseLiveData;
import com.fenlenia.lsplat.live.BaseViewModel;
import com.talroria.appbaselib.iml.AppCoreIml;
import com.talroria.appbaselib.log.KLog;
import com.talroria.appbaselib.settings.LanguageManager;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;

public class AppLanguageViewModel extends BaseViewModel {

    /**
     * The index is the position used by setLanguage, and entry 0 is null, meaning follow the
     * system locale, so every lookup must start at 1 or treat 0 separately.
     */
    private static final Locale[] SUPPORTS_LANGUAGE = {
            null, //auto
            Locale.CHINA, Locale.TAIWAN, Locale.US,
            new Locale("hu", "HU"),
            new Locale("vi", "VN"),
            Locale.ITALY,
            new Locale("ru", "RU"),
            Locale.FRANCE,
            new Locale("pt", "PT"),
            Locale.GERMANY,
            new Locale("lt", "LT"),
            new Locale("pl", "PL"),
            new Locale("es", "ES"),
            Locale.KOREA,
            new Locale("iw", "IL"),
            new Locale("ar", "AE"),
            new Locale("cs", "CZ"),
            new Locale("nl", "NL"),
            new Locale("uk", "UA")
    };

    /**
     * Set by getCountryArray and getSupportLanguageCode, so it is meaningful only after
     * getCountryArray has run.
     */
    private boolean sortSupportEnglish = false;
    private int currentLanguagePosition = 0;
    private BaseLiveData<Integer> languageLiveData = new BaseLiveData<Integer>() {
        @Override
        public boolean needTurnOnBroadcastReceiverIml() {
            return false;
        }
    };
    private BaseLiveData<Boolean> languageChangedLiveData = new BaseLiveData<Boolean>() {
        @Override
        public boolean needTurnOnBroadcastReceiverIml() {
            return false;
        }
    };

    public BaseLiveData<Integer> getLanguageLiveData() {
        return languageLiveData;
    }

    public BaseLiveData<Boolean> getLanguageChangedLiveData() {
        return languageChangedLiveData;
    }

    public boolean isSortSupportEnglish() {
        return sortSupportEnglish;
    }

    /**
     * Applies the system locale, then calls resetAutoSystemLanguage. changed is computed before
     * the position is overwritten: from position 3 it reports true, and from 0 it reports false.
     */
    private void setAutoSystemLanguage() {
        Locale app = LanguageManager.getSystemLocale();
        LanguageManager.setLanguage(app.getLanguage(), app.getCountry());
        LanguageManager.resetAutoSystemLanguage();


        boolean changed = currentLanguagePosition != 0;
        currentLanguagePosition = 0;
        languageLiveData.setValue(currentLanguagePosition);
        languageChangedLiveData.setValue(changed);
    }

    public void setLanguage(int position) {
        if(position == 0) {
            setAutoSystemLanguage();

        } else if(position > 0 && position < SUPPORTS_LANGUAGE.length) {
            Locale app = SUPPORTS_LANGUAGE[position];
            LanguageManager.setLanguage(app.getLanguage(), app.getCountry());

            // Choosing the current position again, for example 5 while already at 5, emits the
            // position with changed false.
            boolean changed = currentLanguagePosition != position;
            currentLanguagePosition = position;
            languageLiveData.setValue(currentLanguagePosition);
            languageChangedLiveData.setValue(changed);

        }

        KLog.d("debug language changed currentLanguagePosition = " + currentLanguagePosition);

    }

    public void getCurrentLanguage() {
        AppCoreIml.getInstance().post(new Runnable() {
            @Override
            public void run() {
                Locale locale = LanguageManager.getAppLocal();
                boolean match = false;

                // Starts at 1 because entry 0 is null. Locale.equals compares the whole locale, so
                // an app locale of zh with no country matches nothing and gives position 0.
                for (int i = 1; i < SUPPORTS_LANGUAGE.length; i++) {
                    if (SUPPORTS_LANGUAGE[i].equals(locale)) {
                        match = true;
                        currentLanguagePosition = i;
                        break;
                    }
                }

                if(!match) {
                    currentLanguagePosition = 0;
                }

                // postValue is used because the value is produced inside the posted task.
                languageLiveData.postValue(currentLanguagePosition);

            }
        }, 1);

    }

    /**
     * Returns a separate numbering, not a SUPPORTS_LANGUAGE position. zh-TW and English both give
     * 2, other Chinese gives 1, and any unlisted language also gives 2.
     */
    public int getCurrentLanguageForChangeCountry() {
        Locale locale = LanguageManager.getAppLocal();

        if(Locale.CHINA.getLanguage().equals(locale.getLanguage())) {
            if (Locale.TAIWAN.getCountry().equals(locale.getCountry())) {
                return 2;

            } else {
                return 1;
            }

        } else if(Locale.ENGLISH.getLanguage().equals(locale.getLanguage())) {
            return 2;

        } else if(Locale.GERMANY.getLanguage().equals(locale.getLanguage())) {
            return 3;

        } else if(Locale.FRANCE.getLanguage().equals(locale.getLanguage())) {
            return 4;

        } else if(Locale.JAPAN.getLanguage().equals(locale.getLanguage())) {
            return 5;

        } else if(Locale.KOREA.getLanguage().equals(locale.getLanguage())) {
            return 6;

        } else if("es".equals(locale.getLanguage())) {
            return 7;

        } else if("ru".equals(locale.getLanguage())) {
            return 8;

        }
        return 2;
    }

    public JSONArray getCountryArray() {
        // Reset first so the flag reflects only this call, because getLanguageCode may set it to
        // true.
        sortSupportEnglish = false;

        String content = loadCountryJSONFromAsset("sdk_fw_countries/" + getLanguageCode() + ".json");
        if(TextUtils.isEmpty(content)) {
            // A missing or empty per-language asset falls back to country_list.json and marks the
            // list as English.
            content = loadCountryJSONFromAsset("country_list.json");
            sortSupportEnglish = true;
        }

        try {
            return new JSONArray(content);

        } catch (JSONException e) {
            return null;
        }
    }

    private String loadCountryJSONFromAsset(String assetsPath) {
        String json;
        InputStream is = null;
        try {
            is = AppCoreIml.getInstance().getCtx().getAssets().open(assetsPath);
            // The buffer is sized by available() and filled by a single read. Any IOException
            // yields null instead of throwing.
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            json = new String(buffer, StandardCharsets.UTF_8);

        } catch (IOException ex) {
            json = null;

        } finally {
            // Closed in finally so the stream is released on both success and failure.
            if(is != null) {
                try {
                    is.close();
                } catch (IOException ignored) {
                }
            }
        }
        return json;

    }

    /**
     * Tries the app locale, then the system locale, with en-us as the final default.
     * getSupportLanguageCode returns en-us for any unlisted language, so the system locale is
     * consulted only when the app locale is null or has an empty language.
     */
    private String getLanguageCode() {
        String code = getSupportLanguageCode(LanguageManager.getAppLocal());
        if(TextUtils.isEmpty(code)) {
            code = getSupportLanguageCode(LanguageManager.getSystemLocale());
        }
        if(TextUtils.isEmpty(code)) {
            code = "en-us";
        }
        return code;
    }

    /**
     * Maps only the lowercased language to an asset file name and ignores the country, so zh-TW
     * also maps to zh-cn.
     */
    private String getSupportLanguageCode(Locale locale) {
        if(locale == null) {
            return "";
        }
        String language = locale.getLanguage();
        if(TextUtils.isEmpty(language)) {
            return "";
        }

        String languageLower = language.toLowerCase(Locale.US);

        if(TextUtils.equals("hi",languageLower)){//印度
            return "hi-in";

        }else if(TextUtils.equals("ru", languageLower)){// 俄罗斯
            return "ru-ru";

        }else if(TextUtils.equals("ko",languageLower)){//韩国
            return "ko-kr";

        }else if(TextUtils.equals("zh",languageLower)){//中国
            return "zh-cn";

        }else if(TextUtils.equals("ja",languageLower)){//日本
            return "ja-jp";

        }else if(TextUtils.equals("fr",languageLower)){//法兰西
            return "fr-fr";

        }else if(TextUtils.equals("pl",languageLower)){//波兰
            return "pl-pl";

        }else if(TextUtils.equals("de",languageLower)){//德国
            return "de-de";

        }else if(TextUtils.equals("pt",languageLower)){//葡萄牙
            return "pt-pt";

        }else if(TextUtils.equals("nl",languageLower)){//荷兰
            return "nl-nl";

        }else if(TextUtils.equals("es",languageLower)){//西班牙
            return "es-es";

        } else if(TextUtils.equals("it", languageLower)) {  //意大利
            return "it-it";

        } else if(TextUtils.equals("uk", languageLower)) {  //乌克兰
            return "uk-uk";

        }

        // Any unlisted language, such as en or ar, sets sortSupportEnglish as a side effect and
        // uses the English file.
        sortSupportEnglish = true;
        return "en-us";

    }

}
