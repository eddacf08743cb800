package com.lemon.coolchat.utils;

import android.content.Context;
import android.content.res.Configuration;

import java.util.Locale;

/**
 * Gives a screen the language chosen in the app (prefs "language", an index into
 * AppConstants.supportedLocales) instead of the device language.
 */
public class LanguageContextWrapper {

    /**
     * Returns base itself when no language has been chosen (index 0 or out of range).
     */
    public Context wrap(Context base) {
        int index = PrefsStore.getInstance().getIntOrZero("language");
        // Index 0 means the device language.
        if (index <= 0 || index >= AppConstants.supportedLocales.length) {
            return base;
        }
        Locale locale = AppConstants.supportedLocales[index];
        // Works on a copy, so the base context's configuration is left unchanged.
        Configuration configuration = new Configuration(base.getResources().getConfiguration());
        configuration.setLocale(locale);
        // The layout direction follows the locale, so right-to-left languages mirror the screen.
        configuration.setLayoutDirection(locale);
        return base.createConfigurationContext(configuration);
    }
}
