/*
 * Shows fuel products from the local table with their prices. onCreate applies the saved language
 * to the default locale and the resources before it inflates the layout, so the layout and
 * getString load in that language. A saved value of "0" means the system language is used. It then
 * reads the products through Gas_Products and fills six label/price pairs. onResume reapplies the
 * app language and the screen direction through GeneralFunctions on every resume, and the Up
 * button closes the screen.
 */
package com.elrilin.mgc_gas_app;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Locale;

public class FulePriceActivity extends AppCompatActivity {
    String Lang="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AppSharedPreferences appSharedPreferences=new AppSharedPreferences(this);
        // String.valueOf turns whatever GetPref returns into text. The value "0" stands for no
        // saved language choice.
        String lang = String.valueOf(appSharedPreferences.GetPref("LANG"));
        if (lang.equals("0"))
            lang= Resources.getSystem().getConfiguration().locale.getLanguage();

        Locale locale = new Locale(lang);
        // Locale.setDefault changes the default for the whole process, not only for this screen.
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        // This has to run before setContentView and getString, or they would resolve resources in
        // the previous language.
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());

        setContentView(R.layout.activity_fule_price);

        GeneralFunctions.SetActivityTitle(FulePriceActivity.this, getString(R.string.fule_prices));

        // This re-reads the preference; after the Locale.setDefault call above, the "0" fallback
        // gives the same language as lang.
        String appUserLang = String.valueOf(appSharedPreferences.GetPref("LANG"));
        if (appUserLang.equals("0"))
        {
            appUserLang = Locale.getDefault().getLanguage();
        }
        // Products come back sorted by Gas_ID ascending, and list position decides which row each
        // product fills.
        ArrayList<Gas_Products> LstGas_Products = new Gas_Products().getAllGas_Products(getApplicationContext());

        // The US locale fixes '.' as the decimal separator and Western digits whatever the app
        // language. The pattern "0.000" gives "2.1" as "2.100" and ".05" as "0.050".
        DecimalFormat df1 = (DecimalFormat) NumberFormat.getNumberInstance(new Locale("en", "US"));
        df1.applyPattern("0.000");

        // The six rows are filled only when all six products are stored; a null or non-numeric
        // Current_Price makes the parse fail.
        if (LstGas_Products.size() >= 6)
        {
            // Rows P1 to P6 take list positions 0 to 5. Products beyond the sixth are not shown.
            TextView txv_P1_1 = (TextView) findViewById(R.id.txv_P1_1);
            TextView txv_P1_2 = (TextView) findViewById(R.id.txv_P1_2);
            // Only the exact code "ar" selects the Arabic description. Any other code, such as
            // "en" or "fr", shows the English one.
            if (appUserLang.equals("ar"))
                txv_P1_1.setText(LstGas_Products.get(0).Gas_Desc_Ar);
            else
                txv_P1_1.setText(LstGas_Products.get(0).Gas_Desc_En);
            txv_P1_2.setText(df1.format(Double.parseDouble(LstGas_Products.get(0).Current_Price)));

            TextView txv_P2_1 = (TextView) findViewById(R.id.txv_P2_1);
            TextView txv_P2_2 = (TextView) findViewById(R.id.txv_P2_2);
            if (appUserLang.equals("ar"))
                txv_P2_1.setText(LstGas_Products.get(1).Gas_Desc_Ar);
            else
                txv_P2_1.setText(LstGas_Products.get(1).Gas_Desc_En);
            txv_P2_2.setText(df1.format(Double.parseDouble(LstGas_Products.get(1).Current_Price)));

            TextView txv_P3_1 = (TextView) findViewById(R.id.txv_P3_1);
            TextView txv_P3_2 = (TextView) findViewById(R.id.txv_P3_2);
            if (appUserLang.equals("ar"))
                txv_P3_1.setText(LstGas_Products.get(2).Gas_Desc_Ar);
            else
                txv_P3_1.setText(LstGas_Products.get(2).Gas_Desc_En);
            txv_P3_2.setText(df1.format(Double.parseDouble(LstGas_Products.get(2).Current_Price)));

            TextView txv_P4_1 = (TextView) findViewById(R.id.txv_P4_1);
            TextView txv_P4_2 = (TextView) findViewById(R.id.txv_P4_2);
            if (appUserLang.equals("ar"))
                txv_P4_1.setText(LstGas_Products.get(3).Gas_Desc_Ar);
            else
                txv_P4_1.setText(LstGas_Products.get(3).Gas_Desc_En);
            txv_P4_2.setText(df1.format(Double.parseDouble(LstGas_Products.get(3).Current_Price)));

            TextView txv_P5_1 = (TextView) findViewById(R.id.txv_P5_1);
            TextView txv_P5_2 = (TextView) findViewById(R.id.txv_P5_2);
            if (appUserLang.equals("ar"))
                txv_P5_1.setText(LstGas_Products.get(4).Gas_Desc_Ar);
            else
                txv_P5_1.setText(LstGas_Products.get(4).Gas_Desc_En);
            txv_P5_2.setText(df1.format(Double.parseDouble(LstGas_Products.get(4).Current_Price)));

            TextView txv_P6_1 = (TextView) findViewById(R.id.txv_P6_1);
            TextView txv_P6_2 = (TextView) findViewById(R.id.txv_P6_2);
            if (appUserLang.equals("ar"))
                txv_P6_1.setText(LstGas_Products.get(5).Gas_Desc_Ar);
            else
                txv_P6_1.setText(LstGas_Products.get(5).Gas_Desc_En);
            txv_P6_2.setText(df1.format(Double.parseDouble(LstGas_Products.get(5).Current_Price)));

        }
        // The Up arrow shown here is delivered as android.R.id.home to onOptionsItemSelected.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home id closes the activity and consumes the event. Every other item goes to the
        // superclass.
        switch(item.getItemId()){
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
    @Override
    protected void onResume() {
        // The language and direction are set before super.onResume.
        GeneralFunctions.SetAppLang(getApplicationContext());
        GeneralFunctions.SetScreenDir(FulePriceActivity.this);
        super.onResume();
    }

}
