/*
 * Lets the user place a diesel order by choosing a station location, entering name, mobile number
 * and quantity, and sending it to a server. onCreate applies the stored language, fills the
 * spinner, finds the fields and attaches SaveClick. SaveClick runs CheckValues, copies the form
 * into a FuleOrdersController and starts Task_UploadToServer. The task shows a blocking progress
 * dialog, runs UploadToServer off the UI thread into the shared UploadToServerDone flag, then
 * reports success or failure in an alert whose OK button closes the screen. The progress field is
 * shared with onDestroy, which dismisses it if the screen goes away mid-upload.
 */
package com.elrilin.mgc_gas_app;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.Locale;

public class FuleOrdersActivity extends AppCompatActivity {

    /**
     * Set first thing in onCreate; FillSpinLocations and the spinner adapter cast and use it as
     * this activity.
     */
    Context context;
    Spinner spin_CityFuleOrders;
    EditText edt_PersonNameFuleOrders,edt_MobileFuleOrders,edt_QtyFuleOrders;
    Button btn_SaveFuelOrders;
ProgressDialog progress;
    Typeface tf;
    int row_spin_Location;
    ArrayAdapter<String> adapter;
    ArrayList<String> LocationsList;
    FuleOrdersController ObjFuleOrdersController;
	 String Lang="";
    /**
     * Written by the background task, then read and reset in onPostExecute on the UI thread.
     */
    boolean UploadToServerDone=false;

    /**
     * Finds the form views and applies the app font; SetActivityTitle here runs after onCreate's
     * setTitle(app_name).
     */
    void GetViews(){
        spin_CityFuleOrders=  findViewById(R.id.spin_CityFuleOrders);
        edt_PersonNameFuleOrders=  findViewById(R.id.edt_PersonNameFuleOrders);
        edt_MobileFuleOrders=  findViewById(R.id.edt_MobileFuleOrders);
        edt_QtyFuleOrders=  findViewById(R.id.edt_QtyFuleOrders);
        btn_SaveFuelOrders=  findViewById(R.id.btn_SaveFuelOrders);
        tf = GeneralFunctions.GetFont(this,false);
        edt_PersonNameFuleOrders.setTypeface(tf);
        edt_MobileFuleOrders.setTypeface(tf);
        edt_QtyFuleOrders.setTypeface(tf);
        btn_SaveFuelOrders.setTypeface(tf);
        GeneralFunctions.SetActivityTitle(this,getString(R.string.diesel_orders));
    }

    /**
     * Loads location names for the current Lang, so context and Lang must already be set, as
     * onCreate does. Shown rows use size-20 centred text; drop-down rows are inflated fresh from
     * spin_row each time and centred.
     */
    void FillSpinLocations()
    {
        LocationsList =new Stations().getAllStationsLocForDieselOrders(context,Lang);
        adapter=new ArrayAdapter<String>(context, R.layout.spin_row, LocationsList){
            @Override
            public View getView(final int position, View convertView, ViewGroup parent)
            {
                View v=super.getView(position, convertView, parent);
                TextView vv=(TextView)v;
                vv.setTextSize(20);
                vv.setGravity(Gravity.CENTER);
                vv.setText(LocationsList.get(position));
                return v;

            }

            @Override
            public View getDropDownView(int position, View cnvtView, ViewGroup prnt)
            {
                LayoutInflater inflater = ((Activity) context).getLayoutInflater();
                View view = inflater.inflate(R.layout.spin_row, prnt, false);
                TextView tv=(TextView)view;
                tv.setGravity(Gravity.CENTER);
                tv.setText(LocationsList.get(position));
                return view;
            }
        };
        spin_CityFuleOrders.setAdapter(adapter);
        spin_CityFuleOrders.setSelection(-1);



    }

	 @Override
    protected void onCreate(Bundle savedInstanceState) {
		  context=this;
		  // LANG is read before super.onCreate; "0" is resolved to the system language below.
		  Lang = String.valueOf(new AppSharedPreferences(this).GetPref("LANG"));
		  GeneralFunctions.SetAppLang(getApplicationContext());
        super.onCreate(savedInstanceState);
        if(Lang.equals("0"))
            Lang= Resources.getSystem().getConfiguration().locale.getLanguage();
        Locale locale = new Locale(Lang);
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        // Applying the locale before setContentView makes the inflated layout use it.
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());
        setContentView(R.layout.activity_fule_orders);
        setTitle(R.string.app_name);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        spin_CityFuleOrders=  findViewById(R.id.spin_CityFuleOrders);
        // The spinner must be found before filling it; GetViews looks it up again afterwards.
        FillSpinLocations();

        GetViews();
        // SaveClick is a field built at construction; it is attached only once GetViews has found
        // the button.
        btn_SaveFuelOrders.setOnClickListener(SaveClick);
    }

    @Override
    protected void onResume()
    {
        GeneralFunctions.SetAppLang(getApplicationContext());
        GeneralFunctions.SetScreenDir(this);
        super.onResume();
    }

    @Override
    protected void onDestroy()
    {
        // Dismissing here keeps the progress dialog from outliving an activity destroyed during an
        // upload.
        if (progress != null)
            progress.dismiss();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case android.R.id.home:
            {
                finish();
                return true;
            }

            default:
                return super.onOptionsItemSelected(item);
        }

    }

    View.OnClickListener SaveClick=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(CheckValues())
            {
                ObjFuleOrdersController=new FuleOrdersController();
                // The selected position indexes straight into LocationsList, which is the
                // adapter's backing list.
                ObjFuleOrdersController.FOC_CityFuleOrders=String.valueOf(LocationsList.get(spin_CityFuleOrders.getSelectedItemPosition()));
                ObjFuleOrdersController.FOC_PersonNameFuleOrders=edt_PersonNameFuleOrders.getText().toString();
                ObjFuleOrdersController.FOC_MobileFuleOrders=edt_MobileFuleOrders.getText().toString();
                ObjFuleOrdersController.FOC_QtyFuleOrders=edt_QtyFuleOrders.getText().toString();
                // Every tap that passes validation builds a new controller and starts a new task.
                new Task_UploadToServer().execute();

            }
        }
    };

    /**
     * Returns false at the first missing value, focusing that view and showing an alert. Spinner
     * positions 0 and LocationsList.size() both count as no location chosen, so the first list
     * item can never be submitted; text fields fail when blank after trimming.
     */
    boolean CheckValues()
    {

        if(spin_CityFuleOrders.getSelectedItemPosition()==LocationsList.size())
        {
            spin_CityFuleOrders.requestFocus();
            GeneralFunctions.ShowAlert(this,getString(R.string.msg_fill_data));
            return false;
        }
        if(spin_CityFuleOrders.getSelectedItemPosition()==0)
        {
            spin_CityFuleOrders.requestFocus();
            GeneralFunctions.ShowAlert(this,getString(R.string.msg_fill_data));
            return false;
        }

        if(edt_PersonNameFuleOrders.getText().toString().trim().equals(""))
        {
            edt_PersonNameFuleOrders.requestFocus();
            GeneralFunctions.ShowAlert(this,getString(R.string.msg_fill_data));
            return false;
        }
        if(edt_MobileFuleOrders.getText().toString().trim().equals(""))
        {
            edt_MobileFuleOrders.requestFocus();
            GeneralFunctions.ShowAlert(this,getString(R.string.msg_fill_data));
            return false;
        }
        if(edt_QtyFuleOrders.getText().toString().trim().equals(""))
        {
            edt_QtyFuleOrders.requestFocus();
            GeneralFunctions.ShowAlert(this,getString(R.string.msg_fill_data));
            return false;
        }
    return true;
    }

    private class Task_UploadToServer extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            // Indeterminate and, with this overload, not cancelable, so the form can't be used
            // until onPostExecute dismisses it.
            progress = ProgressDialog.show(FuleOrdersActivity.this, "", getString(R.string.msg_loading), true);


        }

        @Override
        protected Void doInBackground(Void... params) {

            // Runs on a worker thread; the outcome reaches onPostExecute through the field.
            UploadToServerDone= ObjFuleOrdersController.UploadToServer(FuleOrdersActivity.this);
            return null;
        }


        @Override
        public void onPostExecute(Void result)

        {
            // A screen closed or rebuilt (e.g. rotated) while uploading shows no result.
            if (isDestroyed())
                return;
           progress.dismiss();
            if (UploadToServerDone) {
                showlertOK(FuleOrdersActivity.this,getString(R.string.msg_succ));
            }
            else
            {
                showlertOK(FuleOrdersActivity.this,getString(R.string.msg_faild));
            }
            // Reset so the next upload's outcome starts from false.
            UploadToServerDone=false;

        }


        /**
         * Builds the result alert in the app font; the message TextView exists only after show(),
         * so its typeface is set last. OK dismisses and finishes the activity whatever the
         * outcome.
         */
        public void showlertOK(Context context,String msg){
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            Typeface tf = GeneralFunctions.GetFont(context,false);

            SpannableStringBuilder Sp_title= new SpannableStringBuilder(context.getString(R.string.app_name));
            Sp_title.setSpan(new CustomTypefaceSpan("",tf), 0, context.getString(R.string.app_name).length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            builder.setTitle(Sp_title);

            SpannableStringBuilder yes= new SpannableStringBuilder(getString(R.string.ok));
            yes.setSpan(new CustomTypefaceSpan("",tf), 0, context.getString(R.string.ok).length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);

            builder.setMessage(msg);
            builder.setPositiveButton(yes, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    dialog.dismiss();
                    finish();
                }
            });
            AlertDialog dialog = builder.show();
            dialog.getWindow()
                    .setBackgroundDrawableResource(R.drawable.oval_orange);
            ((TextView)dialog.findViewById(android.R.id.message)).setTypeface(GeneralFunctions.GetFont(context,false));

        }
    }



}
