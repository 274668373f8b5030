/*
 * Collects a mobile number and a date of birth and sends them as a password-change request to the
 * same op=7 JSON endpoint that AbsherDelegate uses. The date field starts at today's date in
 * dd-MM-yyyy form and is set through a spinner dialog that writes back into it. Tapping or
 * focusing the field parses its current text to seed that dialog. On submit the date is converted
 * to yyyy-MM-dd and the request runs asynchronously through AQuery. The reply is shown as a toast,
 * and the activity finishes only when ResponseCode is 0.
 */
package com.elrilin.mgc_gas_app.absher;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.elrilin.mgc_gas_app.GeneralFunctions;
import com.elrilin.mgc_gas_app.GsonTransformer;
import com.elrilin.mgc_gas_app.R;
import com.elrilin.mgc_gas_app.SplashActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class AbsherForgetPasswordActivity extends AppCompatActivity {

    private EditText et_mobile_no;
    /**
     * Holds the date as day, month and year joined by hyphens; the picker listeners, the dialog
     * and convertDateFormat all depend on that order.
     */
    private EditText et_date_of_birth;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_absher_forget_password);


        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        et_mobile_no = (EditText) findViewById(R.id.et_fp_mobile_no);
        et_date_of_birth = (EditText) findViewById(R.id.et_fp_date_of_birth);
        setTitle("Forget Password");


        // Prefills today's date so the listeners below find three hyphen-separated numbers to
        // parse even before the user picks anything.
        Calendar cal = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy", Locale.US);
        String date = String.valueOf(sdf.format(cal.getTime()));
        et_date_of_birth.setText(date);

        et_date_of_birth.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                // Opens the picker when the field gains focus as well as on click. The text must
                // split into at least three numeric parts, or Integer.valueOf or the array access
                // throws. The month is lowered by 1 because DatePicker months run from 0 to 11.
                if (hasFocus) {
                    String[] patientDOBArr = et_date_of_birth.getText().toString().split("-");
                    int day = Integer.valueOf(patientDOBArr[0]);
                    int month = Integer.valueOf(patientDOBArr[1]);
                    int year = Integer.valueOf(patientDOBArr[2]);
                    ShowDatePicker(AbsherForgetPasswordActivity.this, day, month - 1, year);
                }

            }
        });
        // Same parsing as the focus listener, so a click on a field that is already focused still
        // opens the picker.
        et_date_of_birth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String[] patientDOBArr = et_date_of_birth.getText().toString().split("-");
                int day = Integer.valueOf(patientDOBArr[0]);
                int month = Integer.valueOf(patientDOBArr[1]);
                int year = Integer.valueOf(patientDOBArr[2]);
                ShowDatePicker(AbsherForgetPasswordActivity.this, day, month - 1, year);
            }
        });


    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            // The action-bar Up arrow behaves like the back button.
            case android.R.id.home:
                onBackPressed();
                return super.onOptionsItemSelected(item);
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Static, but it still needs the activity: context must be an AbsherForgetPasswordActivity, or
     * the cast throws ClassCastException. month is 0-based, as DatePicker expects.
     */
    public static void ShowDatePicker(final Context context, int day, int month, int year) {
        final AbsherForgetPasswordActivity activity = (AbsherForgetPasswordActivity) context;

        final Dialog dialog = new Dialog(context);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_absher_datepicker);
        // Wrap-content size and a transparent window background, so the window adds no background
        // of its own around the dialog layout.
        dialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        final DatePicker datePicker = (DatePicker) dialog.findViewById(R.id.datePicker);

        datePicker.setSpinnersShown(true);

        datePicker.setCalendarViewShown(false);

        // Each spinner change is written to the field at once, so the field already holds the new
        // date even if the dialog is closed without Save. The text is not zero-padded: day 5 with
        // month index 2 writes "5-3-" plus the year, which the parsing above and convertDateFormat
        // still accept.
        datePicker.init(year, month, day, new DatePicker.OnDateChangedListener() {
            public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                activity.et_date_of_birth.setText(String.valueOf(dayOfMonth) + "-" + String.valueOf(monthOfYear + 1) + "-" + String.valueOf(year));
            }
        });

        Button btn_save = (Button) dialog.findViewById(R.id.btn_Save);
        btn_save.setTypeface(GeneralFunctions.GetFont(context, true));
        btn_save.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Writes the picker's final value again, with month + 1 to return to 1-12, then
                // closes the dialog.
                activity.et_date_of_birth.setText(String.valueOf(datePicker.getDayOfMonth()) + "-" + String.valueOf(datePicker.getMonth() + 1) + "-" + String.valueOf(datePicker.getYear()));
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Takes a View so it can serve as a click handler. Checks the phone first, then the date, and
     * stops at the first empty field with an inline error and focus on it. The date is rarely
     * empty because onCreate prefills it.
     */
    public void btn_fp_save_onclick(View view) {
        String mobileNo, dateOfBirth;
        mobileNo = et_mobile_no.getText().toString().trim();
        dateOfBirth = et_date_of_birth.getText().toString().trim();
        if (mobileNo.isEmpty()) {
            et_mobile_no.setError("please enter phone number!");
            et_mobile_no.requestFocus();
            return;
        }
        if (dateOfBirth.isEmpty()) {
            et_date_of_birth.setError("please enter date of birth!");
            et_date_of_birth.requestFocus();
            return;
        }

        // params order is mobile, date in yyyy-MM-dd, then FuncName.
        LoyaltyPasswordChange_GenerateOTP_SendOTPEmailLink(mobileNo, convertDateFormat(dateOfBirth), "LoyaltyPasswordChange_GenerateOTP_SendOTPEmailLink");

    }

    /**
     * Needs at least three params: params[0] and params[1] are pipe-joined into param, and
     * params[2] becomes FuncName. Sets IS_BUSY before the call, and the callback clears it on both
     * HTTP outcomes.
     */
    public void LoyaltyPasswordChange_GenerateOTP_SendOTPEmailLink(final String... params) {
        SplashActivity.IS_BUSY = true;

        final String url = (getResources().getString(R.string.json_url)) + "op=7" + "&param=" + enc(params[0]) + "|" + enc(params[1]) + "&FuncName=" + enc(params[2]);


        /* Defining the AQuery, which receives the context*/
        AQuery aq = new AQuery(this);

        /*
        Setting up Gson and pushing it to AQuery
         */
        aq.transformer(new GsonTransformer());
        aq.ajax(url, AbsherModel.class, new AjaxCallback<AbsherModel>() {
            @Override
            public void callback(String url, AbsherModel absher, AjaxStatus status) {
                if (status.getCode() == 200) {
                    // The busy flag is cleared as soon as a 200 reply arrives, before the body is
                    // checked.
                    SplashActivity.IS_BUSY = false;
                    // A non-zero ResponseCode shows the server message and leaves the screen open;
                    // 0 shows a confirmation and closes the activity.
                    if (absher.getResponseCode() != 0) {
                        Toast.makeText(AbsherForgetPasswordActivity.this, absher.getResponseMessage(), Toast.LENGTH_LONG).show();

                    } else {
                        Toast.makeText(AbsherForgetPasswordActivity.this, "Successfully password change!", Toast.LENGTH_LONG).show();
                        finish();
                    }
                } else {
                    // Uses the application context and centers the toast; the no_cnn string covers
                    // any non-200 status.
                    Toast toast = Toast.makeText(AbsherForgetPasswordActivity.this.getApplicationContext(), AbsherForgetPasswordActivity.this.getApplicationContext().getString(R.string.no_cnn), Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    SplashActivity.IS_BUSY = false;

                }
            }
        });


    }


    /**
     * Same UTF-8 helper as in AbsherDelegate: each value is encoded on its own, so the literal
     * pipe between values stays a separator.
     */
    private static String enc(String value) {
        try {
            return URLEncoder.encode(String.valueOf(value), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Parses a dd-MM-yyyy string and reformats it as yyyy-MM-dd by switching the pattern on the
     * same formatter. Unparseable text logs the stack trace and returns an empty string, which the
     * caller still sends. SimpleDateFormat is lenient by default, so an out-of-range day or month
     * rolls over into the next month or year instead of failing.
     */
    public static String convertDateFormat(String date) {
        String outputString;

        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy", Locale.US);

        try {
            Date inputDate = sdf.parse(date);

            sdf.applyPattern("yyyy-MM-dd");
            outputString = sdf.format(inputDate);
        } catch (ParseException e) {
            e.printStackTrace();
            outputString = "";
        }

        return outputString;
    }
}
