/*
 * Checks that the language view model applies a picked list position to the app's configuration
 * locale and reports a change only when the language really changes.
 */
package com.fenlenia.lsplat.live.settings;

import static com.fenlenia.lsplat.live.OwnSession.next;
import static com.fenlenia.lsplat.live.OwnSession.viewModel;
import static org.junit.Assert.assertEquals;

import com.talroria.appbaselib.settings.LanguageManager;

import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The language screen's view model: a picked position sets the app's language, and position 0
 * follows the system again.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLanguageViewModelTest {

    /**
     * The list position that the test expects to map to Locale.GERMANY.
     */
    private static final int GERMAN = 10;

    @Test
    public void thePickedLanguageIsAppliedAndReportedOnlyWhenItChanges() throws Exception {
        AppLanguageViewModel language = viewModel(AppLanguageViewModel.class);
        assertEquals(true, next(language.getLanguageChangedLiveData(), () -> language.setLanguage(GERMAN)));
        assertEquals(Locale.GERMANY, RuntimeEnvironment.getApplication().getResources().getConfiguration().locale);
        assertEquals(GERMAN, (int) next(language.getLanguageLiveData(), language::getCurrentLanguage));
        // Picking the same position again leaves the language unchanged, so the changed LiveData
        // reports false.
        assertEquals(false, next(language.getLanguageChangedLiveData(), () -> language.setLanguage(GERMAN)));

        // Position 0 switches back to following the system, which counts as a change.
        assertEquals(true, next(language.getLanguageChangedLiveData(), () -> language.setLanguage(0)));
        assertEquals(LanguageManager.getSystemLocale(), LanguageManager.getAppLocal());
        assertEquals(LanguageManager.getSystemLocale(), RuntimeEnvironment.getApplication().getResources().getConfiguration().locale);
    }
}
