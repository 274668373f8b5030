/*
 * Contact-us screen: it collects a feedback type and five text fields, checks that all of them are
 * filled, and posts them to the server in the background. onCreate applies the saved app language,
 * or the system language when the preference is "0", before inflating the layout. It then sets up
 * the type spinner, whose last stored entry is a hint. The Save click calls CheckValues, fills a
 * Feedbacks object and starts Task_UploadToServer. The task shows a progress dialog and uploads.
 * On success it closes the screen with a toast; otherwise it shows a failure toast and the screen
 * stays open.
 */
package com.elrilin.mgc_gas_app;

import android.app.ProgressDialog;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.util.Locale;

public class FeedBackActivity extends AppCompatActivity {

    Button btn_Save;
    EditText edt_PersonName,edt_Email,edt_Mobile,edt_Subject,edt_Description;
    Spinner spin_Type;
    ArrayAdapter<String> adapter;
    /**
     * Filled on each valid Save and read by the background task; a later Save replaces it.
     */
    Feedbacks ObjFeedbacks;
    /**
     * Shared by the upload task and onDestroy, so the dialog can be dismissed if the activity is
     * destroyed during an upload.
     */
    ProgressDialog progress;
    Typeface tf;


    void GetViews()
    {
        spin_Type = (Spinner) findViewById(R.id.spin_Type);
        edt_PersonName = (EditText) findViewById(R.id.edt_PersonName);
        edt_Email = (EditText) findViewById(R.id.edt_Email);
        edt_Mobile = (EditText) findViewById(R.id.edt_Mobile);
        edt_Subject = (EditText) findViewById(R.id.edt_Subject);
        edt_Description = (EditText) findViewById(R.id.edt_Description);
        btn_Save = (Button) findViewById(R.id.btn_Save);

        // The spinner adapter created in onCreate also reads tf when it draws rows, so GetViews
        // has to run first.
        tf = GeneralFunctions.GetFont(this, false);

        edt_PersonName.setTypeface(tf);
        edt_Email.setTypeface(tf);
        edt_Mobile.setTypeface(tf);
        edt_Subject.setTypeface(tf);
        edt_Description.setTypeface(tf);
        btn_Save.setTypeface(tf);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        GeneralFunctions.SetAppLang(getApplicationContext());

        // The "LANG" preference value "0" means "follow the device language".
        String AppLang = String.valueOf(new AppSharedPreferences(this).GetPref("LANG"));
        super.onCreate(savedInstanceState);

        if (AppLang.equals("0")) //System Lang
        {
            // Resources.getSystem() reports the device locale, not the app's own locale, which the
            // code above may already have changed.
            AppLang = Resources.getSystem().getConfiguration().locale.getLanguage();
        }
        // The locale is built from the bare language code, for example "ar". It is made the
        // default and pushed into the resources before setContentView, so the layout's strings
        // resolve in that language.
        Locale myLocale = new Locale(AppLang);
        Locale.setDefault(myLocale);
        Configuration config = new Configuration();
        config.locale = myLocale;
        getResources().updateConfiguration(config, getResources()
                .getDisplayMetrics());

        setContentView(R.layout.activity_feedback);

        GeneralFunctions.SetActivityTitle(this,getString(R.string.contact_us));

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDefaultDisplayHomeAsUpEnabled(true);

        GetViews();

        // Spinner Drop down elements
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View v = super.getView(position, convertView, parent);

                ((TextView) v.findViewById(android.R.id.text1)).setTypeface(tf);
                // This branch handles the hint slot, which is the position equal to the reduced
                // count (3 with four stored strings). The text is cleared and the hint string is
                // shown as a hint instead.
                if (position == getCount()){
                    ((TextView) v.findViewById(android.R.id.text1)).setText("");
                    ((TextView) v.findViewById(android.R.id.text1)).setHint(getItem(getCount())); //"Hint to be displayed"
                }

                return v;
            }

            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                View v = super.getView(position, convertView, parent);
                ((TextView) v.findViewById(android.R.id.text1)).setTypeface(tf);
                return v;
            }

            // With the four strings added below this returns 3, so the drop-down lists positions
            // 0–2 and never offers the hint at index 3 as a choice.
            @Override
            public int getCount() {
                return super.getCount()-1; // you dont display last item. It is used as hint.
            }
        };
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        // Spinner Drop down elements
        adapter.add(getString(R.string.ctype_1));
        adapter.add(getString(R.string.ctype_2));
        adapter.add(getString(R.string.ctype_3));

        // The hint must be added last, because getCount hides exactly the final stored item.
        adapter.add(getString(R.string.ctype_h));//Hint to be displayed
        spin_Type.setAdapter(adapter);
        // Selects index 3, the hint slot, so the spinner starts out showing the hint; CheckValues
        // treats this position as "no type chosen".
        spin_Type.setSelection(adapter.getCount());

        //Needs to Hide the keyboard when activity start*****************
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        edt_Description.clearFocus();
        //***************

        btn_Save.setOnClickListener(SaveClick);
    }

    @Override
    protected void onResume() {
        GeneralFunctions.SetAppLang(getApplicationContext());
        GeneralFunctions.SetScreenDir(this);

        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // progress stays null until the first upload starts.
        if (progress != null)
            progress.dismiss();
        super.onDestroy();
    }

    View.OnClickListener SaveClick= new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            if (CheckValues())
            {
                ObjFeedbacks = new Feedbacks();
                // The type is stored as the spinner position in text form: "0", "1" or "2" for the
                // three types.
                ObjFeedbacks.FB_Type = String.valueOf(spin_Type.getSelectedItemPosition());
                ObjFeedbacks.FB_PersonName = edt_PersonName.getText().toString();
                ObjFeedbacks.FB_Email = edt_Email.getText().toString();
                ObjFeedbacks.FB_Mobile = edt_Mobile.getText().toString();
                ObjFeedbacks.FB_Subject = edt_Subject.getText().toString();
                ObjFeedbacks.FB_Description = edt_Description.getText().toString();

                new Task_UploadToServer().execute();
            }
        }
    };

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        switch (id)
        {
            case android.R.id.home:
            {
                this.finish();
                return true;
            }
            default:
            {
                return super.onOptionsItemSelected(item);
            }
        }
    }

    boolean CheckValues()
    {
        // The hint position equals getCount() (3), while real choices are 0–2. The checks stop at
        // the first empty entry, and their order decides which field gets focus and the alert.
        if (spin_Type.getSelectedItemPosition() ==  adapter.getCount())
        {
            spin_Type.requestFocus();
            GeneralFunctions.ShowAlert(this,getString(R.string.msg_fill_data));
            return false;
        }
        // trim() makes a field that holds only spaces count as empty.
        if (edt_PersonName.getText().toString().trim().equals(""))
        {
            edt_PersonName.requestFocus();
            GeneralFunctions.ShowAlert(this,getString(R.string.msg_fill_data));
            return false;
        }
        if (edt_Email.getText().toString().trim().equals(""))
        {
            edt_Email.requestFocus();
            GeneralFunctions.ShowAlert(this,getString(R.string.msg_fill_data));
            return false;
        }
        if (edt_Mobile.getText().toString().trim().equals(""))
        {
            edt_Mobile.requestFocus();
            GeneralFunctions.ShowAlert(this,getString(R.string.msg_fill_data));
            return false;
        }
        if (edt_Subject.getText().toString().trim().equals(""))
        {
            edt_Subject.requestFocus();
            GeneralFunctions.ShowAlert(this,getString(R.string.msg_fill_data));
            return false;
        }
        if (edt_Description.getText().toString().trim().equals(""))
        {
            edt_Description.requestFocus();
            GeneralFunctions.ShowAlert(this,getString(R.string.msg_fill_data));
            return false;
        }

        return true;
    }

    /**
     * Written by doInBackground on a worker thread and read in onPostExecute on the UI thread. It
     * is reset at the end of each run, so the next upload starts from false.
     */
    boolean UploadToServerDone = false;
    private class Task_UploadToServer extends AsyncTask<Void,Void,Void> {

        @Override
        protected void onPreExecute() {
            // An indeterminate, non-cancelable dialog, stored in the field so that onPostExecute
            // and onDestroy can dismiss it.
            progress = ProgressDialog.show(FeedBackActivity.this, "", getString(R.string.msg_loading), true);
        }

        @Override
        protected Void doInBackground(Void... voids) {

            // The blocking network call runs here, off the UI thread.
            UploadToServerDone = ObjFeedbacks.UploadToServer(FeedBackActivity.this);
            return null;
        }

        @Override
        public void onPostExecute(Void result) {

            progress.dismiss();

            if (UploadToServerDone) {

                // The toast uses the application context, so it still appears after this activity
                // finishes.
                FeedBackActivity.this.finish();
                Toast toast = Toast.makeText(getApplicationContext(), getString(R.string.contact_us_msg_succ), Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
            else
            {
                Toast toast = Toast.makeText(getApplicationContext(), getString(R.string.msg_faild), Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }

            UploadToServerDone = false;
        }
    }
}
