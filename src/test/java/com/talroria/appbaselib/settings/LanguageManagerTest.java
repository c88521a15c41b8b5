/*
 * Checks under Robolectric that LanguageManager.setLanguage("fr", "FR") changes the application's
 * configuration locale, that getAppLocal and a Context from replaceLanguage both report fr_FR
 * afterwards, and that resetAutoSystemLanguage returns the app locale to the system one.
 */
package com.talroria.appbaselib.settings;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;

import com.talroria.appbaselib.iml.AppCoreIml;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class LanguageManagerTest {

    @Test
    public void switchesTheAppLanguageAndKeepsIt() {
        Application app = RuntimeEnvironment.getApplication();
        AppCoreIml.getInstance().init(app, "key");

        LanguageManager.setLanguage("fr", "FR");

        Locale french = new Locale("fr", "FR");
        assertEquals(french, app.getResources().getConfiguration().locale);
        assertEquals(french, LanguageManager.getAppLocal());
        Context replaced = LanguageManager.replaceLanguage(app);
        assertEquals(french, replaced.getResources().getConfiguration().getLocales().get(0));

        // The expected value is read from getSystemLocale rather than written out, so the check
        // holds whatever default locale the runner starts with.
        LanguageManager.resetAutoSystemLanguage();
        assertEquals(LanguageManager.getSystemLocale(), LanguageManager.getAppLocal());
    }
}
