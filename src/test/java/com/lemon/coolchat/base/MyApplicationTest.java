package com.lemon.coolchat.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.lemon.coolchat.AppTestBase;
import com.lemon.coolchat.utils.AppConstants;
import com.lemon.coolchat.utils.PrefsStore;

import org.junit.Test;

import java.util.Locale;

/** The app-wide rules: the language index and its fallback, the gift catalogue cache. */
public class MyApplicationTest extends AppTestBase {

    @Test
    public void aLanguageIndexOutsideTheChoicesFallsBackToEnglish() {
        MyApplication app = MyApplication.getInstance();
        // Index 2 is Arabic: the locale and the "ar-sa" tag follow. After the choice,
        // "select_language" reads false.
        app.setLanguageIndex(2);
        assertEquals(AppConstants.arabicLocale, app.getResources().getConfiguration().locale);
        assertEquals("ar-sa", app.getLanguageTag());
        assertFalse(PrefsStore.getInstance().getBooleanTrue("select_language"));

        // Index 0 is English. Indexes 4 and -1 lie outside the choices and fall back to English,
        // yet the index is stored as given.
        for (int index : new int[]{0, 4, -1}) {
            app.setLanguageIndex(index);
            assertEquals(Locale.ENGLISH, app.getResources().getConfiguration().locale);
            assertEquals(index, PrefsStore.getInstance().getIntOrNegative("language"));
            assertEquals(AppConstants.languageTags[0], app.getLanguageTag());
        }
    }

    @Test
    public void theGiftCatalogueIsFetchedOnAMissAndThenServedFromTheCache() {
        signInToMainScreen();
        MyApplication app = MyApplication.getInstance();
        // The cache key combines the server country with the "59release" suffix. Emptying it
        // forces a miss.
        String key = "GIFT_LIST_" + PrefsStore.getInstance().getIntOrZero("serverCountry") + "59release";
        PrefsStore.getInstance().putString(key, "");
        // A miss returns null at once and starts the fetch instead of waiting for it.
        assertNull(app.getGifts());
        // The fetch is done once it has written the catalogue back under the same key.
        waitFor(() -> !PrefsStore.getInstance().getString(key).isEmpty());
        assertFalse(app.getGifts().isEmpty());
    }
}
