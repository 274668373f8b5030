/*
 * Feeds a spinner from a fixed array of gender labels, drawing each row with the platform's simple
 * dropdown layout and the app font.
 */
package com.elrilin.mgc_gas_app.absher;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;

import com.elrilin.mgc_gas_app.AppSharedPreferences;
import com.elrilin.mgc_gas_app.GeneralFunctions;

import java.util.Locale;

public class AbsherGenderAdapter extends BaseAdapter {

    /**
     * Static, so the language read by the most recently constructed adapter applies to every
     * instance.
     */
    private static String Lang = "";
    private Context context;
    private String[] genderStrArr;
    private LayoutInflater inflter;

    public AbsherGenderAdapter(Context applicationContext, String[] genderStrArr) {
        this.genderStrArr = genderStrArr;
        this.context = applicationContext;
        inflter = (LayoutInflater.from(applicationContext));
        AppSharedPreferences appSharedPreferences = new AppSharedPreferences(applicationContext);
        Lang = String.valueOf(appSharedPreferences.GetPref("LANG"));
        // A stored value of "0" falls back to the device's language code.
        if (Lang.equals("0")) {
            Lang = Locale.getDefault().getLanguage();
        }
    }

    @Override
    public int getCount() {
        return genderStrArr.length;
    }

    @Override
    public Object getItem(int i) {
        return genderStrArr[i];
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // Inflates a new row on every call instead of reusing the passed-in view.
        View row = inflter.inflate(android.R.layout.simple_spinner_dropdown_item, null);
        CheckedTextView checkedTextView = (CheckedTextView) row.findViewById(android.R.id.text1);
        checkedTextView.setTypeface(GeneralFunctions.GetFont(context, false));

        // Both branches set the same label, so the language does not change the text shown.
        if (Lang.equals("ar")) {
            checkedTextView.setText(genderStrArr[i]);
        } else {
            checkedTextView.setText(genderStrArr[i]);
        }
        return row;
    }
}
