/*
 * Builds a customer registration screen that picks its language, validates the entered details and
 * then drives a chain of server steps through AbsherDelegate: contact lookup, sending an OTP,
 * checking the OTP, and finally registering the customer. Each step's success comes back through
 * execute and each failure through showErrorMSG, keyed by a method-name string, and each success
 * opens the next dialog or request, so the steps only run in that order. City and address spinners
 * are filled from HTTP JSON calls via AQuery, and picking a city reloads the addresses. The
 * date-of-birth field is shared between the activity and the static date-picker dialog, which
 * writes straight into it.
 */
package com.elrilin.mgc_gas_app.absher;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.google.android.material.textfield.TextInputLayout;
import com.elrilin.mgc_gas_app.AppSharedPreferences;
import com.elrilin.mgc_gas_app.GeneralFunctions;
import com.elrilin.mgc_gas_app.GsonTransformer;
import com.elrilin.mgc_gas_app.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Implements the delegate's callback interface so that AbsherDelegate can report each request's
 * outcome back to this screen by method name.
 */
public class AbsherRegistrationActivity extends AppCompatActivity implements IAbsherBusinessService {

    private EditText et_first_name, et_last_name, et_email, et_pass, et_confirmPass, et_phone_no, et_date_of_birth;
    private String emailPattern = "^[a-zA-Z0-9_!#$%&’*+/=?`{|}~^.-]+@[a-zA-Z0-9.-]+$";
    private AbsherDelegate absherDelegate;
    private Spinner spinner_gender, spinner_city, spinner_address;
    /**
     * Rebuilt each time the city list arrives; replaced rather than updated.
     */
    private AbsherCityAdapter spinnerAbsherCityAdapter;
    /**
     * Replaced on every address reload, so the address spinner always shows the list of the most
     * recently answered request.
     */
    private AbsherAddressAdapter spinnerAbsherAddressAdapter;

    /**
     * Index-aligned with gender_ar: position 0 is the placeholder, 1 and 2 the real choices.
     * Registration always sends the English entry at the selected position, whatever language the
     * screen shows.
     */
    private String[] gender_en = {"Select Gender", "Male", "Female"};
    private String[] gender_ar = {"اختار", "ذكر", "أنثى"};
    /**
     * Set in onCreate to one of the two arrays above before the spinner adapter is built.
     */
    private String[] genderStrByLang = new String[]{};
    private AbsherGenderAdapter absherGenderAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The locale is applied after super.onCreate but before setContentView, so the inflated
        // layout and every getString call below resolve in the chosen language.
        super.onCreate(savedInstanceState);

        // A stored value of "0" means no language was chosen in the app; any other value is used
        // directly as a language code.
        String lang = String.valueOf(new AppSharedPreferences(AbsherRegistrationActivity.this).GetPref("LANG"));

        if (lang.equals("0")) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // From Android N the system configuration holds a locale list; the first entry is
                // the device's primary language.
                lang = Resources.getSystem().getConfiguration().getLocales().get(0).getLanguage();
            } else {
                //noinspection deprecation
                lang = Resources.getSystem().getConfiguration().locale.getLanguage();
            }
        }

        Locale locale = new Locale(lang);
        // Also changes the JVM default locale, which affects any later locale-sensitive formatting
        // that doesn't pass a Locale explicitly; the date formats here pass Locale.US for that
        // reason.
        Locale.setDefault(locale);

        Configuration config = new Configuration();
        config.locale = locale;
        // Replaces the resource configuration with one that carries only the chosen locale.
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());

        setContentView(R.layout.activity_absher_registration);

        // Up navigation from the action bar is handled in onOptionsItemSelected.
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        GeneralFunctions.SetActivityTitle(AbsherRegistrationActivity.this, getString(R.string.app_name));

        // The delegate gets this activity both as context and as the callback target for execute
        // and showErrorMSG.
        absherDelegate = new AbsherDelegate(this, this);

        final CheckBox chk_terms = (CheckBox) findViewById(R.id.chk_terms);
        chk_terms.setTypeface(GeneralFunctions.GetFont(this, false));

        TextView tv_terms = (TextView) findViewById(R.id.aar_tv_terms);
        tv_terms.setTypeface(GeneralFunctions.GetFont(this, false));

        tv_terms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AbsherRegistrationActivity.this, ActivityAbsherTerms.class);
                startActivity(intent);
            }
        });

        final Button btn_commit = (Button) findViewById(R.id.btn_commit);
        btn_commit.setTypeface(GeneralFunctions.GetFont(this, false));

        final TextView tv_customers_register_title = (TextView) findViewById(R.id.tv_customers_register_title);
        tv_customers_register_title.setTypeface(GeneralFunctions.GetFont(this, false));

        final TextInputLayout til_first_name = (TextInputLayout) findViewById(R.id.til_first_name);
        til_first_name.setTypeface(GeneralFunctions.GetFont(this, false));
        et_first_name = (EditText) findViewById(R.id.et_first_name);
        et_first_name.setTypeface(GeneralFunctions.GetFont(this, false));

        final TextInputLayout til_last_name = (TextInputLayout) findViewById(R.id.til_last_name);
        til_last_name.setTypeface(GeneralFunctions.GetFont(this, false));
        et_last_name = (EditText) findViewById(R.id.et_last_name);
        et_last_name.setTypeface(GeneralFunctions.GetFont(this, false));

        final TextInputLayout til_date_of_birth = (TextInputLayout) findViewById(R.id.til_date_of_birth);
        til_date_of_birth.setTypeface(GeneralFunctions.GetFont(this, false));
        et_date_of_birth = (EditText) findViewById(R.id.et_date_of_birth);
        et_date_of_birth.setTypeface(GeneralFunctions.GetFont(this, false));

        final TextInputLayout til_email = (TextInputLayout) findViewById(R.id.til_email);
        til_email.setTypeface(GeneralFunctions.GetFont(this, false));
        et_email = (EditText) findViewById(R.id.et_email);
        et_email.setTypeface(GeneralFunctions.GetFont(this, false));

        final TextInputLayout til_pass = (TextInputLayout) findViewById(R.id.til_pass);
        til_pass.setTypeface(GeneralFunctions.GetFont(this, false));
        et_pass = (EditText) findViewById(R.id.et_pass);
        et_pass.setTypeface(GeneralFunctions.GetFont(this, false));

        final TextInputLayout til_confirmPass = (TextInputLayout) findViewById(R.id.til_confirmPass);
        til_confirmPass.setTypeface(GeneralFunctions.GetFont(this, false));
        et_confirmPass = (EditText) findViewById(R.id.et_confirmPass);
        et_confirmPass.setTypeface(GeneralFunctions.GetFont(this, false));

        final TextInputLayout til_PhoneNo = (TextInputLayout) findViewById(R.id.til_PhoneNo);
        til_PhoneNo.setTypeface(GeneralFunctions.GetFont(this, false));
        et_phone_no = (EditText) findViewById(R.id.et_phone_no);
        et_phone_no.setTypeface(GeneralFunctions.GetFont(this, false));

        TextView gender_label = (TextView) findViewById(R.id.gender_label);
        gender_label.setTypeface(GeneralFunctions.GetFont(this, false));

        TextView country_code_label = (TextView) findViewById(R.id.country_code_label);
        country_code_label.setTypeface(GeneralFunctions.GetFont(this, false));

        TextView city_label = (TextView) findViewById(R.id.city_label);
        city_label.setTypeface(GeneralFunctions.GetFont(this, false));

        TextView address_label = (TextView) findViewById(R.id.address_label);
        address_label.setTypeface(GeneralFunctions.GetFont(this, false));

        //Spinner
        spinner_gender = (Spinner) findViewById(R.id.spinner_gender);
        spinner_city = (Spinner) findViewById(R.id.spinner_city);
        spinner_address = (Spinner) findViewById(R.id.spinner_address);

        // Only an exact "ar" selects the Arabic labels; every other language code, including a
        // system locale fallback such as "fr", gets English.
        if (lang.equals("ar")) {
            genderStrByLang = gender_ar;
        } else {
            genderStrByLang = gender_en;
        }

        // Anonymous ArrayAdapter that only adds the app font to both the closed spinner view and
        // each dropdown row; the text comes from genderStrByLang. Because ArrayAdapter reports an
        // item's position as its id, the gender check in btn_commit_save_onclick can test id 0 for
        // the placeholder.
        ArrayAdapter<String> adap = new ArrayAdapter<String>(AbsherRegistrationActivity.this, android.R.layout.simple_spinner_item, genderStrByLang) {

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView v = (TextView) super.getView(position, convertView, parent);
                v.setTypeface(GeneralFunctions.GetFont(AbsherRegistrationActivity.this, false));
                return v;
            }

            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                TextView v = (TextView) super.getDropDownView(position, convertView, parent);
                v.setTypeface(GeneralFunctions.GetFont(AbsherRegistrationActivity.this, false));
                return v;
            }
        };

        adap.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner_gender.setAdapter(adap);

        // Enabling the commit button tracks the terms checkbox; unchecking restores the grey look
        // and disables it so the save handler can't be reached.
        chk_terms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Is the view now checked?
                boolean checked = ((CheckBox) v).isChecked();

                if (checked) {
                    btn_commit.setBackgroundResource(R.drawable.oval_full_orange);
                    btn_commit.setTextColor(Color.WHITE);
                    btn_commit.setEnabled(true);
                } else {
                    btn_commit.setBackgroundResource(R.drawable.oval_disabled);
                    btn_commit.setTextColor(Color.BLACK);
                    btn_commit.setEnabled(false);
                }
            }
        });

        // Loads the cities for country code "JO" via the GetCities function; the address list is
        // then filled from that call's callback.
        GetAbsherCitiesData("JO", "GetCities");

        Calendar calendar = Calendar.getInstance();
        // Locale.US keeps the digits Western regardless of the chosen language, which the
        // Integer.valueOf parsing in the listeners below relies on.
        SimpleDateFormat mdformat = new SimpleDateFormat("dd-MM-yyyy", Locale.US);
        String currentDate = String.valueOf(mdformat.format(calendar.getTime()));
        // Pre-fills today's date so the picker always has a parseable day-month-year to start
        // from.
        et_date_of_birth.setText(currentDate);

        et_date_of_birth.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                // Opens the picker as soon as the field gains focus, so the first tap works even
                // before a click event fires; the click listener covers taps while it already has
                // focus.
                if (hasFocus) {
                    // Expects the day-month-year text this class writes, split on "-": index 0 is
                    // day, 1 month, 2 year. The month is shown 1-based, so one is subtracted
                    // because DatePicker months are 0-based (text month 3 becomes picker month 2).
                    String[] date = et_date_of_birth.getText().toString().split("-");
                    int mDay = Integer.valueOf(date[0]);
                    int mMonth = Integer.valueOf(date[1]);
                    int mYear = Integer.valueOf(date[2]);

                    ShowDatePicker(AbsherRegistrationActivity.this, mDay, mMonth - 1, mYear);
                }
            }
        });

        et_date_of_birth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same parsing as the focus listener, for taps while the field already has focus.
                String[] date = et_date_of_birth.getText().toString().split("-");
                int mDay = Integer.valueOf(date[0]);
                int mMonth = Integer.valueOf(date[1]);
                int mYear = Integer.valueOf(date[2]);
                // show DatePicker dialog
                ShowDatePicker(AbsherRegistrationActivity.this, mDay, mMonth - 1, mYear);

            }
        });
    }

    /**
     * Reformats a day-month-year string into the year-month-day form sent to the server.
     * SimpleDateFormat also accepts unpadded day and month numbers as written by the picker, and
     * the output is always zero-padded, so day 5 of month 3 comes out as "...-03-05". On a
     * ParseException the stack trace is printed and an empty string is returned.
     */
    public static String convertDateFormat(String input) {
        String strOutputDate = "";
        try {
            SimpleDateFormat dateFormatter = new SimpleDateFormat("dd-MM-yyyy", Locale.US);
            Date date = dateFormatter.parse(input);
            dateFormatter.applyPattern("yyyy-MM-dd");
            strOutputDate = dateFormatter.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return strOutputDate;
    }

    // mMonth is zero-based
    public static void ShowDatePicker(final Context context, int mDay, int mMonth, int mYear) {
        // The context must be this activity: the cast gives the static method access to the
        // private et_date_of_birth field, and any other context throws ClassCastException here.
        final AbsherRegistrationActivity activity = (AbsherRegistrationActivity) context;
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_absher_datepicker);

        // Wrap-content size with a transparent window background lets the dialog layout's own
        // shape show instead of the default dialog frame.
        dialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        final DatePicker datePicker = (DatePicker) dialog.findViewById(R.id.datePicker);
        datePicker.setSpinnersShown(true);
        datePicker.setCalendarViewShown(false);
        // init takes year, 0-based month and day in that order, the reverse of this method's
        // parameter order.
        datePicker.init(mYear, mMonth, mDay, new DatePicker.OnDateChangedListener() {

            @Override
            public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // Writes the field on every spin, so the text already holds the new date even if
                // the dialog is dismissed without Save. Day and month are not zero-padded;
                // monthOfYear 2 is written as month 3.
                activity.et_date_of_birth.setText(dayOfMonth + "-" + (monthOfYear + 1) + "-" + year);
            }
        });

        final Button btn = (Button) dialog.findViewById(R.id.btn_Save);
        btn.setTypeface(GeneralFunctions.GetFont(context, true));
        btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Reads the picker's current values and writes the same unpadded day-month-year
                // form as the change listener, then closes the dialog.
                activity.et_date_of_birth.setText(String.valueOf(datePicker.getDayOfMonth()) + "-" + String.valueOf(datePicker.getMonth() + 1) + "-" + String.valueOf(datePicker.getYear()));
                dialog.dismiss();
            }
        });


        dialog.show();

    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The home arrow behaves like Back; the call still falls through to super
                // afterwards.
                onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * params[0] is sent as the server's param value (the country code) and params[1] as FuncName;
     * op=7 is sent on every call in this class. The result is parsed into AbsherModel by
     * GsonTransformer on AQuery's callback.
     */
    public void GetAbsherCitiesData(String... params) {
        String URL = getResources().getString(R.string.json_url) + "op=7&param=" + params[0] + "&FuncName=" + params[1];
        AQuery androidQuery = new AQuery(AbsherRegistrationActivity.this);
        androidQuery.transformer(new GsonTransformer());
        androidQuery.ajax(URL, AbsherModel.class, new AjaxCallback<AbsherModel>() {
            @Override
            public void callback(String url, AbsherModel object, AjaxStatus status) {
                if (status.getCode() == 200) {
                    AbsherCity absherCity = new AbsherCity();
                    // Placeholder kept at index 0 with id -1; the city check in
                    // btn_commit_save_onclick depends on the city adapter reporting this id for
                    // it.
                    absherCity.setCityID(-1);
                    absherCity.setCityName("Select City");
                    absherCity.setCountryCode("JO");

                    ArrayList<AbsherCity> inData = new ArrayList<>();
                    inData.add(absherCity);

                    for (AbsherCity city : object.getAbsherCities()) {
                        // Drops every city whose trimmed name contains the lowercase text "test";
                        // the check is case-sensitive, so "Test" is kept. Kept names are stored
                        // trimmed.
                        if (!city.getCityName().trim().contains("test")) {
                            city.setCityName(city.getCityName().trim());
                            inData.add(city);
                        }
                    }

                    spinnerAbsherCityAdapter = new AbsherCityAdapter(AbsherRegistrationActivity.this, inData);
                    spinner_city.setAdapter(spinnerAbsherCityAdapter);

                    // Fills the address spinner for the placeholder city before any real city is
                    // chosen; GetDataAddresses treats a failed reply for id -1 as an empty list
                    // rather than an error.
                    GetDataAddresses(-1);

                    // Attached only after a successful city load; every selection, including going
                    // back to the placeholder, requests the addresses for that city's id.
                    spinner_city.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {

                            AbsherCity absherCity = (AbsherCity) parentView.getItemAtPosition(position);
                            GetDataAddresses(absherCity.getCityID());
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parentView) {
                        }

                    });
                } else {
                    // A non-200 status leaves the city spinner empty and shows the alert with the
                    // registration-failed title key and the no-connection message key.
                    GeneralFunctions.ShowAlertDialog(AbsherRegistrationActivity.this, "registration_faild", "no_cnn");
                }


            }
        });
    }

    private void GetDataAddresses(int cityID) {
        // cityID is sent as param with FuncName GetLoyalityAddressesData; -1 asks for the list
        // behind the placeholder city.
        String URL = getResources().getString(R.string.json_url) + "op=7&param=" + cityID + "&FuncName=GetLoyalityAddressesData";
        AQuery androidQuery = new AQuery(AbsherRegistrationActivity.this);
        androidQuery.transformer(new GsonTransformer());
        androidQuery.ajax(URL, AbsherModel.class, new AjaxCallback<AbsherModel>() {
            @Override
            public void callback(String url, AbsherModel object, AjaxStatus status) {
                if (status.getCode() == 200) {

                    AbsherAddressContainer tempData = object.getData();

                    // Placeholder at index 0 with id -1, carrying an Arabic and an English label;
                    // the address check in btn_commit_save_onclick depends on its id being
                    // reported as -1.
                    AbsherAddress absherAddressTemp = new AbsherAddress();
                    absherAddressTemp.setID(-1);
                    absherAddressTemp.setCityID(-1);
                    absherAddressTemp.setCityName("-1");
                    absherAddressTemp.setCityNameEn("-1");
                    absherAddressTemp.setAddressName("اختر العنوان");
                    absherAddressTemp.setAddressNameEn("Select Address");

                    ArrayList<AbsherAddress> inData = new ArrayList<AbsherAddress>();
                    inData.add(absherAddressTemp);

                    for (AbsherAddress address : tempData.getLstAbsherAddress()) {

                        // Overwrites each address's display name with its trimmed English name, so
                        // the spinner shows English for every real address in either language.
                        address.setAddressName(address.getAddressNameEn().trim());
                        inData.add(address);
                    }

                    spinnerAbsherAddressAdapter = new AbsherAddressAdapter(AbsherRegistrationActivity.this, inData);
                    spinner_address.setAdapter(spinnerAbsherAddressAdapter);
                } else {

                    // For the placeholder city a failed request is expected and quietly yields a
                    // list holding only the placeholder; for a real city the failure is reported
                    // to the user.
                    if (cityID == -1) {
                        AbsherAddress absherAddressTemp = new AbsherAddress();
                        absherAddressTemp.setID(-1);
                        absherAddressTemp.setCityID(-1);
                        absherAddressTemp.setCityName("-1");
                        absherAddressTemp.setCityNameEn("-1");
                        absherAddressTemp.setAddressName("اختر العنوان");
                        absherAddressTemp.setAddressNameEn("Select Address");

                        ArrayList<AbsherAddress> inData = new ArrayList<AbsherAddress>();
                        inData.add(absherAddressTemp);
                        spinnerAbsherAddressAdapter = new AbsherAddressAdapter(AbsherRegistrationActivity.this, inData);
                        spinner_address.setAdapter(spinnerAbsherAddressAdapter);
                    } else {
                        GeneralFunctions.ShowAlertDialog(AbsherRegistrationActivity.this, "registration_faild", "no_cnn");
                    }
                }


            }
        });
    }

    /**
     * Opens the first OTP dialog after the contact lookup succeeds. Its Send button does not close
     * it itself: the dialog is handed to the delegate, and execute dismisses it once
     * GenerateNewOTP succeeds.
     */
    public synchronized void showSendSMS(final Context context) {

        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_absher_send_sms);

        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        TextView tv_title = (TextView) dialog.findViewById(R.id.tv_title);
        tv_title.setTypeface(GeneralFunctions.GetFont(context, true));

        TextView tv_sms_msg = (TextView) dialog.findViewById(R.id.tv_sms_msg);
        tv_sms_msg.setTypeface(GeneralFunctions.GetFont(context, false));

        Button btn_send = (Button) dialog.findViewById(R.id.btn_dialog_send);
        btn_send.setTypeface(GeneralFunctions.GetFont(context, true));
        btn_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The flag "1" marks the OTP as being for registration; the four params go in
                // order table name, mobile, flag, function name.
                String funcName = "GenerateNewOTP", isRegistration = "1";
                String TableName = "LoyCardReg";
                // The number is the trimmed entry prefixed with 962, the same form used in every
                // request in this class; an entry of 791234567 becomes 962791234567.
                String mobileNo = "962" + et_phone_no.getText().toString().trim();

                String[] params = {TableName, mobileNo, isRegistration, funcName};
                absherDelegate.GenerateNewOTP(params, dialog);

            }
        });


        dialog.show();
    }

    /**
     * Shows the OTP entry dialog. It is not cancelable, so Back or an outside tap doesn't close
     * it; only Cancel, a successful ValidateOTP, or the attempts-exhausted error in showErrorMSG
     * removes it.
     */
    public synchronized void showVerificationCodeSMS(final Context context) {

        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_absher_verification_code);

        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCancelable(false);

        final TextInputLayout til_verification_code = (TextInputLayout) dialog.findViewById(R.id.til_verification_code);
        til_verification_code.setTypeface(GeneralFunctions.GetFont(context, false));
        final EditText et_verification_code = (EditText) dialog.findViewById(R.id.et_verification_code);
        et_verification_code.setTypeface(GeneralFunctions.GetFont(context, false));

        TextView tv_verification_title = (TextView) dialog.findViewById(R.id.tv_verification_title);
        tv_verification_title.setTypeface(GeneralFunctions.GetFont(context, true));

        TextView tv_sms_msg = (TextView) dialog.findViewById(R.id.tv_sms_msg);
        tv_sms_msg.setTypeface(GeneralFunctions.GetFont(context, false));

        Button btn_verify = (Button) dialog.findViewById(R.id.btn_dialog_verify);
        btn_verify.setTypeface(GeneralFunctions.GetFont(context, true));

        Button btn_cancel = (Button) dialog.findViewById(R.id.btn_dialog_cancel);
        btn_cancel.setTypeface(GeneralFunctions.GetFont(context, true));

        btn_verify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty or whitespace-only code is refused locally and no request is sent.
                if (et_verification_code.getText().toString().trim().isEmpty()) {
                    et_verification_code.setError(getResources().getString(R.string.enter_verification_code));
                    et_verification_code.requestFocus();
                    return;
                }
                //ValidateOTP "LoyCardReg","962"+Mobile,OTP, ValidateOTP
                String funcName = "ValidateOTP";
                String TableName = "LoyCardReg";
                String mobileNo = "962" + et_phone_no.getText().toString().trim();
                String otpCode = et_verification_code.getText().toString().trim();

                // Order is table name, mobile, OTP code, function name; the dialog goes along so
                // execute can dismiss it on success.
                String[] params = {TableName, mobileNo, otpCode, funcName};
                absherDelegate.ValidateOTP(params, dialog);
            }
        });

        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });


        dialog.show();
    }

    /**
     * Checks fields in a fixed order and stops at the first failure, either marking that field's
     * error and focusing it or showing an alert for spinners. Only when every check passes does it
     * start the server chain with the contact lookup.
     */
    public void btn_commit_save_onclick(View view) {
        String firstName = et_first_name.getText().toString();
        String lastName = et_last_name.getText().toString();
        String emailMake = et_email.getText().toString();
        String pass = et_pass.getText().toString();
        String confirmPass = et_confirmPass.getText().toString();
        String mobileNo = "962" + et_phone_no.getText().toString().trim();
        String dob = et_date_of_birth.getText().toString();

        // Names are tested untrimmed, so a name of only spaces passes these checks, and the
        // 20-character limit counts any surrounding spaces.
        if (firstName.isEmpty()) {
            et_first_name.setError(getString(R.string.absher_registartion_activity_error_first_name));
            et_first_name.requestFocus();
            return;
        }
        if (firstName.length() > 20) {
            et_first_name.setError(getString(R.string.absher_registartion_activity_error_lower_than_20));
            et_first_name.requestFocus();
            return;
        }
        if (lastName.isEmpty()) {
            et_last_name.setError(getString(R.string.absher_registartion_activity_error_last_name));
            et_last_name.requestFocus();
            return;
        }
        if (lastName.length() > 20) {
            et_last_name.setError(getString(R.string.absher_registartion_activity_error_lower_than_20));
            et_last_name.requestFocus();
            return;
        }
        // ArrayAdapter ids equal positions, so id 0 is the "Select Gender" or Arabic placeholder
        // entry.
        if (spinner_gender.getSelectedItemId() == 0) {
            showMessageError(getString(R.string.absher_registartion_activity_error_gender));
            return;
        }
        if (emailMake.isEmpty()) {
            et_email.setError(getString(R.string.absher_registartion_activity_error_email));
            et_email.requestFocus();
            return;
        }
        if (!emailMake.matches(emailPattern)) {
            et_email.setError(getString(R.string.absher_registartion_activity_error_email_pattern));
            et_email.requestFocus();
            return;
        }
        if (pass.isEmpty()) {
            et_pass.setError(getString(R.string.absher_registartion_activity_error_password));
            et_pass.requestFocus();
            return;
        }
        // The pattern rule comes from GeneralFunctions.isValidPassword; the empty case was already
        // handled by the previous check.
        if (!pass.isEmpty() && !GeneralFunctions.isValidPassword(pass)) {
            et_pass.setError(getString(R.string.absher_registartion_activity_error_password_pattern));
            et_pass.requestFocus();
            return;
        }
        if (confirmPass.isEmpty()) {
            et_confirmPass.setError(getString(R.string.absher_registartion_activity_error_confirm_password));
            et_confirmPass.requestFocus();
            return;
        }
        if (!pass.equals(confirmPass)) {
            et_confirmPass.setError(getString(R.string.absher_registartion_activity_error_match_password));
            et_confirmPass.requestFocus();
            return;
        }
        if (et_phone_no.getText().toString().trim().isEmpty()) {
            et_phone_no.setError(getString(R.string.absher_registartion_activity_error_phone_no));
            et_phone_no.requestFocus();
            return;
        }

        // The length check applies to the trimmed local number before 962 is prefixed: eight
        // digits are refused, nine or more pass.
        if (et_phone_no.getText().toString().trim().length() < 9) {
            et_phone_no.setError(getString(R.string.mobile_no_length));
            et_phone_no.requestFocus();
            return;
        }
        // Both spinner checks rely on the placeholders at index 0 being reported with id -1 by
        // their adapters.
        if (spinner_city.getSelectedItemId() == -1) {
            showMessageError(getString(R.string.absher_registartion_activity_error_city));
            return;
        }
        if (spinner_address.getSelectedItemId() == -1) {
            showMessageError(getString(R.string.absher_registartion_activity_error_address));
            return;
        }

        String funcName = "GetCustomerContactInfo";

        String[] params = {mobileNo, funcName};
        // No dialog exists yet at this step, so null is passed and execute's dismiss is skipped.
        absherDelegate.GetCustomerContactInfo(params, null);
    }

    public void showMessageError(String error) {
        // An empty message shows no alert at all.
        if (!error.equals("")) {
            GeneralFunctions.ShowAlertDialog(AbsherRegistrationActivity.this,
                    "registration_faild", error);
        }
    }

    @Override
    public void execute(Context context, String method, Dialog dialog) {
        switch (method) {
            case "GetCustomerContactInfo":
                if (dialog != null) {
                    dialog.dismiss();
                }
                showSendSMS(context);
                break;

            case "GenerateNewOTP":
                if (dialog != null) {
                    dialog.dismiss();
                }
                showVerificationCodeSMS(context);
                break;

            case "ValidateOTP":
                if (dialog != null) {
                    dialog.dismiss();
                }

                // Maps the selected position to the English label so the server gets "Male" or
                // "Female" whichever language is shown; position 0 can't arrive here because
                // validation refused it.
                String strGender = "";
                switch (AbsherRegistrationActivity.this.spinner_gender.getSelectedItemPosition()) {
                    case 0:
                        strGender = gender_en[0];
                        break;
                    case 1:
                        strGender = gender_en[1];
                        break;
                    case 2:
                        strGender = gender_en[2];
                        break;
                    default:
                        break;
                }

                // Eleven request values in a fixed order: card number from the starting intent,
                // names, 962-prefixed mobile, email, year-month-day birth date, gender, selected
                // city id, English address name, raw password, and the function name last.
                String[] params = new String[11];
                params[0] = getIntent().getStringExtra("CARD_NO");
                params[1] = et_first_name.getText().toString().trim();
                params[2] = et_last_name.getText().toString().trim();
                params[3] = "962" + et_phone_no.getText().toString().trim();
                params[4] = et_email.getText().toString().trim();
                // An unparseable date field produces an empty string here, which is sent as is.
                params[5] = convertDateFormat(et_date_of_birth.getText().toString().trim());
                params[6] = strGender;
                params[7] = String.valueOf(AbsherRegistrationActivity.this.spinner_city.getSelectedItemId());
                // The selected item is the AbsherAddress object itself, so the English name is
                // taken from it rather than from the spinner text.
                params[8] = ((AbsherAddress) AbsherRegistrationActivity.this.spinner_address.getSelectedItem()).getAddressNameEn().trim();
                params[9] = et_pass.getText().toString();
                // A card number of exactly "DIGITAL" takes the standalone registration call; any
                // other card number registers against that card.
                if (params[0].equals("DIGITAL")) {
                    params[10] = "StandaloneLoyaltyCustomerRegn";
                    absherDelegate.StandaloneLoyaltyCustomerRegn(params, null);
                } else {
                    params[10] = "RegisterLoyaltyCustomer";
                    absherDelegate.RegisterLoyaltyCustomer(params, null);
                }
                break;

            case "RegisterLoyaltyCustomer":
                if (dialog != null) {
                    dialog.dismiss();
                }
                // Only this case ends the screen: the success toast is shown and the activity
                // finishes.
                Toast.makeText(context, getResources().getString(R.string.success_reg), Toast.LENGTH_LONG).show();
                AbsherRegistrationActivity.this.finish();
                break;
        }

    }

    /**
     * Failure callback from the delegate. A refused registration, and any method without a case of
     * its own, gets the generic registration-failed alert.
     */
    @Override
    public void showErrorMSG(String error, String method, Dialog dialog) {
        switch (method) {
            case "GetCustomerContactInfo":
                GeneralFunctions.ShowAlertDialog(AbsherRegistrationActivity.this, "registration_faild", error);
                break;

            case "GenerateNewOTP":
                GeneralFunctions.ShowAlertDialog(AbsherRegistrationActivity.this, "", error);
                break;

            case "ValidateOTP":
                // Only the attempts-exhausted error closes the code dialog; any other ValidateOTP
                // error leaves it open so the user can correct the code and retry.
                if (error.equals("verify_code_attempts") && dialog != null) {
                    dialog.dismiss();
                }
                GeneralFunctions.ShowAlertDialog(AbsherRegistrationActivity.this, "", error);
                break;

            case "RegisterLoyaltyCustomer":
                GeneralFunctions.ShowAlertDialog(AbsherRegistrationActivity.this, "registration_faild", error);
                break;

            default:
                GeneralFunctions.ShowAlertDialog(AbsherRegistrationActivity.this, "registration_faild", error);
                break;
        }

    }
}
