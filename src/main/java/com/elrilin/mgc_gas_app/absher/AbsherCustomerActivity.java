/*
 * Shows a customer's loyalty account. onCreate applies the saved language, loads the layout and
 * starts a worker thread that fetches contact info, then balance, then loyalty cards, each from
 * the json_url endpoint with op=7. It waits for each result before starting the next. It then
 * switches to the UI thread to place a CustomerBalanceFragment carrying the three results, or
 * three nulls and a toast if any is missing. The same three fields feed the bottom sheet opened
 * from the menu. Each request sets SplashActivity.IS_BUSY to true, and only the failure branch in
 * the UI step sets it back to false.
 */
package com.elrilin.mgc_gas_app.absher;

import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.gson.Gson;
import com.elrilin.mgc_gas_app.AppSharedPreferences;
import com.elrilin.mgc_gas_app.GeneralFunctions;
import com.elrilin.mgc_gas_app.NavigationDrawerActivity;
import com.elrilin.mgc_gas_app.R;
import com.elrilin.mgc_gas_app.SplashActivity;
import com.elrilin.mgc_gas_app.absher.CustCardsModel.AbshCardsModel;
import com.elrilin.mgc_gas_app.absher.CustCardsModel.CustCard;

import java.util.ArrayList;
import java.util.Locale;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class AbsherCustomerActivity extends AppCompatActivity {

    private Typeface tf;
    private TextView tv_totBalance;
    private String Lang = "";
    private AppSharedPreferences appSharedPreferences;
    private String userName;
    private AbsherCustBal absherCustBal;
    /**
     * These three fields are written by the worker thread in manageRequestsAndUI and read later on
     * the UI thread by the menu handler. They stay null until their request returns a result.
     */
    private CustContactRecord custContactRecord;
    private CustCard custCard;
    public static final int RESULT_ACTIVITY_REQUEST_CODE = 0;

    /**
     * One client is shared by all three requests, so they use the same connection pool.
     */
    private OkHttpClient client = new OkHttpClient();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A stored "0" means no language was picked, so the system configuration's first locale is
        // used. API 24 and later expose a locale list, and older versions use the single locale
        // field.
        String Curlanguage = String.valueOf(new AppSharedPreferences(this).GetPref("LANG"));
        if (Curlanguage.equals("0")) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                Curlanguage = Resources.getSystem().getConfiguration().getLocales().get(0).getLanguage();
            } else {
                Curlanguage = Resources.getSystem().getConfiguration().locale.getLanguage();
            }
        }

        // The default locale and the resource configuration are changed before setContentView, so
        // the layout and the getString calls below resolve strings in the chosen language.
        Locale myLocale = new Locale(Curlanguage);
        Locale.setDefault(myLocale);
        Configuration config = new Configuration();
        config.locale = myLocale;
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());


        setContentView(R.layout.activity_absher_customer);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        appSharedPreferences = new AppSharedPreferences(this);

        tf = GeneralFunctions.GetFont( this , false);
        GeneralFunctions.SetActivityTitle(this, getString(R.string.app_name));
        // GetPref returns an object, and toString gives its text. For USER_NAME, "0" is treated as
        // unset and becomes an empty string.
        final String phoneNo = appSharedPreferences.GetPref("PHONE_NO").toString();
        userName = appSharedPreferences.GetPref("USER_NAME").toString();
        if (userName.equals("0")){
            userName = "";
        }
        // the three requests are awaited on a worker thread, not on the UI thread
        new Thread(new Runnable() {
            @Override
            public void run() {
                manageRequestsAndUI(phoneNo);
            }
        }).start();
    }

    /**
     * Runs the three fetches in a fixed order. Each AsyncTask's execute().get() blocks this worker
     * thread until that request finishes, so only one request runs at a time. A new task object is
     * made for each call because an AsyncTask runs only once. Any exception, including an
     * interrupted or failed get, skips the UI step, so no fragment is placed.
     */
    private void manageRequestsAndUI(String phoneNo){
        try {

            Task_GetCustomerContactInfoSync task_getCustomerContactInfoSync = new Task_GetCustomerContactInfoSync();
            custContactRecord = task_getCustomerContactInfoSync.execute(phoneNo,"GetCustomerContactInfo").get();

            Task_GetCustomerBalanceSync task_getCustomerBalanceSync = new Task_GetCustomerBalanceSync();
            absherCustBal = task_getCustomerBalanceSync.execute(phoneNo,"Cust","GetCustomerBalance").get();

            Task_GetCustomerLoyaltyCardsSync task_getCustomerLoyaltyCardsSync = new Task_GetCustomerLoyaltyCardsSync();
            custCard = task_getCustomerLoyaltyCardsSync.execute(phoneNo).get();

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    CustomerBalanceFragment fragment = new CustomerBalanceFragment();
                    Bundle args = new Bundle();
                    // One missing result blanks all three arguments, so the fragment gets all
                    // three objects or none. The fragment is still placed in that case.
                    if (custContactRecord == null || absherCustBal == null || custCard == null){
                        args.putSerializable("CustInfoBlcObj", null);
                        args.putSerializable("CustContInfoObj",null);
                        args.putSerializable("CustCardObj",null);
                        Toast toast=Toast.makeText(getApplicationContext(),
                                getApplicationContext().getString(R.string.no_cnn),
                                Toast.LENGTH_LONG);

                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                        SplashActivity.IS_BUSY = false;
                    }
                    else{
                        args.putSerializable("CustContInfoObj",custContactRecord );
                        args.putSerializable("CustInfoBlcObj", absherCustBal);
                        args.putSerializable("CustCardObj",custCard);
                    }
                    fragment.setArguments(args);
                    FragmentManager fragmentManager = getSupportFragmentManager();
                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                    // The fragment replaces whatever is in fragment_main and is not added to the
                    // back stack, so onBackPressed will not pop it.
                    fragmentTransaction.replace(R.id.fragment_main, fragment);
                    fragmentTransaction.commitAllowingStateLoss(); // the screen may have stopped while the answers came
                }
            });



        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private class Task_GetCustomerContactInfoSync extends AsyncTask<String, Void, CustContactRecord> {
        @Override
        protected CustContactRecord doInBackground(String... params) {
            return GetCustomerContactInfoSync(params);
        }
    }

    /**
     * Builds the URL by appending to the json_url string. For params {"123",
     * "GetCustomerContactInfo"} the appended text is
     * "op=7&param=123&FuncName=GetCustomerContactInfo". The method returns the first contact
     * record only when the HTTP status is 200 and the reply's response code is 0. A non-zero code
     * goes through logoutIfMobileNumberNotFound. An empty record list throws inside the try, so
     * the caller gets null.
     */
    public CustContactRecord GetCustomerContactInfoSync(String[] params) {
        SplashActivity.IS_BUSY = true;
        try {
            String json_url = this.getResources().getString(R.string.json_url);
            json_url += "op=7&param=" + params[0] + "&FuncName=" + params[1];
            final Request request = new Request.Builder().url(json_url).build();
            final Gson gson = new Gson();
            Response response = client.newCall(request).execute();
            ResponseBody responseBody = response.body();
            if (response.code() == 200) {
                AbsherModel absherModel = gson.fromJson(responseBody.string(), AbsherModel.class);
                if (absherModel.getResponseCode() != 0) {
                    logoutIfMobileNumberNotFound();
                } else {
                    if(absherModel.getResponseCode() == 0){
                        return absherModel.getCustContactRecord().get(0);
                    }else{
                        Toast.makeText(this, absherModel.getResponseMessage(), Toast.LENGTH_LONG).show();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Clears the logged-in flag by storing "0" under LOGED_IN, opens NavigationDrawerActivity and
     * finishes this screen.
     */
    private void  logoutIfMobileNumberNotFound(){
        AppSharedPreferences appSharedPreferences = new AppSharedPreferences(this);
        appSharedPreferences.SetPref("LOGED_IN", "0");
        startActivity(new Intent(this, NavigationDrawerActivity.class));
        finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_absher_customer, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case android.R.id.home:
                onBackPressed();
                break;
            // Passes the fields as they are at the moment of the tap. Any of them can still be
            // null if the fetches have not finished or have failed.
            case R.id.absher_menu:
                CustomerBottomSheetDialog bottomSheetDialog = new CustomerBottomSheetDialog();
                Bundle args = new Bundle();
                args.putSerializable("CustContInfoObj",custContactRecord);
                args.putSerializable("CustInfoBlcObj", absherCustBal);
                args.putSerializable("CustCardObj",custCard);
                bottomSheetDialog.setArguments(args);
                bottomSheetDialog.show(getSupportFragmentManager(), "CustomerBottomSheet");


                break;
            default:
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    private class Task_GetCustomerBalanceSync extends AsyncTask<String, Void, AbsherCustBal> {
        @Override
        protected AbsherCustBal doInBackground(String... params) {
            return GetCustomerBalanceSync(params);
        }
    }

    /**
     * Same endpoint and checks as the contact request, except the param joins two values with a
     * pipe. For {"123", "Cust", "GetCustomerBalance"} it becomes
     * "param=123|Cust&FuncName=GetCustomerBalance". A non-zero response code only raises a toast
     * and returns null, with no logout.
     */
    public AbsherCustBal GetCustomerBalanceSync(String[] params) {
        SplashActivity.IS_BUSY = true;
        try {
            String json_url = this.getResources().getString(R.string.json_url);
            json_url += "op=7&param=" + params[0]+ "|" + params[1] +"&FuncName=" + params[2];
            final Request request = new Request.Builder().url(json_url).build();
            final Gson gson = new Gson();
            Response response = client.newCall(request).execute();
            ResponseBody responseBody = response.body();
            if (response.code() == 200) {
                AbsherModel absherModel = gson.fromJson(responseBody.string(), AbsherModel.class);
                if (absherModel.getResponseCode() != 0) {
                    Toast.makeText(this, absherModel.getResponseMessage(), Toast.LENGTH_LONG).show();
                } else {
                    if(absherModel.getResponseCode() == 0){
                        // The reply holds a single balance object, not a list, so no index is
                        // taken here.
                        return absherModel.getAbsherCustsBals();
                    }else{
                        Toast.makeText(this, absherModel.getResponseMessage(), Toast.LENGTH_LONG).show();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private class Task_GetCustomerLoyaltyCardsSync extends AsyncTask<String, Void, CustCard> {
        @Override
        protected CustCard doInBackground(String... params) {
            return GetCustomerLoyaltyCardsSync(params);
        }
    }

    /**
     * Only params[0] is used. The "|Card" suffix and the function name are fixed in the URL.
     */
    public CustCard GetCustomerLoyaltyCardsSync(String[] params) {
        SplashActivity.IS_BUSY = true;
        try {
            String json_url = this.getResources().getString(R.string.json_url);
            json_url += "op=7&param=" + params[0]+ "|Card" +"&FuncName=GetCustomerLoyaltyCards";
            final Request request = new Request.Builder().url(json_url).build();
            final Gson gson = new Gson();
            Response response = client.newCall(request).execute();

            ResponseBody responseBody = response.body();
            // The body is parsed before the status is checked, so a non-JSON error body throws, is
            // caught, and yields null without the toast below.
            AbshCardsModel absherCardsModel = gson.fromJson(responseBody.string(), AbshCardsModel.class);
            if (response.code() == 200) {
                ArrayList<CustCard> cards = absherCardsModel.getCustCards();
                // An empty card list returns null. Otherwise the first card is returned and its
                // number is saved under CARD_NO as a side effect.
                if (!cards.isEmpty()) {
                    CustCard custCard = cards.get(0);

                    appSharedPreferences.SetPref("CARD_NO", custCard.getCardNo());
                    return custCard;
                }
            }else {
                Toast.makeText(this, absherCardsModel.getResponseMessage(), Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void onBackPressed() {
        // Pops a fragment from the back stack if there is one, and otherwise leaves the activity
        // the default way.
        FragmentManager fm = getSupportFragmentManager();
        if (fm.getBackStackEntryCount() > 0) {
            Log.i("MainActivity", "popping backstack");
            fm.popBackStack();
        } else {
            Log.i("MainActivity", "nothing on backstack, calling super");
            super.onBackPressed();
        }

    }

}
