/*
 * Shows the settings screen, whose language row lets the user pick Arabic or English. onCreate
 * applies the saved language, works out which choice is active from the LANG preference, and wires
 * the row to a single-choice dialog. Choosing an option saves LANG and restarts the app from
 * SplashActivity. onResume reapplies language and screen direction each time the screen returns to
 * the front.
 */
package com.elrilin.mgc_gas_app;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

public class SettingsActivity extends AppCompatActivity {

    AppSharedPreferences ObjAppSharedPreferences;

    /**
     * Kept as a field so the choice listener, which runs after create, can dismiss the dialog it
     * belongs to.
     */
    AlertDialog LangDialog;

    /**
     * Index of the preselected dialog option: 0 for Arabic and 1 for English, matching the order
     * of the langs array.
     */
    int checkedItem = 0;

    public SettingsActivity() {
        ObjAppSharedPreferences= new AppSharedPreferences(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //Set Application Language
        GeneralFunctions.SetAppLang(getApplicationContext());

        setContentView(R.layout.activity_settings);
        setTitle(R.string.app_settings);

        String lang = String.valueOf(ObjAppSharedPreferences.GetPref("LANG"));

        // LANG "0" means no explicit choice, so the preselection follows the system locale; any
        // value other than "0", "ar" or "en" leaves the index at 0.
        switch(lang){
            case "0":
                if(Resources.getSystem().getConfiguration().locale.getLanguage().equals("ar"))
                    checkedItem = 0;
                else
                    checkedItem = 1;
                break;
            case "ar":
                checkedItem = 0;
                break;
            case "en":
                checkedItem = 1;
                break;
        }

        LinearLayout LL_Sel_Lang = findViewById(R.id.LL_Sel_Lang);
        LL_Sel_Lang.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                final CharSequence[] langs = { getString(R.string.arabic),
                        getString(R.string.english)};

                AlertDialog.Builder builder = new AlertDialog.Builder(SettingsActivity.this);
                builder.setTitle(getString(R.string.sel_lang));
                builder.setSingleChoiceItems(langs, checkedItem, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case 0:
                                ObjAppSharedPreferences.SetPref("LANG", "ar");
                                break;
                            case 1:
                                ObjAppSharedPreferences.SetPref("LANG", "en");
                                break;
                        }
                        LangDialog.dismiss();
                        // Clearing the task and relaunching SplashActivity rebuilds every screen,
                        // so the new LANG takes effect across the app.
                        Intent i = new Intent(getApplicationContext(), SplashActivity.class);
                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(i);
                    }
                });

                LangDialog = builder.create();
                LangDialog.show();
            }
        });


        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The action bar's up arrow only closes this screen.
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        //Set Application Language
        GeneralFunctions.SetAppLang(getApplicationContext());
        // Language and direction are applied before super.onResume on every resume, so the screen
        // reflects the saved LANG whenever it returns to the front.
        GeneralFunctions.SetScreenDir(SettingsActivity.this);

        super.onResume();
    }

}
