/*
 * Supplies AbsherCity entries to a spinner. The constructor settles a language from the "LANG"
 * preference, falling back to the device language when it is "0". Each row is the platform's plain
 * dropdown item in the app font, and item ids are city IDs.
 */
package com.elrilin.mgc_gas_app.absher;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;

import com.elrilin.mgc_gas_app.AppSharedPreferences;
import com.elrilin.mgc_gas_app.GeneralFunctions;

import java.util.ArrayList;
import java.util.Locale;

public class AbsherCityAdapter extends BaseAdapter{
    private Context context;
    private ArrayList<AbsherCity> cities;
    private LayoutInflater inflter;
    /**
     * Static, so every adapter instance shares one value, and each new adapter overwrites it when
     * constructed.
     */
    private static String Lang = "";
    public AbsherCityAdapter(Context applicationContext, ArrayList<AbsherCity> cities) {
        this.cities = cities;
        this.context = applicationContext;
        inflter = (LayoutInflater.from(applicationContext));

        AppSharedPreferences appSharedPreferences = new AppSharedPreferences(context);
        // A stored "0" marks that no language was chosen, so the default locale's language code
        // (for example "ar" or "en") is used instead.
        Lang =  String.valueOf(appSharedPreferences.GetPref("LANG"));
        if (Lang.equals("0")) {
            Lang = Locale.getDefault().getLanguage();
        }
    }

    @Override
    public int getCount() {
        return cities.size();
    }

    @Override
    public Object getItem(int i) {
        return cities.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Returns the city ID rather than the position, so a selected id can be used directly as a
        // city key.
        return cities.get(i).getCityID();
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        view = inflter.inflate(android.R.layout.simple_spinner_dropdown_item, null);


        CheckedTextView dropdownItem = (CheckedTextView) view.findViewById(android.R.id.text1);

        Typeface tf = GeneralFunctions.GetFont(context,false);
        dropdownItem.setTypeface(tf);

        // Both branches set CityName, so the row text is the same whether Lang is "ar" or anything
        // else.
        if (Lang.equals("ar")){
            dropdownItem.setText(cities.get(i).getCityName()); //this is the method that shows the spinner text
        }else{
            dropdownItem.setText(cities.get(i).getCityName()); //this is the method that shows the spinner text
        }

        return view;
    }
}
