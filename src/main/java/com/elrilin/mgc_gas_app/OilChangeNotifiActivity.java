/*
 * Shows the oil-change reminder screen in the app's chosen language; its only action opens the
 * oil-change dialog. The language comes from the LANG preference, where "0" means the device
 * language, and it is applied to the resources before the layout is inflated. onResume applies the
 * language and screen direction again each time the screen comes back.
 */
package com.elrilin.mgc_gas_app;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import java.util.Locale;

/**
 * The oil-change reminder, opened from its system notification or from the fuel log when the
 * odometer target is reached; the button opens the oil-change dialog to set the next one.
 */
public class OilChangeNotifiActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String lang = String.valueOf(new AppSharedPreferences(this).GetPref("LANG"));
        // "0" is also what an unset preference reads, so a fresh install follows the device
        // language.
        if (lang.equals("0"))
            lang = Resources.getSystem().getConfiguration().locale.getLanguage();
        Locale locale = new Locale(lang);
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());
        // Inflated after the locale change, so its strings come out in the chosen language.
        setContentView(R.layout.activity_oil_change_notifi);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        GeneralFunctions.SetActivityTitle(this, getString(R.string.change_oil_rem));

        Button btn_OilChange = (Button) findViewById(R.id.btn_OilChange);
        btn_OilChange.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The activity is passed as the dialog's context, so the dialog shows over this
                // screen.
                GeneralFunctions.ShowOilChangeDialog(OilChangeNotifiActivity.this);
            }
        });
    }

    @Override
    protected void onResume() {
        // Language and screen direction are applied again before super.onResume on every return.
        GeneralFunctions.SetAppLang(getApplicationContext());
        GeneralFunctions.SetScreenDir(this);
        super.onResume();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
