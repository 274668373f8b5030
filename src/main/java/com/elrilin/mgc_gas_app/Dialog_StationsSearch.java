/*
 * Lets the user narrow the station list by location, service and gas product, each picked from a
 * spinner, and passes the matching stations back through a callback. The constructor stores the
 * context, the callback and the language code. onCreate builds the window, fills the three
 * spinners and wires the search button. The loaded lists are kept in fields because both the
 * adapters and the click handler index them by spinner position. On a click, position 0 of each
 * spinner counts as "all" and sends an empty filter; the search result goes to OnDoSearch and the
 * dialog then closes.
 */
package com.elrilin.mgc_gas_app;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;

public class Dialog_StationsSearch  extends Dialog {

    /**
     * Receives the search result, once per click on the search button and before the dialog is
     * dismissed.
     */
    public StationsSearch myOnDoSearch;
    Context context;
    Spinner spin_Location,spin_Services,spin_Products;
    ArrayList<String> LocationsList;
    ArrayList<Services> ServicesList;
    ArrayList<Gas_Products> GasProductsList;
    int row_spin_Location;
    /**
     * "ar" selects the Arabic descriptions in the adapters; any other value, including the empty
     * default, selects the English ones.
     */
    String Lang = "";
    ArrayList<Stations> LstStations;

    public Dialog_StationsSearch(Context context, StationsSearch myOnDoSearch,String Lang) {
        super(context);
        this.myOnDoSearch = myOnDoSearch;
        this.context = context;
        this.Lang = Lang;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Android accepts a window feature request only before content is set, so this call must
        // stay ahead of setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_search);
        // Called after setContentView so the size applies to the inflated layout: full screen
        // width, height fitted to the contents. The transparent drawable removes the default
        // dialog background, so only the layout's own drawing shows.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        spin_Location = (Spinner) findViewById(R.id.spin_Location);
        spin_Services = (Spinner) findViewById(R.id.spin_Services);
        spin_Products = (Spinner) findViewById(R.id.spin_Products);

        // The click handler reads the lists that these calls store in fields, so they must run
        // before the button can be clicked.
        FillSpinLocations();
        FillSpinProducts();
        FillSpinServices();

        Button btn_DoSearch = (Button) findViewById(R.id.btn_DoSearch);
        btn_DoSearch.setOnClickListener(DoSearchClick);
        btn_DoSearch.setTypeface(GeneralFunctions.GetFont(context,true));
    }


    private void FillSpinProducts() {
        // Kept in a field so the click handler can turn the selected position into a Gas_ID.
        GasProductsList = new Gas_Products().getAllCustomGas_Products(context);
        // Shows the product description in the current language
        final ArrayAdapter<Gas_Products> Gas_ProductsAD;
        Gas_ProductsAD = new ArrayAdapter<Gas_Products>(context, R.layout.spin_row, GasProductsList) {
            public View getView(int position, View convertView, ViewGroup parent) {

                // super.getView reuses convertView or inflates spin_row and writes the item's
                // toString into it. That text is then overwritten with the description, so the
                // item's toString never reaches the user.
                View view = super.getView(position, convertView, parent);

                TextView txt = (TextView) view;
                txt.setTextSize(20);
                txt.setGravity(Gravity.CENTER);

                if (Lang.equals("ar")) {
                    txt.setText(GasProductsList.get(position).Gas_Desc_Ar);
                }else {
                    txt.setText(GasProductsList.get(position).Gas_Desc_En);
                }
                return view;
            }

            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {

                // Drop-down rows are inflated fresh on every call and convertView is ignored. The
                // context must be an Activity, otherwise this cast throws ClassCastException.
                LayoutInflater inflater = ((Activity) context).getLayoutInflater();
                View view = inflater.inflate(R.layout.spin_row, parent, false);
                TextView txt = (TextView) view;
                txt.setGravity(Gravity.CENTER);

                if (Lang.equals("ar")) {
                    txt.setText(GasProductsList.get(position).Gas_Desc_Ar);
                }else {
                    txt.setText(GasProductsList.get(position).Gas_Desc_En);
                }

                return view;
            }
        };
        spin_Products.setAdapter(Gas_ProductsAD);
        spin_Products.setSelection(-1);
    }

    void FillSpinLocations()
    {
        // The loader is given Lang, and each string it returns is both the label shown and the
        // location filter value sent by the search.
        LocationsList = new Stations().getAllStationsLoc(context,Lang);
        final ArrayAdapter<String> LocationsListAD;
        LocationsListAD = new ArrayAdapter<String>(context, R.layout.spin_row, LocationsList) {
            public View getView(int position, View convertView, ViewGroup parent) {

                View view = super.getView(position, convertView, parent);

                TextView txt = (TextView) view;
                txt.setTextSize(20);
                txt.setGravity(Gravity.CENTER);

                txt.setText(LocationsList.get(position));
                return view;
            }

            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {

                LayoutInflater inflater = ((Activity) context).getLayoutInflater();
                View view = inflater.inflate(R.layout.spin_row, parent, false);
                TextView txt = (TextView) view;
                txt.setGravity(Gravity.CENTER);

                txt.setText(LocationsList.get(position));
                return view;
            }
        };
        spin_Location.setAdapter(LocationsListAD);
        spin_Location.setSelection(-1);
    }

    void FillSpinServices()
    {
        // Kept in a field so the click handler can turn the selected position into a Service_ID.
        ServicesList = new Services().getAllServices(context);
        // Shows the service description in the current language
        final ArrayAdapter<Services> ServicesListAD;
        ServicesListAD = new ArrayAdapter<Services>(context, R.layout.spin_row, ServicesList) {
            public View getView(int position, View convertView, ViewGroup parent) {

                View view = super.getView(position, convertView, parent);

                TextView txt = (TextView) view;
                txt.setTextSize(20);
                txt.setGravity(Gravity.CENTER);

                if (Lang.equals("ar")) {
                    txt.setText(ServicesList.get(position).Service_Desc_Ar);
                }else {
                    txt.setText(ServicesList.get(position).Service_Desc_En);
                }
                return view;
            }

            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {

                LayoutInflater inflater = ((Activity) context).getLayoutInflater();
                View view = inflater.inflate(R.layout.spin_row, parent, false);
                TextView txt = (TextView) view;
                txt.setGravity(Gravity.CENTER);

                if (Lang.equals("ar")) {
                    txt.setText(ServicesList.get(position).Service_Desc_Ar);
                }else {
                    txt.setText(ServicesList.get(position).Service_Desc_En);
                }

                return view;
            }
        };
        spin_Services.setAdapter(ServicesListAD);
        spin_Services.setSelection(-1);
    }

    View.OnClickListener DoSearchClick= new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            final int PosLoc = spin_Location.getSelectedItemPosition();
            final int PosServ = spin_Services.getSelectedItemPosition();
            final int PosProd = spin_Products.getSelectedItemPosition();

            String Location_Val = ""; //All of Cities
            String Services_Val = "";
            String Products_Val = "";

            // Only a real location, at any position other than 0, becomes a filter, and it is sent
            // as the displayed string itself.
            if(PosLoc != 0) //All = 0 Position
            {
            Location_Val = LocationsList.get(PosLoc);
            }

            if(PosServ != 0) //All = 0 Position
            {
                // The ID is wrapped in commas, so ID 7 becomes ",7,". The product ID below is
                // wrapped the same way.
                Services_Val = "," + ServicesList.get(PosServ).Service_ID + ",";
            }

            if(PosProd != 0) //All = 0 Position
            {
                Products_Val= "," + GasProductsList.get(PosProd).Gas_ID + ",";
            }

            // The query runs on the UI thread. The services filter is passed before the location
            // filter.
            LstStations = new Stations().getAllStationsSearch(context,Lang,Services_Val,Location_Val,Products_Val);
            myOnDoSearch.OnDoSearch(LstStations);
            // Dismissed only after the callback has received the list.
            dismiss();
        }
    };

    /**
     * Implemented by the caller to get the stations that match the chosen filters.
     */
    public interface StationsSearch {
        public void OnDoSearch(ArrayList<Stations> LstStations);
    }

}
