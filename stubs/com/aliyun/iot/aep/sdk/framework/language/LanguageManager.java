/*
 * Stand-in for the language helper of the Aliyun IoT app SDK (not on a registry here). It turns a
 * locale into the SDK's language tag (language-COUNTRY, e.g. zh-CN). The SDK's own pages that
 * would be told of a change are not part of this build.
 */
package com.aliyun.iot.aep.sdk.framework.language;

import java.util.Locale;

public class LanguageManager {

    public static String makeLanguageString(Locale locale) {
        if (locale == null) {
            return null;
        }
        String country = locale.getCountry();
        if (country == null || country.isEmpty()) {
            return locale.getLanguage();
        }
        return locale.getLanguage() + "-" + country;
    }

    public static void handleLanguageChanged() {
    }
}
