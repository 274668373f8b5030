/*
 * Supplies AbsherAddress entries to a spinner. Each row is the platform's plain dropdown item, set
 * in the app font and showing the address's "En" name; item ids are the address IDs.
 */
package com.elrilin.mgc_gas_app.absher;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;

import com.elrilin.mgc_gas_app.GeneralFunctions;

import java.util.ArrayList;

public class AbsherAddressAdapter extends BaseAdapter{
    private Context context;
    private ArrayList<AbsherAddress> addresses;
    private LayoutInflater inflter;
    public AbsherAddressAdapter(Context applicationContext, ArrayList<AbsherAddress> addresses) {
        this.addresses = addresses;
        this.context = applicationContext;
        inflter = (LayoutInflater.from(applicationContext));
    }

    @Override
    public int getCount() {
        return addresses.size();
    }

    @Override
    public Object getItem(int i) {
        return addresses.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Returns the address's own ID rather than the position, so callers can read the chosen
        // address from the spinner's selected id.
        return addresses.get(i).getID();
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // A new row is inflated on every call, and the recycled view passed in is replaced. A null
        // parent means the row takes no layout params from the spinner.
        view = inflter.inflate(android.R.layout.simple_spinner_dropdown_item, null);


        CheckedTextView dropdownItem = (CheckedTextView) view.findViewById(android.R.id.text1);

        Typeface tf = GeneralFunctions.GetFont(context,false);
        dropdownItem.setTypeface(tf);

        // Only AddressNameEn is shown, whatever language is chosen.
        dropdownItem.setText(addresses.get(i).getAddressNameEn()); //this is the method that shows the spinner text

        return view;
    }
}
