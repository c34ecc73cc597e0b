package com.albeto.user.travelapp;

import android.content.Context;
import android.content.res.Configuration;

import java.util.Locale;

/**
 * Applies the language kept in the "LanguageChoices" preferences ("en" or "zh", written by the
 * drawer's language item) to a context, so that its resources read strings in that language.
 */
public class LocaleHelper {

    public static Context onAttach(Context context) {
        return setLocale(context, getLanguage(context));
    }

    public static String getLanguage(Context context) {
        return context.getSharedPreferences("LanguageChoices", Context.MODE_PRIVATE).getString("language", "en");
    }

    public static Context setLocale(Context context, String language) {
        Locale locale = new Locale(language);
        Locale.setDefault(locale);
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(locale);
        return context.createConfigurationContext(configuration);
    }
}
