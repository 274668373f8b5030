/*
 * Runs the screen for changing the account's mobile number as a chain of requests through
 * AbsherDelegate. Saving the form checks the three fields and starts a contact lookup. Each
 * request's parameter array ends with an operation name, and execute switches on that name to
 * start the next step: the lookup opens the send-SMS dialog, sending opens the verification-code
 * dialog, a verified code submits the number change, and that success closes the activity. All
 * steps read the form's EditText fields at the moment they run.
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
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.textfield.TextInputLayout;
import com.elrilin.mgc_gas_app.GeneralFunctions;
import com.elrilin.mgc_gas_app.R;

/**
 * The activity is its own callback for the delegate, which reports back through execute and
 * showErrorMSG.
 */
public class AbsherUpdateMobileActivity extends AppCompatActivity implements IAbsherBusinessService {

    private EditText et_new_phone_no;
    private EditText et_old_phone_no;
    private EditText et_pass;
    private Button btn_save;

    private AbsherDelegate absherDelegate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_mobile);

        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle("Update Mobile No.");

        // The activity is passed as both constructor arguments, as the context and as the
        // IAbsherBusinessService to call back.
        absherDelegate = new AbsherDelegate(this, this);

        et_new_phone_no = (EditText) findViewById(R.id.et_aum_new_phone_no);
        et_old_phone_no = (EditText) findViewById(R.id.et_aum_old_phone_no);
        et_pass = (EditText) findViewById(R.id.et_aum_password);
        btn_save = (Button) findViewById(R.id.btn_aum_save);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The Up arrow goes back like the system Back button, and the item is still passed to the
        // superclass.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return super.onOptionsItemSelected(item);
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void execute(final Context context, final String operation, final Dialog dialog) {

        // The case labels must match the operation names placed at the end of each parameter array
        // exactly; any other name falls through with no action.
        switch (operation) {

            case "GetCustomerContactInfo":
                // The contact lookup is started with a null dialog, so this may be null; otherwise
                // the dialog that made the request is closed before the next one opens.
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
                // The old number, new number and password are read from the main form again here,
                // so edits made while the dialogs were open are what gets submitted.
                String[] Parameters = {et_old_phone_no.getText().toString().trim(), et_new_phone_no.getText().toString().trim(), et_pass.getText().toString().trim(), "UpdateMobileNo"};
                absherDelegate.UpdateMobileNo(Parameters,null);
                break;

            case "UpdateMobileNo":
                Toast toast = Toast.makeText(context, "Successfully mobile no. changed!", Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                // finish ends the flow, so after a successful change the user returns to the
                // previous screen.
                finish();
                break;

        }
    }

    @Override
    public void showErrorMSG(String message, String Title, Dialog dialog) {
        // Only the message is shown, as a centred toast. The title is ignored and the passed
        // dialog is left open, so the user can retry from it.
        Toast toast = Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    /**
     * A new dialog is built on each call. Its send button requests a code for the new number as
     * the field holds it when tapped, passing the dialog so it can be dismissed on success.
     */
    public synchronized void showSendSMS(final Context context) {

        final Dialog dialog = new Dialog(context);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_absher_send_sms);
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        /************* typeface *************/

        TextView tv_title = (TextView) dialog.findViewById(R.id.tv_title);
        tv_title.setTypeface(GeneralFunctions.GetFont(context, true));

        TextView tv_sms_msg = (TextView) dialog.findViewById(R.id.tv_sms_msg);
        tv_sms_msg.setTypeface(GeneralFunctions.GetFont(context, false));

        Button btn_dialog_send = (Button) dialog.findViewById(R.id.btn_dialog_send);
        btn_dialog_send.setTypeface(GeneralFunctions.GetFont(context, true));

        btn_dialog_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                final String[] Parameters = {"LoyCardReg", et_new_phone_no.getText().toString().trim(), "1", "GenerateNewOTP"};
                absherDelegate.GenerateNewOTP(Parameters, dialog);

            }
        });

        dialog.show();

    }

    public synchronized void showVerificationCodeSMS(final Context context) {

        final Dialog dialog = new Dialog(context);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_absher_verification_code);
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Back presses and taps outside do not close this dialog, so the Cancel button is the only
        // way the user can leave it.
        dialog.setCancelable(false);

        /************* typeface *************/

        TextInputLayout til_verification_code = (TextInputLayout) dialog.findViewById(R.id.til_verification_code);
        til_verification_code.setTypeface(GeneralFunctions.GetFont(context, false));

        final EditText et_verification_code = (EditText) dialog.findViewById(R.id.et_verification_code);
        et_verification_code.setTypeface(GeneralFunctions.GetFont(context, false));

        TextView tv_verification_title = (TextView) dialog.findViewById(R.id.tv_verification_title);
        tv_verification_title.setTypeface(GeneralFunctions.GetFont(context, true));

        TextView tv_sms_msg = (TextView) dialog.findViewById(R.id.tv_sms_msg);
        tv_sms_msg.setTypeface(GeneralFunctions.GetFont(context, false));

        Button btn_dialog_verify = (Button) dialog.findViewById(R.id.btn_dialog_verify);
        btn_dialog_verify.setTypeface(GeneralFunctions.GetFont(context, true));

        Button btn_dialog_cancel = (Button) dialog.findViewById(R.id.btn_dialog_cancel);
        btn_dialog_cancel.setTypeface(GeneralFunctions.GetFont(context, true));

        btn_dialog_verify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (et_verification_code.getText().toString().trim().isEmpty()) {
                    et_verification_code.setError(getResources().getString(R.string.enter_verification_code));
                    et_verification_code.requestFocus();
                } else {
                    String[] Parameters = {"LoyCardReg", et_new_phone_no.getText().toString().trim(), et_verification_code.getText().toString().trim(), "ValidateOTP"};
                    absherDelegate.ValidateOTP(Parameters, dialog);
                }
            }
        });


        btn_dialog_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        dialog.show();

    }

    /**
     * The fields are checked in order: new number, old number, then password. Only the first empty
     * field gets the error and focus. For example, if the new number and password are both blank,
     * only the new-number field is flagged.
     */
    public void btn_aum_save_onClick(View view) {

        String newPhoneNO = et_new_phone_no.getText().toString().trim();
        String oldPhoneNO = et_old_phone_no.getText().toString().trim();
        String password = et_pass.getText().toString().trim();

        if (newPhoneNO.isEmpty()) {
            et_new_phone_no.setError("please enter new phone number!");
            et_new_phone_no.requestFocus();
            return;
        }

        if (oldPhoneNO.isEmpty()) {
            et_old_phone_no.setError("please enter old phone number!");
            et_old_phone_no.requestFocus();
            return;
        }

        if (password.isEmpty()) {
            et_pass.setError("please enter password!");
            et_pass.requestFocus();
            return;
        }

        // Only the new number goes to the lookup; the old number and password are used later, when
        // the ValidateOTP step submits the change.
        String[] Parameters = {newPhoneNO, "GetCustomerContactInfo"};

        absherDelegate.GetCustomerContactInfo(Parameters, null);

    }

}
