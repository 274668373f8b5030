package com.elrilin.mgc_gas_app;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings, all kept as Strings. A key never written reads "0", which every caller
 * treats as unset. The Context is only stored here and resolved on first use, because some
 * instances are built in field initialisers before their activity is attached.
 */
public class AppSharedPreferences {
    private final String PREF_NAME = "AppSharedPreferences";

    private Context ctx;

    public AppSharedPreferences(Context ctx) {
        this.ctx = ctx;
    }

    private SharedPreferences GetSharedPreferences() {
        return ctx.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public String GetPref(String Key) {
        return GetSharedPreferences().getString(Key, "0");
    }

    public void SetPref(String Key, String Value) {
        GetSharedPreferences().edit().putString(Key, Value).apply();
    }
}
