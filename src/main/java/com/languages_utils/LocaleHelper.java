package com.languages_utils;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import com.elrilin.mgc_gas_app.AppSharedPreferences;

import java.util.Locale;

/**
 * Gives a Context whose resources use a language. It keeps no language of its own: onAttach
 * follows the app's LANG preference, where "0" means the system language.
 */
public class LocaleHelper {

    public static Context onAttach(Context context) {
        String Lang = new AppSharedPreferences(context).GetPref("LANG");
        if (Lang.equals("0")) {
            Lang = Resources.getSystem().getConfiguration().locale.getLanguage();
        }
        return setLocale(context, Lang);
    }

    public static Context setLocale(Context context, String language) {
        Locale locale = new Locale(language);
        Locale.setDefault(locale);
        Configuration config = new Configuration(context.getResources().getConfiguration());
        config.setLocale(locale);
        return context.createConfigurationContext(config);
    }
}
