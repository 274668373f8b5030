/*
 * Runs the customer login screen and its dialogs: login, registration by card or digital,
 * forgotten password, and a multi-step change of mobile number. Each server call builds a GET URL
 * from the json_url resource with op=7, pipe-joined URL-encoded params and a FuncName, and AQuery
 * with GsonTransformer maps the reply to a model. A response code of 0 takes the success branch.
 * Login and number change share GetAbsherLoginData, and isLoginForm tells them apart. The later
 * number-change steps go through AbsherDelegate calls and the execute callback, with newMobileStr,
 * oldMobileStr, updateMobilePassword and tempDialog carrying state from step to step.
 */
package com.elrilin.mgc_gas_app.absher;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.google.android.material.textfield.TextInputLayout;
import com.elrilin.mgc_gas_app.AppSharedPreferences;
import com.elrilin.mgc_gas_app.GeneralFunctions;
import com.elrilin.mgc_gas_app.GsonTransformer;
import com.elrilin.mgc_gas_app.R;
import com.elrilin.mgc_gas_app.SplashActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Acts as its own IAbsherBusinessService through execute and showErrorMSG, and passes itself to
 * AbsherDelegate in onCreate.
 */
public class AbsherMainActivity extends AppCompatActivity implements IAbsherBusinessService {

    /**
     * et_date_of_birth is assigned only when the forgot-password dialog is built, and
     * ShowDatePicker writes into it through the activity instance.
     */
    private EditText et_phone_no, et_password, et_date_of_birth;
    private AppSharedPreferences appSharedPreferences;
    private TextView tv_change_phone_no, tv_forgetPass, tv_lbl_change_phone_no;
    private Button btn_register;
    /**
     * Both code arrays are loaded from resources in onCreate.
     */
    private String[] iso_code_arr ;
    private String[] country_code_arr ;
    /**
     * Holds the LANG preference as text, replaced by the device language when the stored value is
     * "0".
     */
    private String Lang ="";
    /**
     * The three strings below are filled by the number-change dialogs before any request is sent,
     * because the SMS, OTP and update steps read them later instead of the dialog fields.
     */
    private String newMobileStr ="";
    private String oldMobileStr ="";
    private String updateMobilePassword = "";
    /**
     * Static, so every instance of this activity shares it. It holds the card number that
     * ValidateCardNoForRegn's success path puts into the registration Intent.
     */
    private static String CARD_NO = "";
    /**
     * Chooses the branch in GetAbsherLoginData's callback: true after the main login button, false
     * when the call comes from the number-change dialog.
     */
    private boolean isLoginForm = false;
    private Typeface tf;
    private AbsherDelegate absherDelegate;
    /**
     * Holds the dialog passed with the GetCustomerContactInfo action, so the UpdateMobileNo action
     * can dismiss it at the end of the chain.
     */
    private Dialog tempDialog;
    /**
     * Reset to "" each time a registration dialog opens.
     */
    String strDone = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate and setContentView, so whatever it applies is in place before
        // the layout is inflated.
        GeneralFunctions.SetAppLang(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_absher);
        // The activity goes in as both arguments; the second is the service whose execute and
        // showErrorMSG handle the delegate's actions.
        absherDelegate = new AbsherDelegate(this, this);

        GeneralFunctions.SetActivityTitle(this, getString(R.string.app_name));
        Lang = String.valueOf(new AppSharedPreferences(this).GetPref("LANG"));

        // "0" is the value that triggers the fallback to Locale.getDefault().
        if (Lang.equals("0"))
            Lang = Locale.getDefault().getLanguage();
        tf = GeneralFunctions.GetFont(this, false);

        // With the home button enabled, the up arrow reaches onOptionsItemSelected as
        // android.R.id.home.
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((TextView) findViewById(R.id.tv_customers_login_lbl)).setTypeface(tf);
        ((TextView) findViewById(R.id.tv_register_label)).setTypeface(tf);
        ((TextView) findViewById(R.id.tv_ac_ab_country_code)).setTypeface(tf);
        et_phone_no = (EditText) findViewById(R.id.et_phone_no);
        et_phone_no.setTypeface(tf);

        et_password = (EditText) findViewById(R.id.et_password);
        et_password.setTypeface(tf);

        btn_register = (Button) findViewById(R.id.btn_main_register);
        btn_register.setTypeface(tf);

        tv_change_phone_no = (TextView) findViewById(R.id.tv_change_phone_no);
        tv_change_phone_no.setTypeface(tf);

        tv_forgetPass = (TextView) findViewById(R.id.tv_forgetPass);
        tv_forgetPass.setTypeface(tf);

        Button btn_login = (Button) findViewById(R.id.btn_login);
        btn_login.setTypeface(tf);

        iso_code_arr = getResources().getStringArray(R.array.iso_code);
        country_code_arr = getResources().getStringArray(R.array.country_code);

        // A second AppSharedPreferences instance, kept in a field for the login callback; the one
        // built above was used only to read LANG.
        appSharedPreferences = new AppSharedPreferences(this);
    }

    /**
     * Checks the phone field first, then the password, stopping at the first empty one so only
     * that field shows an error and takes focus.
     */
    public void btn_login_onClick(View view) throws ClassNotFoundException {
        String response_msg = "";

        String phone_no = et_phone_no.getText().toString();
        String enter_pass = et_password.getText().toString();

        if (phone_no.isEmpty()) {
            response_msg = getString(R.string.absher_msg_empty_phone_number);
            et_phone_no.setError(response_msg);
            et_phone_no.requestFocus();
            return;
        } else if (enter_pass.isEmpty()) {
            response_msg = getString(R.string.absher_msg_empty_password);
            et_password.setError(response_msg);
            et_password.requestFocus();
            return;
        } else {
            // The phone is trimmed and prefixed with 962, while the password is sent untrimmed.
            // Only three elements are passed, so the callback's else branch, which reads param[3]
            // and param[4], must not run for this call; isLoginForm = true keeps it on the login
            // branch.
            String Params[] = new String[]{"962"+et_phone_no.getText().toString().trim(),et_password.getText().toString(), "CustomerLogin" };
            isLoginForm = true;
            GetAbsherLoginData(Params, null);


        }

    }

    /**
     * Sends three pipe-joined params plus param[3] as FuncName, so callers must pass at least four
     * values. For example, old "962700000000", new "962711111111", a password and "UpdateMobileNo"
     * give param=old|new|password.
     */
    public void UpdateMobileNo(String... param) {
        SplashActivity.IS_BUSY = true;

        // Each value is URL-encoded on its own while the "|" separators stay literal, so a "|"
        // inside a value arrives as %7C and does not split the server's list.
        String url = getResources().getString(R.string.json_url) + "op=" + 7 + "&param="+encodeParam(param[0])+"|"+encodeParam(param[1])+"|"+encodeParam(param[2])+"&FuncName="+encodeParam(param[3]);
        AQuery aq = new AQuery(this);
        aq.transformer(new GsonTransformer());

        aq.ajax(url, AbsherModel.class, new AjaxCallback<AbsherModel>() {
            @Override
            public void callback(String url, AbsherModel object, AjaxStatus status) {
                // A reply counts only when the HTTP status is 200. Any other status, including a
                // failed connection, shows the no_cnn message and clears IS_BUSY.
                if (status.getCode() == 200) {
                    if(object.getResponseCode() != 0){
                        GeneralFunctions.ShowAlertDialog(AbsherMainActivity.this, "absher_change_mobile_number", object.getResponseMessage());
                    }
                    else{
                        GeneralFunctions.ShowAlertDialog(AbsherMainActivity.this, "absher_change_mobile_number", "absher_change_mobile_number_success_msg");

                    }


                } else {
                    GeneralFunctions.ShowAlertDialog(AbsherMainActivity.this, "absher_change_mobile_number", "no_cnn");
                    SplashActivity.IS_BUSY = false;
                }
            }
        });

    }
    /**
     * Builds the number-change dialog. Save validates the fields and then verifies the old number
     * and password through GetAbsherLoginData before the contact-info, SMS and OTP steps.
     */
    public synchronized void ShowUpdateMobileNoDialog(final Context context) {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_absher_update_mobile_no);
        // Full width and wrap height, with a transparent window background so only the layout's
        // own shape is drawn; the other dialogs here use the same setup.
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        ((TextView) dialog.findViewById(R.id.tv_update_mobile_no_title)).setTypeface(GeneralFunctions.GetFont(context, true));

        //Old Mobile No
        TextInputLayout tilMobile = (TextInputLayout) dialog.findViewById(R.id.til_old_phone_no);
        tilMobile.setTypeface(GeneralFunctions.GetFont(context, false));

        final EditText et_old_phone_no = (EditText) dialog.findViewById(R.id.et_old_phone_no);
        et_old_phone_no.setTypeface(GeneralFunctions.GetFont(context, false));

        //New Mobile No
        TextInputLayout til_new_phone_no = (TextInputLayout) dialog.findViewById(R.id.til_new_phone_no);
        til_new_phone_no.setTypeface(GeneralFunctions.GetFont(context, false));

        final  EditText et_new_phone_no = (EditText) dialog.findViewById(R.id.et_new_phone_no);
        et_new_phone_no.setTypeface(GeneralFunctions.GetFont(context, false));


        //Password
        TextInputLayout tilPassword = (TextInputLayout) dialog.findViewById(R.id.til_password);
        tilPassword.setTypeface(GeneralFunctions.GetFont(context, false));

        final EditText et_password = (EditText) dialog.findViewById(R.id.et_password);
        et_password.setTypeface(GeneralFunctions.GetFont(context, false));


        Button btnDotn = (Button) dialog.findViewById(R.id.btn_dialog_save);
        btnDotn.setTypeface(GeneralFunctions.GetFont(context, true));


        btnDotn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                 // Checks run in order: old number empty, old number shorter than 9 characters,
                 // new number empty, new number shorter than 9, password empty. The first failure
                 // marks its field and stops; for example, an 8-digit old number stops at the
                 // second check even if the other fields are blank.
                 if (et_old_phone_no.getText().toString().isEmpty()) {
                    et_old_phone_no.setError(getResources().getString(R.string.empty_old_mobile_no));
                    et_old_phone_no.requestFocus();
                } else if (et_old_phone_no.getText().toString().length() < 9) {
                    et_old_phone_no.setError(getResources().getString(R.string.mobile_no_length));
                    et_old_phone_no.requestFocus();
                } else if (et_new_phone_no.getText().toString().isEmpty()) {
                    et_new_phone_no.setError(getResources().getString(R.string.empty_new_mobile_no));
                    et_new_phone_no.requestFocus();
                } else if (et_new_phone_no.getText().toString().length() < 9) {
                    et_new_phone_no.setError(getResources().getString(R.string.mobile_no_length));
                    et_new_phone_no.requestFocus();
                }else if (et_password.getText().toString().isEmpty()) {
                    et_password.setError(getResources().getString(R.string.absher_msg_empty_password));
                    et_password.requestFocus();
                } else {
                     // Stored in fields before the request, since showSendSMS,
                     // showVerificationCodeSMS and execute read them after this dialog's listener
                     // has returned.
                     newMobileStr = "962"+et_new_phone_no.getText().toString().trim();
                     oldMobileStr = "962"+et_old_phone_no.getText().toString().trim();
                     updateMobilePassword = et_password.getText().toString().trim();

                     // Five elements: the first three make the CustomerLogin request, and the last
                     // two are forwarded by GetAbsherLoginData to GetCustomerContactInfo after the
                     // login succeeds.
                     String Params[] = new String[]{"962" + et_old_phone_no.getText().toString().trim(),et_password.getText().toString().trim(), "CustomerLogin" ,
"962" + et_new_phone_no.getText().toString().trim(),"GetCustomerContactInfo"};

                    // False sends the successful-login callback down the contact-info branch
                    // instead of storing a session and leaving the activity.
                    isLoginForm = false;
                    // The dialog is passed on so it can later become tempDialog and stay open
                    // until the number has changed.
                    GetAbsherLoginData(Params, dialog);

                }
            }
        });


        dialog.show();
    }

    /**
     * Builds the forgotten-password dialog: a mobile number and a date of birth picked with
     * ShowDatePicker, sent to LoyaltyPasswordChange_GenerateOTP_SendOTPEmailLink.
     */
    public synchronized void ShowForgetPasswordDialog(final Context context) {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_absher_forget_password);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        ((TextView) dialog.findViewById(R.id.tv_forget_pass_title)).setTypeface(GeneralFunctions.GetFont(context, true));

        //Mobile No
        final TextInputLayout tilMobile = (TextInputLayout) dialog.findViewById(R.id.dg_til_mobile_no);
        tilMobile.setTypeface(GeneralFunctions.GetFont(context, false));

        //Date Of Birth
        TextInputLayout tildate_of_birth = (TextInputLayout) dialog.findViewById(R.id.dg_til_date_of_birth);
        tildate_of_birth.setTypeface(GeneralFunctions.GetFont(context, false));
        // Assigned to the activity field, not a local, because the static ShowDatePicker writes
        // the picked date through the activity. Opening the dialog again replaces the reference
        // with the new field.
        et_date_of_birth = (EditText) dialog.findViewById(R.id.dg_et_date_of_birth);

        final EditText et_mobile_no = (EditText) dialog.findViewById(R.id.dg_et_mobile_no);
        et_mobile_no.setTypeface(GeneralFunctions.GetFont(context, false));

        Button btnDotn = (Button) dialog.findViewById(R.id.dg_btn_save);
        btnDotn.setTypeface(GeneralFunctions.GetFont(context, false));


        //Date picker
        et_date_of_birth.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (b) {
                    // Date text is "day-month-year"
                    int day = -1, month = -1, year = -1;
                    // An empty field leaves day, month and year at -1, so the picker gets month
                    // -2. Text such as "5-3-1990" splits into 5, 3 and 1990, and the month goes in
                    // as 2 because DatePicker months start at 0.
                    if (et_date_of_birth.getText().toString().length() > 0) {
                        String[] split_date_of_birth = et_date_of_birth.getText().toString().split("-");
                        day = Integer.valueOf(split_date_of_birth[0]);
                        month = Integer.valueOf(split_date_of_birth[1]);
                        year = Integer.valueOf(split_date_of_birth[2]);
                    }

                    ShowDatePicker(AbsherMainActivity.this, day, month - 1, year);
                }
            }
        });
        et_date_of_birth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int day = -1, month = -1, year = -1;
                if (et_date_of_birth.getText().toString().length() > 0) {
                    String[] split_date_of_birth = et_date_of_birth.getText().toString().split("-");
                    day = Integer.valueOf(split_date_of_birth[0]);
                    month = Integer.valueOf(split_date_of_birth[1]);
                    year = Integer.valueOf(split_date_of_birth[2]);
                }

                ShowDatePicker(AbsherMainActivity.this, day, month - 1, year);

            }
        });
        // Checks the mobile number, then the date of birth; the first empty field gets the error
        // and focus.
        btnDotn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (et_mobile_no.getText().toString().isEmpty()) {
                    et_mobile_no.setError(getResources().getString(R.string.empty_mobile_no));
                    et_mobile_no.requestFocus();
                } else if (et_date_of_birth.getText().toString().isEmpty()) {
                    et_date_of_birth.setError(getResources().getString(R.string.empty_dob));
                    et_date_of_birth.requestFocus();
                } else {

                    // Converts the picker's day-month-year text to year-month-day; for example
                    // "5-3-1990" becomes "1990-03-05". Unparseable text becomes "".
                    String dateOfBirth = convertDateFormat(et_date_of_birth.getText().toString().trim()) ;

                    String Params[] = new String[]{"962" + et_mobile_no.getText().toString().trim(),dateOfBirth,
                            "LoyaltyPasswordChange_GenerateOTP_SendOTPEmailLink"};

                    // The dialog is passed so the success callback can dismiss it, while failures
                    // leave it open for another try.
                    LoyaltyPasswordChange_GenerateOTP_SendOTPEmailLink(dialog, Params);

                }
            }
        });


        dialog.show();
    }

    /**
     * Sends two pipe-joined params with param[2] as FuncName.
     */
    public void LoyaltyPasswordChange_GenerateOTP_SendOTPEmailLink(Dialog dialog, String... param) {
        SplashActivity.IS_BUSY = true;

        String url = getResources().getString(R.string.json_url) + "op=" + 7 + "&param="+encodeParam(param[0])+"|"+encodeParam(param[1])+"&FuncName="+encodeParam(param[2]);
        AQuery aq = new AQuery(this);
        aq.transformer(new GsonTransformer());

        aq.ajax(url, AbsherModel.class, new AjaxCallback<AbsherModel>() {
            @Override
            public void callback(String url, AbsherModel object, AjaxStatus status) {
                if (status.getCode() == 200) {
                    // Unlike the login and update calls, IS_BUSY is cleared on every 200 reply
                    // here, whatever the response code.
                    SplashActivity.IS_BUSY = false;
                    if(object.getResponseCode() != 0){
                        int responseCode = object.getResponseCode();

                        // Code 40 gets its own forget_password_incorrect message; any other
                        // non-zero code shows the server's message text.
                        if (responseCode==40)
                            GeneralFunctions.ShowAlertDialog(AbsherMainActivity.this, "password_forget_alert_title", "forget_password_incorrect");
                        else
                            GeneralFunctions.ShowAlertDialog(AbsherMainActivity.this, "password_forget_alert_title", object.getResponseMessage());

                    }
                    else{
                        GeneralFunctions.ShowAlertDialog(AbsherMainActivity.this, "password_forget_alert_title", "password_forget_alert_content");
                        // Only success closes the forgot-password dialog.
                        dialog.dismiss();
                    }


                } else {
                    GeneralFunctions.ShowAlertDialog(AbsherMainActivity.this, "password_forget_alert_title", "no_cnn");
                    SplashActivity.IS_BUSY = false;
                }
            }
        });

    }

    /**
     * Shared by login and the number-change check. It sends param[0] and param[1] pipe-joined with
     * param[2] as FuncName, and isLoginForm decides what a success does.
     */
    public void GetAbsherLoginData(String[] param, Dialog dialog) {
        SplashActivity.IS_BUSY = true;

        String url = getResources().getString(R.string.json_url) + "op=" + 7 + "&param="+encodeParam(param[0])+"|"+encodeParam(param[1])+"&FuncName="+encodeParam(param[2]);
        AQuery aq = new AQuery(this);
        aq.transformer(new GsonTransformer());

        aq.ajax(url, AbsherCustomerLoginResult.class, new AjaxCallback<AbsherCustomerLoginResult>() {
            @Override
            public void callback(String url, AbsherCustomerLoginResult object, AjaxStatus status) {
                if (status.getCode() == 200) {
                    // Any non-zero code shows the same login error, whichever form started the
                    // call.
                    if(object.getResponseCode() != 0){
                        GeneralFunctions.ShowAlertDialog(AbsherMainActivity.this, "absher_login", "Absher_Login_Msg_Error");
                    }
                    else{
                        if (isLoginForm) {

                            // Records the session as LOGED_IN "1" and PHONE_NO with the 962
                            // prefix. The phone is read from the field again at callback time, so
                            // an edit during the request would change what is stored.
                            appSharedPreferences.SetPref("LOGED_IN", "1");
                            appSharedPreferences.SetPref("PHONE_NO", "962" + et_phone_no.getText().toString().trim());

                            et_phone_no.setText("");
                            et_password.setText("");
                            Intent in_login = new Intent(AbsherMainActivity.this, AbsherCustomerActivity.class);
                            startActivity(in_login);
                            // Finishing removes this screen from the back stack, so back from the
                            // customer screen does not return to the login form.
                            finish();
                            isLoginForm = false;

                        }
                        else {
                            // Only the five-element array from ShowUpdateMobileNoDialog reaches
                            // here: element 3 is the 962-prefixed new number and element 4 the
                            // action name "GetCustomerContactInfo".
                            String[] contactInfoParams = new String[]{param[3],param[4]};
                             absherDelegate.GetCustomerContactInfo(contactInfoParams, dialog);
                        }
                    }


                } else {
                    GeneralFunctions.ShowAlertDialog(AbsherMainActivity.this, "absher_login", "no_cnn");
                    SplashActivity.IS_BUSY = false;
                }
            }
        });

    }

    /**
     * Registration first asks which method to use; the chooser opens either the registration
     * activity directly or the card-number dialog.
     */
    public void btn_main_register_click (View view) {
        chooseRegisterMethodDialog(this);
    }
    public void btn_main_choose_reg_digital_click (View view) {
    }
    public void btn_main_choose_reg_card_click (View view) {
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Back is handled first, and super still runs so the framework sees the event as
                // passed on.
                onBackPressed();
                return super.onOptionsItemSelected(item);

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Two-way chooser: digital registration starts AbsherRegistrationActivity at once with
     * "DIGITAL" as the CARD_NO extra, and card registration first asks for a card number to
     * validate.
     */
    public synchronized void chooseRegisterMethodDialog(final Context context) {
        strDone = "";
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_absher_choose_registration);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        ((TextView) dialog.findViewById(R.id.tv_choose_reg_title)).setTypeface(GeneralFunctions.GetFont(context, true));

        final TextView tvErrorMsg = (TextView) dialog.findViewById(R.id.tv_choose_reg_dialog_error_msg);
        final Button btnRegisterDigital = (Button) dialog.findViewById(R.id.btn_choose_reg_digital);
        final Button btnRegisterCard = (Button) dialog.findViewById(R.id.btn_choose_reg_card);
        btnRegisterDigital.setTypeface(GeneralFunctions.GetFont(context, true));
        btnRegisterCard.setTypeface(GeneralFunctions.GetFont(context, true));

        btnRegisterDigital.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent in_registration = new Intent(AbsherMainActivity.this, AbsherRegistrationActivity.class);
                // "DIGITAL" travels in the same CARD_NO extra that otherwise holds a card number.
                in_registration.putExtra("CARD_NO", "DIGITAL");
                startActivity(in_registration);
                if (dialog != null)
                    dialog.dismiss();
            }
        });

        btnRegisterCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog != null) {
                    // The chooser closes before the card dialog opens, so only one registration
                    // dialog shows at a time.
                    dialog.dismiss();
                    ShowFirstRegister(context);
                }

            }
        });

        dialog.show();
    }

    /**
     * Card-number dialog: a non-empty number is stored in CARD_NO and sent to
     * ValidateCardNoForRegn, which starts registration on success.
     */
    public synchronized void ShowFirstRegister(final Context context) {
        strDone = "";
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_absher_registration);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        final EditText et_dialog_card_no = (EditText) dialog.findViewById(R.id.et_dialog_card_no);
        et_dialog_card_no.setTypeface(tf);
        et_dialog_card_no.requestFocus();
        // The field is still empty at this point, so opening the dialog resets the shared CARD_NO
        // to "".
        CARD_NO = et_dialog_card_no.getText().toString().trim();

        ((TextView) dialog.findViewById(R.id.tv_register_title)).setTypeface(GeneralFunctions.GetFont(context, true));

        final TextInputLayout tilCardNo = (TextInputLayout) dialog.findViewById(R.id.til_dialog_card_no);
        tilCardNo.setTypeface(GeneralFunctions.GetFont(context, false));

        final TextView tvErrorMsg = (TextView) dialog.findViewById(R.id.tv_dialog_error_msg);

        final Button btnRegister = (Button) dialog.findViewById(R.id.btn_dialog_register);
        btnRegister.setTypeface(GeneralFunctions.GetFont(context, true));

        btnRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Whitespace-only input counts as empty.
                if (et_dialog_card_no.getText().toString().trim().isEmpty()) {
                    et_dialog_card_no.setError(getString(R.string.absher_msg_card_no));
                    et_dialog_card_no.requestFocus();
                } else {
                    // CARD_NO must be set before the request, because the success callback reads
                    // the static field rather than the request arguments.
                    CARD_NO = et_dialog_card_no.getText().toString().trim();
                    ValidateCardNoForRegn(dialog, et_dialog_card_no.getText().toString(), "ValidateCardNoForRegn") ;
                }
            }
        });

        dialog.show();
    }

    /**
     * Sends one param with param[1] as FuncName; the card number is the only value checked.
     */
    public void ValidateCardNoForRegn(Dialog dialog , String... param) {
        SplashActivity.IS_BUSY = true;

        String url = getResources().getString(R.string.json_url) + "op=" + 7 + "&param="+encodeParam(param[0])+"&FuncName="+encodeParam(param[1]);
        AQuery aq = new AQuery(this);
        aq.transformer(new GsonTransformer());

        aq.ajax(url, AbsherModel.class, new AjaxCallback<AbsherModel>() {
            @Override
            public void callback(String url, AbsherModel object, AjaxStatus status) {
                if (status.getCode() == 200) {
                    if(object.getResponseCode() != 0){
                        int responseCode = object.getResponseCode();
                        // Codes 50, 60 and 70 each get a fixed message with an empty title; other
                        // non-zero codes show the server's message.
                        switch(responseCode) {
                            case 50:
                                GeneralFunctions.ShowAlertDialog(AbsherMainActivity.this, "", "incorrect_card_no");
                                break;
                            case 60:
                                GeneralFunctions.ShowAlertDialog(AbsherMainActivity.this, "", "card_used");
                                break;
                            case 70:
                                GeneralFunctions.ShowAlertDialog(AbsherMainActivity.this, "", "card_cancelled");
                                break;
                            default:
                                GeneralFunctions.ShowAlertDialog(AbsherMainActivity.this, "", object.getResponseMessage());
                        }
                    }
                    else{
                        // On success the card number goes to the registration activity and the
                        // card dialog closes; on failure the dialog stays open for correction.
                        Intent in_registration = new Intent(AbsherMainActivity.this, AbsherRegistrationActivity.class);
                        in_registration.putExtra("CARD_NO", CARD_NO);
                        startActivity(in_registration);
                        if (dialog != null)
                            dialog.dismiss();
                    }


                } else {
                    GeneralFunctions.ShowAlertDialog(AbsherMainActivity.this, "validation_card", "no_cnn");
                    SplashActivity.IS_BUSY = false;
                }
            }
        });

    }

    /**
     * Both login fields are cleared before the number-change dialog opens.
     */
    public void tv_change_phone_no_onClick(View view) {
        et_phone_no.setText("");
        et_password.setText("");
        ShowUpdateMobileNoDialog(this);
    }

    public void tv_forgetPass_onClick(View view) {
        ShowForgetPasswordDialog(this);
    }

    /**
     * URLEncoder turns spaces into "+" and reserved characters such as "|" or "&" into %XX, so a
     * value cannot break the query string. The fallback returns the raw value only if UTF-8 were
     * unsupported, which Java requires every platform to support.
     */
    private static String encodeParam(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }

    /**
     * Reuses one SimpleDateFormat: it parses with dd-MM-yyyy, then applyPattern switches the same
     * object to yyyy-MM-dd for output. A ParseException is printed and "" returned. With Locale.US
     * the digits stay ASCII whatever the device language is.
     */
    public static String convertDateFormat(String date){

        String inputPattern = "dd-MM-yyyy";
        String outputPattern = "yyyy-MM-dd";
        SimpleDateFormat inputFormat = new SimpleDateFormat(inputPattern, Locale.US);

        String str = "";

        try {
            Date d = inputFormat.parse(date);
            inputFormat.applyPattern(outputPattern);
            str = inputFormat.format(d);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return str;
    }

    /**
     * The context must be an AbsherMainActivity, since the cast reaches its et_date_of_birth;
     * calling it before ShowForgetPasswordDialog has set that field leaves nothing to write into.
     * The month argument is 0-based, as DatePicker expects.
     */
    public static void ShowDatePicker(final Context context, int day, int month, int year) {
        final DatePicker datePicker;
        final AbsherMainActivity activity = ((AbsherMainActivity) context);

        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_absher_datepicker);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        datePicker = (DatePicker) dialog.findViewById(R.id.datePicker);
        // Spinners only, with the calendar view hidden.
        datePicker.setSpinnersShown(true);
        datePicker.setCalendarViewShown(false);

        // The listener rewrites the date text on every spinner change, so the field follows the
        // picker even if the dialog is closed without Done.
        datePicker.init(year, month, day, new DatePicker.OnDateChangedListener() {
            @Override
            public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

                if (dayOfMonth > -1) {
                    // Written as day-month-year with the month converted back to 1-based and no
                    // zero padding, e.g. 5 March 1990 becomes "5-3-1990", the form the focus and
                    // click handlers split and convertDateFormat parses.
                    activity.et_date_of_birth.setText(dayOfMonth + "-" + (monthOfYear+1) + "-" + year);
                }
            }
        });

        Button btnDone = (Button) dialog.findViewById(R.id.btn_Save);
        btnDone.setTypeface(GeneralFunctions.GetFont(context, true));
        btnDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Done writes the picker's current date the same way, which also covers the case
                // where no spinner was moved, and then closes the dialog.
                activity.et_date_of_birth.setText(String.valueOf(datePicker.getDayOfMonth()) + "-" + String.valueOf(datePicker.getMonth() + 1) + "-" + String.valueOf(datePicker.getYear()));
                dialog.dismiss();
            }
        });


        dialog.show();

    }

    /**
     * A variant of the number-change dialog that checks only that the three fields are non-empty,
     * with no length or login check, and goes straight to GetCustomerContactInfo with the new
     * number.
     */
    public synchronized void ShowChangeMobileNo(final Context context) {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_absher_update_mobile_no);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        final EditText et_old_phone_no = (EditText) dialog.findViewById(R.id.et_old_phone_no);
        et_old_phone_no.setTypeface(tf);

        final  EditText et_new_phone_no = (EditText) dialog.findViewById(R.id.et_new_phone_no);
        et_new_phone_no.setTypeface(tf);

        final EditText et_password = (EditText) dialog.findViewById(R.id.et_password);

        final Button btnDotn = (Button) dialog.findViewById(R.id.btn_dialog_save);
        btnDotn.setTypeface(GeneralFunctions.GetFont(context, true));
        btnDotn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (et_old_phone_no.getText().toString().trim().isEmpty()) {
                    et_old_phone_no.setError(getString(R.string.absher_msg_card_no));
                    et_old_phone_no.requestFocus();
                } else if(et_new_phone_no.getText().toString().trim().isEmpty())
                {
                    et_new_phone_no.setError(getString(R.string.absher_msg_card_no));
                    et_new_phone_no.requestFocus();
                }
                else if(et_password.getText().toString().trim().isEmpty())
                {
                    et_password.setError(getString(R.string.absher_msg_card_no));
                    et_password.requestFocus();
                }
                else {
                    // Stored for the same later steps as in ShowUpdateMobileNoDialog.
                    newMobileStr = "962" +et_new_phone_no.getText().toString().trim();
                    oldMobileStr = "962" + et_old_phone_no.getText().toString().trim();
                    updateMobilePassword = et_password.getText().toString().trim();


                     absherDelegate.GetCustomerContactInfo(new String[]
                            {newMobileStr, "GetCustomerContactInfo"}, dialog);
                }
            }
        });


        dialog.show();

    }

    /**
     * Moves the number-change chain forward according to the action name, which matches the last
     * element of the array passed to the delegate call that started it. Contact info opens the
     * send-SMS dialog, OTP generation opens the code-entry dialog, OTP validation sends the
     * update, and a finished update closes the remembered dialog and reports success.
     */
    @Override
    public void execute(Context context, String action, Dialog dialog) {
        switch (action) {
            case "GetCustomerContactInfo":
                // The dialog received here is kept so the UpdateMobileNo case can close it after
                // the SMS and code dialogs have come and gone.
                tempDialog = dialog ;
                showSendSMS(context);
                break;
            case "GenerateNewOTP":
                // Closes the send-SMS dialog before the code-entry dialog opens.
                if ( dialog != null) dialog.dismiss();
                showVerificationCodeSMS(context);
                break;
            case "ValidateOTP":
                if ( dialog != null) dialog.dismiss();
                // Uses the stored old number, new number and password rather than anything from
                // the closed dialogs; the null dialog means this step has none to close.
                absherDelegate.UpdateMobileNo(new String[]{oldMobileStr, newMobileStr,updateMobilePassword,  "UpdateMobileNo"},null);
                break;
            case "UpdateMobileNo":
                if ( tempDialog != null) tempDialog.dismiss();
                GeneralFunctions.ShowAlertDialog(AbsherMainActivity.this, "absher_change_mobile_number", "absher_change_mobile_number_success_msg");
                break;
            default:
                break;
        }

    }

    /**
     * Shows the failure message for each action. Only ValidateOTP closes a dialog, and
     * UpdateMobileNo shows nothing.
     */
    @Override
    public void showErrorMSG(String msg, String action, Dialog dialog) {
        switch (action) {
            case "GetCustomerContactInfo":
                GeneralFunctions.ShowAlertDialog(AbsherMainActivity.this, "", msg);
                break;
            case "GenerateNewOTP":
                GeneralFunctions.ShowAlertDialog(AbsherMainActivity.this, "", msg);
                break;

            case "ValidateOTP":
                // After a failed code the dialog stays open for a retry; only the
                // verify_code_attempts message closes it.
                if(msg.equals("verify_code_attempts") && dialog != null) dialog.dismiss();
                GeneralFunctions.ShowAlertDialog(AbsherMainActivity.this, "", msg);
                break;

            case "UpdateMobileNo":
                break;
            default:
                GeneralFunctions.ShowAlertDialog(AbsherMainActivity.this, "", msg);
        }
    }


    /**
     * Asks the user to confirm the SMS. Send requests a new OTP for newMobileStr and passes this
     * dialog along so the GenerateNewOTP action can close it.
     */
    public synchronized void showSendSMS(final Context context) {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_absher_send_sms);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));


        ((TextView) dialog.findViewById(R.id.tv_title)).setTypeface(GeneralFunctions.GetFont(context, true));
         ((TextView) dialog.findViewById(R.id.tv_sms_msg)).setTypeface(GeneralFunctions.GetFont(context, false));

        final Button btnDotn = (Button) dialog.findViewById(R.id.btn_dialog_send);
        btnDotn.setTypeface(GeneralFunctions.GetFont(context, true));
        btnDotn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Four elements: "LoyCardReg", the stored new number, "1", and the action name
                // "GenerateNewOTP" as the last element.
                absherDelegate.GenerateNewOTP(new String[]
                        {"LoyCardReg", newMobileStr ,"1",  "GenerateNewOTP"}, dialog);

            }
        });


        dialog.show();

    }
    /**
     * Code-entry dialog. The entered code, together with newMobileStr, goes to ValidateOTP, and
     * this dialog goes along so the ValidateOTP action can close it.
     */
    public synchronized void showVerificationCodeSMS(final Context context) {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_absher_verification_code);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));


        // Not cancelable, so back and outside taps do not close it; only Cancel, a successful
        // validation or the attempts-limit error do.
        dialog.setCancelable(false);

        //Verification code
        TextInputLayout tilVerificationCode = (TextInputLayout) dialog.findViewById(R.id.til_verification_code);
        tilVerificationCode.setTypeface(GeneralFunctions.GetFont(context, false));

        final EditText et_verification_code = (EditText) dialog.findViewById(R.id.et_verification_code);
        et_verification_code.setTypeface(GeneralFunctions.GetFont(context, false));

         ((TextView) dialog.findViewById(R.id.tv_verification_title)).setTypeface(GeneralFunctions.GetFont(context, true));
        ((TextView) dialog.findViewById(R.id.tv_sms_msg)).setTypeface(GeneralFunctions.GetFont(context, false));

        final Button btn_dialog_verify = (Button) dialog.findViewById(R.id.btn_dialog_verify);
        btn_dialog_verify.setTypeface(GeneralFunctions.GetFont(context, true));

        Button btn_dialog_cancel = (Button) dialog.findViewById(R.id.btn_dialog_cancel);
        btn_dialog_cancel.setTypeface(GeneralFunctions.GetFont(context, true));

        btn_dialog_verify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Whitespace-only codes count as empty and are not sent.
                if (et_verification_code.getText().toString().trim().isEmpty()) {
                    et_verification_code.setError(getResources().getString(R.string.enter_verification_code));
                    et_verification_code.requestFocus();
                }
                else {
                    // The code is trimmed, and the array ends with "ValidateOTP", the action name
                    // execute and showErrorMSG handle.
                    absherDelegate.ValidateOTP(new String[]
                            {"LoyCardReg", newMobileStr,et_verification_code.getText().toString().trim() ,"ValidateOTP"}, dialog);
                }

            }
        });
        btn_dialog_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
             // Cancel closes only this dialog; tempDialog, the number-change dialog, stays open.
             dialog.dismiss();
            }
        });


        dialog.show();

    }
}
