/*
 * Shows and edits a loyalty customer's profile, and runs a multi-step flow for changing the
 * customer's mobile number. On creation the fragment requests the contact record for the stored
 * phone number. When it arrives, the reply fills the form and requests the city list, and the city
 * reply requests the addresses for the selected city, so each spinner is filled only after the
 * record it preselects from exists. Saving validates the form and sends every field in one
 * pipe-separated request, then opens the balance screen. The mobile change chains login, OTP
 * generation, OTP validation and the update itself through AbsherDelegate, whose results return
 * through execute and showErrorMSG.
 */
package com.elrilin.mgc_gas_app.absher;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.google.android.material.textfield.TextInputLayout;
import com.elrilin.mgc_gas_app.AppSharedPreferences;
import com.elrilin.mgc_gas_app.GeneralFunctions;
import com.elrilin.mgc_gas_app.GsonTransformer;
import com.elrilin.mgc_gas_app.R;
import com.elrilin.mgc_gas_app.SplashActivity;
import com.elrilin.mgc_gas_app.absher.CustCardsModel.CustCard;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * Implements IAbsherBusinessService so that AbsherDelegate, which is built with this fragment, can
 * report each mobile-change step back through execute and showErrorMSG.
 */
public class CustomerProfileFragment extends Fragment implements View.OnClickListener ,IAbsherBusinessService {
    /**
     * Language code that picks the gender labels; only "ar" selects the Arabic array, and every
     * other value selects English.
     */
    private String Lang = "";
    private EditText et_fcp_first_name;
    private EditText et_fcp_last_name;
    private EditText et_fcp_date_of_birth;
    private Spinner spinner_fcp_gender;
    private EditText et_fcp_email;
    private Spinner spinner_fcp_city;
    private EditText et_fcp_phone_no;
    private Spinner spinner_fcp_address;
    private TextView city_fcp_label, gender_fcp_label, address_fcp_label;
    private AbsherDelegate absherDelegate;
    /**
     * The update-mobile dialog, kept from the contact-info step so that the final UpdateMobileNo
     * step can close it after several other dialogs have come and gone.
     */
    private Dialog tempDialog;
    private AppSharedPreferences appSharedPreferences;
    /**
     * Both arrays put the placeholder at position 0, Male at 1 and Female at 2. Selection and
     * saving work by position, so the server always receives the English label whatever language
     * is shown.
     */
    private String[] gender_en = {"Select Gender", "Male", "Female"};
    private String[] gender_ar = {"اختار", "ذكر", "أنثى"};
    private String[] genderStrByLang = {};
    /**
     * Set only by a successful GetCustomerContactInfo reply. The city and address preselection and
     * the success path of UpdateCustomerContactInfo all read it, so they depend on that reply
     * having arrived first.
     */
    private CustContactRecord custContactRecord;
    private AbsherAddressAdapter spinnerAbsherAddressAdapter;
    private TextView tv_fcp_profile_title;
    private AbsherCityAdapter spinnerAbsherCityAdapter;
    private ImageView iv_fcp_update_mobile_no;
    private AbsherCustBal absherCustBal;
    /**
     * The mobile fields hold state shared between the update dialog and later callbacks. The old
     * and new numbers carry the "962" prefix, newMobileStrWithout962 holds only the typed local
     * part, and all of them are filled when the dialog's save button passes validation.
     */
    private String emailPattern = "^[a-zA-Z0-9_!#$%&’*+/=?`{|}~^.-]+@[a-zA-Z0-9.-]+$",newMobileStr,oldMobileStr,newMobileStrWithout962,updateMobilePassword;
    private Button save_btn;

    private CustCard custCard;
    private Typeface tf;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        appSharedPreferences = new AppSharedPreferences(getContext());
        // A stored value of "0" is treated as no choice and replaced by the device language, for
        // example "ar" or "en".
        Lang = String.valueOf(appSharedPreferences.GetPref("LANG"));
        if (Lang.equals("0"))
            Lang = Locale.getDefault().getLanguage();
        tf = GeneralFunctions.GetFont(getContext(), false);
        absherDelegate = new AbsherDelegate(getActivity(),this);

        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_customer_profile, container, false);
        TextInputLayout tv_fcp_first_name = rootView.findViewById(R.id.til_fcp_first_name);
        tv_fcp_first_name.setTypeface(GeneralFunctions.GetFont(getContext(), false));
        et_fcp_first_name = rootView.findViewById(R.id.et_fcp_first_name);
        et_fcp_first_name.setTypeface(GeneralFunctions.GetFont(getContext(), false));
        city_fcp_label = rootView.findViewById(R.id.city_fcp_label);
        city_fcp_label.setTypeface(GeneralFunctions.GetFont(getContext(), false));
        tv_fcp_profile_title = rootView.findViewById(R.id.tv_fcp_profile_title);
        tv_fcp_profile_title.setTypeface(GeneralFunctions.GetFont(getContext(), false));
        gender_fcp_label = rootView.findViewById(R.id.gender_fcp_label);
        gender_fcp_label.setTypeface(GeneralFunctions.GetFont(getContext(), false));
        address_fcp_label = rootView.findViewById(R.id.address_fcp_label);
        address_fcp_label.setTypeface(GeneralFunctions.GetFont(getContext(), false));
        TextInputLayout tv_fcp_last_name = rootView.findViewById(R.id.til_fcp_last_name);
        tv_fcp_last_name.setTypeface(GeneralFunctions.GetFont(getContext(), false));
        et_fcp_last_name = rootView.findViewById(R.id.et_fcp_last_name);
        et_fcp_last_name.setTypeface(GeneralFunctions.GetFont(getContext(), false));
        TextInputLayout tv_fcp_date_of_birth = rootView.findViewById(R.id.til_fcp_date_of_birth);
        tv_fcp_date_of_birth.setTypeface(GeneralFunctions.GetFont(getContext(), false));
        et_fcp_date_of_birth = rootView.findViewById(R.id.et_fcp_date_of_birth);
        et_fcp_date_of_birth.setTypeface(GeneralFunctions.GetFont(getContext(), false));
        iv_fcp_update_mobile_no = rootView.findViewById(R.id.iv_fcp_update_mobile_no);



        spinner_fcp_gender = rootView.findViewById(R.id.spinner_fcp_gender);


        // The labels must be chosen before the adapter below is built, because the adapter takes
        // the array once.
        if (Lang.equals("ar"))
            genderStrByLang = gender_ar;
        else
            genderStrByLang = gender_en;

        iv_fcp_update_mobile_no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ShowUpdateMobileNoDialog(getContext());
            }
        });
        // getView and getDropDownView are overridden so that both the closed spinner and its
        // dropdown rows use the app font. The cast to TextView holds because both simple_spinner
        // layouts are single TextViews.
        ArrayAdapter<String> genderAdapter = new ArrayAdapter<String>(getContext(), android.R.layout.simple_spinner_item, genderStrByLang) {
             public View getView(int position, View convertView, ViewGroup parent) {
                  View v = super.getView(position, convertView, parent);
                     ((TextView) v).setTypeface(GeneralFunctions.GetFont(getActivity(), false));
                     return v;
                 }

                 public View getDropDownView(int position, View convertView, ViewGroup parent) {
                     View v = super.getDropDownView(position, convertView, parent);
                     ((TextView) v).setTypeface(GeneralFunctions.GetFont(getActivity(), false));
                     return v;
                 }
             };

        genderAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner_fcp_gender.setAdapter(genderAdapter);

        spinner_fcp_city = rootView.findViewById(R.id.spinner_fcp_city);
        spinner_fcp_address = rootView.findViewById(R.id.spinner_fcp_address);
        TextInputLayout tv_fcp_email = rootView.findViewById(R.id.til_fcp_email);
        tv_fcp_email.setTypeface(GeneralFunctions.GetFont(getContext(), false));
        et_fcp_email = rootView.findViewById(R.id.et_fcp_email);
        et_fcp_email.setTypeface(GeneralFunctions.GetFont(getContext(), false));
        TextInputLayout tv_fcp_phone_no = rootView.findViewById(R.id.til_fcp_PhoneNo);
        tv_fcp_phone_no.setTypeface(GeneralFunctions.GetFont(getContext(), false));
        et_fcp_phone_no = rootView.findViewById(R.id.et_fcp_phone_no);
        et_fcp_phone_no.setTypeface(GeneralFunctions.GetFont(getContext(), false));

        save_btn = rootView.findViewById(R.id.btn_fcp_commit);
        save_btn.setTypeface(GeneralFunctions.GetFont(getContext(), false));
        save_btn.setOnClickListener(this);
        // The focus and click listeners open the same picker, so it appears whether a tap gives
        // the field focus or lands while it already has it.
        et_fcp_date_of_birth.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (b) {
                    // empty before the profile has loaded: the picker starts at today
                    String[] builtDate = (et_fcp_date_of_birth.length() > 0 ? et_fcp_date_of_birth.getText().toString()
                            : new SimpleDateFormat("d-M-yyyy", Locale.US).format(new Date())).split("-");
                    // The field text is in d-M-yyyy form, for example "7-3-1990", so the parts are
                    // day, month and year. The month is lowered by one because DatePicker months
                    // run from 0 to 11. Text in any other shape fails here with a parse or index
                    // exception.
                    int day = Integer.valueOf(builtDate[0]);
                    int month = Integer.valueOf(builtDate[1]);
                    int year = Integer.valueOf(builtDate[2]);
                    ShowDatePicker(getContext(), day, month - 1, year, et_fcp_date_of_birth);
                }
            }
        });
        et_fcp_date_of_birth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // empty before the profile has loaded: the picker starts at today
                String[] builtDate = (et_fcp_date_of_birth.length() > 0 ? et_fcp_date_of_birth.getText().toString()
                        : new SimpleDateFormat("d-M-yyyy", Locale.US).format(new Date())).split("-");
                int day = Integer.valueOf(builtDate[0]);
                int month = Integer.valueOf(builtDate[1]);
                int year = Integer.valueOf(builtDate[2]);
                ShowDatePicker(getContext(), day, month - 1, year, et_fcp_date_of_birth);
            }
        });

        // The stored phone, with its country prefix, is the lookup key. The function name travels
        // as the second element, which is the layout GetCustomerContactInfo expects.
        String[] custInfo = new String[2];
        custInfo[0] = appSharedPreferences.GetPref("PHONE_NO").toString();
        custInfo[1] = "GetCustomerContactInfo";
        GetCustomerContactInfo(custInfo);
        // getArguments() must be non-null here. The balance object is read now so it can be passed
        // on, unchanged, to the balance screen after a save.
        absherCustBal = (AbsherCustBal) getArguments().getSerializable("CustInfoBlcObj");
        return rootView;
    }


    /**
     * Expects params[0] as the phone number and params[1] as the server function name. The request
     * runs asynchronously, so the form stays empty until the callback fills it, and only a success
     * reply continues the chain to cities and addresses.
     */
    public void GetCustomerContactInfo(String[] params) {
        String function = params[1];
        String phoneNo = params[0];
        // Both values are URL-encoded. A phone stored with a leading "+" is therefore sent as %2B
        // rather than read as a space.
        String url = getActivity().getResources().getString(R.string.json_url) + "op=7&param=" + encodeParam(phoneNo) + "&FuncName=" + encodeParam(function);
        AQuery aq = new AQuery(getActivity());
        aq.transformer(new GsonTransformer());
        aq.ajax(url, AbsherModel.class, new AjaxCallback<AbsherModel>() {
            @Override
            public void callback(String url, AbsherModel json, AjaxStatus status) {
                if (status.getCode() == 200) {
                    if (json.getResponseCode() == 0) {
                        // Only the first record of the list is used. A success reply with an empty
                        // list would fail here.
                        custContactRecord = json.getCustContactRecord().get(0);
                        et_fcp_first_name.setText(custContactRecord.getFirstName().trim());
                        et_fcp_last_name.setText(custContactRecord.getLastName().trim());
                        String phone = appSharedPreferences.GetPref("PHONE_NO").toString();
                        // the stored number carries the 962 country prefix; show only the local part (split at the first 962 alone)
                        String[] stringPhone = phone.split("962", 2);
                        String phoneAfterSplit = stringPhone[stringPhone.length-1];
                        et_fcp_phone_no.setText(phoneAfterSplit);
                        et_fcp_email.setText(custContactRecord.getContactEmail());

                        // The server date comes as year-month-day, for example "1990-03-07".
                        // Integer.valueOf drops the leading zeros, so the field shows "7-3-1990",
                        // the same d-M-yyyy shape the picker writes.
                        String[] builtDate = custContactRecord.getContactDateOfBirth().split("-");
                        int year = Integer.valueOf(builtDate[0]);
                        int month = Integer.valueOf(builtDate[1]);
                        int day = Integer.valueOf(builtDate[2]);
                        et_fcp_date_of_birth.setText(day+"-"+month+"-"+year);
                        // The server's gender text is matched against the English labels, so the
                        // correct position is chosen whatever language is on screen.
                        selectSpinnerItemByStrValue(spinner_fcp_gender, custContactRecord.getContactGender());
                        // The cities are requested only after custContactRecord is set, because
                        // the city callback preselects the record's city ID.
                        GetAbsherCitiesData("JO", "GetCities");

                        }else{
                        // A reply received with a non-zero response code shows the server's own
                        // message. A transport failure, in the branch below, shows the
                        // no-connection text instead.
                        GeneralFunctions.ShowAlertDialog(getActivity(), "absher_cust_prof_msg_title", json.getResponseMessage());

                    }
                } else {
                    GeneralFunctions.ShowAlertDialog(getActivity(), "absher_cust_prof_msg_title", "no_cnn");
                }
            }
        });
    }



    /**
     * Any value other than the exact English "Male" or "Female", including null, selects the
     * placeholder at position 0, which onClick later rejects.
     */
    public void selectSpinnerItemByStrValue(Spinner spinner, String value) {
        if (gender_en[1].equals(value)) {
            spinner.setSelection(1);
        } else if (gender_en[2].equals(value)) {
            spinner.setSelection(2);
        }else{
            spinner.setSelection(0);
        }

    }

    /**
     * value must not be null, because it is trimmed first. Matching uses the English address name,
     * which GetDataAddresses has already trimmed for every row. If no name matches, the spinner
     * keeps its current selection.
     */
    public static void selectAddressesSpinnerItemByStrValue(Spinner spinner, String value) {
        value = value.trim();
        AbsherAddressAdapter adapter = ((AbsherAddressAdapter) spinner.getAdapter());


        // The scan stops at the first match, so when two addresses share an English name, the
        // earlier one is chosen.
        for (int position = 0; position < adapter.getCount(); position++) {
            if (((AbsherAddress) adapter.getItem(position)).getAddressNameEn().equals(value)) {
                spinner.setSelection(position);
                return;
            }
        }
    }

    /**
     * Compares adapter item IDs, not positions. The first match wins, and if nothing matches the
     * selection is left as it was.
     */
    public static void selectSpinnerItemByLongValue(Spinner spinner, long value) {
        for (int i = 0; i < spinner.getAdapter().getCount(); i++)
            if (spinner.getAdapter().getItemId(i) == value) {
                spinner.setSelection(i);
                break;
            }
    }

    /**
     * params holds phone, first name, last name, email, birth date (yyyy-MM-dd), gender label,
     * city ID, address English name, and the function name at index 8, the order onClick fills
     * them in.
     */
    public void UpdateCustomerContactInfo(String[] params) {
        String function = params[8];
        String phoneNo = params[0];
        String firstName = params[1];
        String lastName = params[2];
        String email = params[3];
        String birthDate = params[4];
        String gender = params[5];
        String city = params[6];
        String address = params[7];
        // Each field is encoded separately and the raw "|" separators are added between them, so a
        // "|" typed inside a field becomes %7C and cannot add a separator. The fixed "1" is sent
        // as a ninth field before FuncName.
        String url = getActivity().getResources().getString(R.string.json_url) + "op=7&param=" + encodeParam(phoneNo) + "|" + encodeParam(firstName) + "|" + encodeParam(lastName) + "|" + encodeParam(email) + "|" + encodeParam(birthDate) + "|" + encodeParam(gender) + "|" + encodeParam(city) + "|" + encodeParam(address) + "|" + "1&FuncName=" + encodeParam(function);
        AQuery aq = new AQuery(getActivity());
        aq.transformer(new GsonTransformer());
        aq.ajax(url, AbsherModel.class, new AjaxCallback<AbsherModel>() {
            @Override
            public void callback(String url, AbsherModel json, AjaxStatus status) {
                if (status.getCode() == 200) {
                    if (json.getResponseCode() == 0) {
                        // On success the app moves to the balance screen. That screen receives the
                        // updated contact record together with the balance and card objects that
                        // arrived in this fragment's own arguments.
                        Fragment fragment = new CustomerBalanceFragment();
                        Bundle args = new Bundle();
                        absherCustBal = (AbsherCustBal) getArguments().getSerializable("CustInfoBlcObj");
                        custContactRecord.setFirstName(firstName); // the record loaded here, with the name just saved
                        custCard  = (CustCard) getArguments().getSerializable("CustCardObj");
                        // The saved first name becomes the stored user name, so other screens that
                        // read USER_NAME show the new name.
                        appSharedPreferences.SetPref("USER_NAME", custContactRecord.getFirstName());
                        args.putSerializable("CustContInfoObj", custContactRecord);
                        args.putSerializable("CustInfoBlcObj", absherCustBal);
                        args.putSerializable("CustCardObj", custCard);
                        fragment.setArguments(args);
                        FragmentTransaction transaction = getFragmentManager().beginTransaction();
                        transaction.replace(R.id.fragment_main, fragment);
                        // The transaction is added to the back stack, so pressing Back from the
                        // balance screen returns to this profile form.
                        transaction.addToBackStack(null);
                        transaction.commit();
                    } else {
                        GeneralFunctions.ShowAlertDialog(getActivity(), "absher_cust_prof_msg_title", json.getResponseMessage());
                    }

                } else {
                    GeneralFunctions.ShowAlertDialog(getActivity(), "absher_cust_prof_msg_title", "no_cnn");

                    // In this method, only the branch for a transport failure clears the busy
                    // flag.
                    SplashActivity.IS_BUSY = false;
                }
            }
        });

    }

    /**
     * Handles the save button. The checks run in form order and stop at the first failure, showing
     * an error on that field or an alert, so at most one problem is reported per tap.
     */
    @Override
    public void onClick(View view) {
        final String firstName = et_fcp_first_name.getText().toString().trim();
        final String lastName = et_fcp_last_name.getText().toString().trim();
        final String dateOfBirth = et_fcp_date_of_birth.getText().toString().trim();
        final String email = et_fcp_email.getText().toString().trim();

        // Names are trimmed before checking, so a name of spaces only counts as empty. The allowed
        // length is 1 to 20 characters.
        if (firstName.isEmpty()) {
            et_fcp_first_name.setError(getString(R.string.absher_registartion_activity_error_first_name));
            et_fcp_first_name.requestFocus();
            return;
        } else if (firstName.length() > 20) {
            et_fcp_first_name.setError(getString(R.string.absher_registartion_activity_error_lower_than_20));
            et_fcp_first_name.requestFocus();
            return;
        }

        else if (lastName.isEmpty()) {
            et_fcp_last_name.setError(getString(R.string.absher_registartion_activity_error_last_name));
            et_fcp_last_name.requestFocus();
            return;
        } else if (lastName.length() > 20) {
            et_fcp_last_name.setError(getString(R.string.absher_registartion_activity_error_lower_than_20));
            et_fcp_last_name.requestFocus();
            return;
        }

        else if (dateOfBirth.isEmpty()) {
            et_fcp_date_of_birth.setError(getString(R.string.absher_dob_error));
            et_fcp_date_of_birth.requestFocus();

            return;
        }



        else if (spinner_fcp_gender.getSelectedItemId() == 0) {
            // ArrayAdapter uses the position as the item ID, so ID 0 is the "Select Gender" or
            // "اختار" placeholder.
            showMessageError(getString(R.string.absher_registartion_activity_error_gender));
            return;
        }



        else if (email.isEmpty()) {
            et_fcp_email.setError(getString(R.string.absher_registartion_activity_error_email));
            et_fcp_email.requestFocus();
            return;
        } else if (!email.matches(emailPattern)) {
            // The pattern requires one "@" with allowed characters on both sides but no dot after
            // it. For example "a@b" passes and "a@b@c" fails.
            et_fcp_email.setError(getString(R.string.absher_registartion_activity_error_email_pattern));
            et_fcp_email.requestFocus();
            return;
        }



        else if (spinner_fcp_city.getSelectedItemId() == -1L) {
            // -1 is the ID set on the placeholder row that GetAbsherCitiesData places first in the
            // list.
            showMessageError(getString(R.string.absher_registartion_activity_error_city));
            return;
        }

        else if (spinner_fcp_address.getSelectedItemId() == -1L) {
            // -1 is the ID set on the placeholder address that GetDataAddresses inserts at the top
            // of the list.
            showMessageError(getString(R.string.absher_registartion_activity_error_address));
            return;
        }

        else {
            // The values are re-read from the widgets rather than taken from the validated locals,
            // but they are trimmed in the same way.
            String[] params = new String[9];
            params[0] = appSharedPreferences.GetPref("PHONE_NO").toString().trim();
            params[1] = et_fcp_first_name.getText().toString().trim();
            params[2] = et_fcp_last_name.getText().toString().trim();
            params[3] = et_fcp_email.getText().toString().trim();
            SimpleDateFormat inputFormat = new SimpleDateFormat("dd-MM-yyyy", Locale.US);
            SimpleDateFormat outputFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            try {
                // The dd-MM-yyyy pattern still parses unpadded input such as "7-3-1990", because
                // numeric fields separated by "-" accept one digit. The output is "1990-03-07". A
                // parse failure shows the exception text and cancels the save.
                params[4] = outputFormat.format(inputFormat.parse(et_fcp_date_of_birth.getText().toString().trim()));
            } catch (ParseException e) {
                GeneralFunctions.ShowAlertDialog(getActivity(), "absher_cust_prof_msg_title", e.toString());
                e.printStackTrace();
                return;
            }
            // The English label is sent for the selected position. Position 0 was already rejected
            // above, so in practice only "Male" or "Female" is sent.
            switch (spinner_fcp_gender.getSelectedItemPosition()) {
                case 0:
                    params[5] = gender_en[0];
                    break;
                case 1:
                    params[5] = gender_en[1];
                    break;
                case 2:
                    params[5] = gender_en[2];
                    break;
                default:
                    params[5] = "";
            }
            // The city goes to the server as its numeric ID written as text, for example "5".
            params[6] = spinner_fcp_city.getSelectedItemId() + "";
            // The address goes to the server as its English name, not its ID, which is the same
            // key used to preselect it when the profile loads.
            params[7] = ((AbsherAddress) spinner_fcp_address.getSelectedItem()).getAddressNameEn().toString().trim();
            params[8] = "UpdateCustomerContactInfo";


            UpdateCustomerContactInfo(params);

        }
    }


    /**
     * month is zero-based, as DatePicker expects. The field is written in unpadded d-M-yyyy form,
     * so callers can split it back on "-".
     */
    public static void ShowDatePicker(Context context, int day, int month, int year, final EditText et) {
        Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        dialog.setContentView(R.layout.dialog_absher_datepicker);

        dialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        final DatePicker datePicker = (DatePicker) dialog.findViewById(R.id.datePicker);
        datePicker.setSpinnersShown(true);
        datePicker.setCalendarViewShown(false);
        // The change listener writes to the field on every spinner move. A date chosen and then
        // closed without OK, for example with the back button, is therefore already in the field.
        datePicker.init(year, month, day,
                new DatePicker.OnDateChangedListener() {
                    @Override
                    public void onDateChanged(DatePicker view, int yearNow, int monthNow,
                                              int dayOfMonthNow) {
                        // monthNow is zero-based, so March (index 2) on the 7th of 1990 is written
                        // as "7-3-1990".
                        et.setText(dayOfMonthNow + "-" + (monthNow + 1) + "-" + yearNow);
                    }
                });

        Button okButton = (Button) dialog.findViewById(R.id.btn_Save);
        okButton.setTypeface(GeneralFunctions.GetFont(context, true));

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // OK writes the picker's current date in the same format as the change listener,
                // so the result is the same even if no change event fired.
                et.setText(String.valueOf(datePicker.getDayOfMonth()) + "-" + String.valueOf(datePicker.getMonth() + 1) + "-" + String.valueOf(datePicker.getYear()));
                dialog.dismiss();
            }
        });
        dialog.show();
    }


    /**
     * Expects params[0] as the country code and params[1] as the function name. Unlike the other
     * requests, these two values are placed in the URL without encoding.
     */
    public void GetAbsherCitiesData(String... params) {
        String function = params[1];
        String countryCode = params[0];
        String url = getResources().getString(R.string.json_url) + "op=7&param=" + countryCode + "&FuncName=" + function;
        AQuery aq = new AQuery(getActivity());
        aq.transformer(new GsonTransformer());
        aq.ajax(url, AbsherModel.class, new AjaxCallback<AbsherModel>() {
            @Override
            public void callback(String url, AbsherModel json, AjaxStatus status) {

                if (status.getCode() == 200) {
                    // A placeholder with ID -1 goes first, so the spinner opens on "Select City"
                    // and onClick can tell that no city was chosen.
                    AbsherCity absherCity = new AbsherCity();
                    absherCity.setCityID(-1);
                    absherCity.setCityName("Select City");
                    absherCity.setCountryCode("JO");

                    final ArrayList<AbsherCity> lst = new ArrayList<>();
                    lst.add(absherCity);

                    for (AbsherCity item : json.getAbsherCities()) {
                        // Cities whose trimmed name contains the lowercase text "test" are left
                        // out of the list. The check is case-sensitive, so "Test" is kept.
                        if (!item.getCityName().trim().contains("test")) {
                            item.setCityName(item.getCityName().trim());
                            lst.add(item);

                        }
                    }
                    spinnerAbsherCityAdapter = new AbsherCityAdapter(getContext(), lst);
                    spinner_fcp_city.setAdapter(spinnerAbsherCityAdapter);
                    // The record's city ID selects the matching row. If no row matches, the
                    // spinner stays on position 0, the placeholder.
                    CustomerProfileFragment.selectSpinnerItemByLongValue(
                            spinner_fcp_city, custContactRecord.getCityID());
                    spinner_fcp_city.invalidate();
                    // Addresses are loaded for the selected city ID, which is narrowed from long
                    // to int through its text. On the placeholder this asks for city -1.
                    GetDataAddresses(Integer.valueOf(String.valueOf(spinner_fcp_city.getSelectedItemId())));

                    // The listener is attached after the initial selection. Any later choice of
                    // city reloads the address list for that city's ID.
                    spinner_fcp_city.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                            AbsherCity absherCity = (AbsherCity) parent.getItemAtPosition(position);
                            GetDataAddresses(absherCity.getCityID());
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parent) {

                        }
                    });
                } else {
                    Toast.makeText(getContext(), getContext().getString(R.string.no_cnn), Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Rebuilds the address spinner for one city. Every call replaces the adapter, so any address
     * chosen earlier is lost when the city changes.
     */
    private void GetDataAddresses(int cityID) {
        String url = getResources().getString(R.string.json_url) + "op=7&param=" + cityID + "&FuncName=" + "GetLoyalityAddressesData";
        AQuery aq = new AQuery(getActivity());
        aq.transformer(new GsonTransformer());
        aq.ajax(url, AbsherModel.class, new AjaxCallback<AbsherModel>() {
            @Override
            public void callback(String url, AbsherModel json, AjaxStatus status) {

                if (status.getCode() == 200) {
                    AbsherAddressContainer absherAddressContainer = json.getData();
                    // The placeholder has ID -1 and the English name "Select Address". onClick
                    // rejects the -1 ID, and the name only matches a record that stores that exact
                    // text.
                    AbsherAddress absherAddress = new AbsherAddress();
                    absherAddress.setID(-1);
                    absherAddress.setCityID(-1);
                    absherAddress.setCityName("-1");
                    absherAddress.setCityNameEn("-1");
                    absherAddress.setAddressName("اختر العنوان");
                    absherAddress.setAddressNameEn("Select Address");

                    final ArrayList<AbsherAddress> lst = new ArrayList<>();
                    lst.add(absherAddress);

                    for (AbsherAddress item : absherAddressContainer.getLstAbsherAddress()) {
                        item.setAddressNameEn(item.getAddressNameEn().trim());
                        lst.add(item);

                    }
                    spinnerAbsherAddressAdapter = new AbsherAddressAdapter(getContext(), lst);
                    spinner_fcp_address.setAdapter(spinnerAbsherAddressAdapter);

                    // Names are trimmed above before matching, so the record's saved address is
                    // compared on trimmed English names. Without a loaded record, the spinner
                    // stays on the placeholder.
                    if(custContactRecord != null){
                        CustomerProfileFragment.selectAddressesSpinnerItemByStrValue(
                                spinner_fcp_address, custContactRecord.getCustAddress());
                    }

                    spinner_fcp_address.invalidate();
                } else {
                    Toast.makeText(getContext(), getContext().getString(R.string.no_cnn), Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Shows a fixed profile message. Its OK button opens the balance screen, passing only the
     * "CustInfoObj" argument from this fragment, and then closes the dialog.
     */
    public synchronized void ShowAlertDialog(final Context context) {

        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        dialog.setContentView(R.layout.alert_msg);

        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));


        TextView tv = (TextView) dialog.findViewById(R.id.tv_alert_title);
        tv.setTypeface(GeneralFunctions.GetFont(context, true));

        TextView tvMsg = (TextView) dialog.findViewById(R.id.tv_alert_msg);
        tvMsg.setTypeface(GeneralFunctions.GetFont(context, false));
        tv.setText(getActivity().getResources().getString(R.string.absher_cust_prof_msg_title));
        tvMsg.setText(getActivity().getResources().getString(R.string.absher_cust_prof_msg_content));

        Button okButton = (Button) dialog.findViewById(R.id.btn_alert_ok);
        okButton.setTypeface(GeneralFunctions.GetFont(context, true));
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Fragment fragment = new CustomerBalanceFragment();
                Bundle args = new Bundle();
                // Only the single argument is forwarded here, unlike the save path, which passes
                // the contact, balance and card objects.
                args.putSerializable("CustInfoObj", getArguments().getSerializable("CustInfoObj"));
                fragment.setArguments(args);
                FragmentTransaction transaction = getFragmentManager().beginTransaction();
                transaction.replace(R.id.fragment_main, fragment);
                transaction.addToBackStack(null);
                transaction.commit();
                dialog.dismiss();
            }
        });
        dialog.show();
    }


    /**
     * String.valueOf turns a null into the text "null" before encoding. UTF-8 is a charset that
     * every Java platform must support, so the catch only satisfies the checked exception.
     */
    private static String encodeParam(String value) {
        try {
            return URLEncoder.encode(String.valueOf(value), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    public void showMessageError(String message)
    {
        // An empty message shows nothing, so callers can pass "" to suppress the alert.
        if(!message.equals("")){
            GeneralFunctions.ShowAlertDialog(getActivity(), "absher_cust_prof_msg_title", message);

        }
    }

    /**
     * First step of the mobile change. The dialog collects the new number and the password, and
     * its save button starts the login check that the later OTP steps build on.
     */
    public synchronized void ShowUpdateMobileNoDialog(final Context context) {

        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        dialog.setContentView(R.layout.dialog_absher_update_mobile_no);

        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        TextView tv = (TextView) dialog.findViewById(R.id.tv_update_mobile_no_title);
        tv.setTypeface(GeneralFunctions.GetFont(context, true));

        TextInputLayout til_et_old_phone_no = dialog.findViewById(R.id.til_old_phone_no);
        til_et_old_phone_no.setTypeface(GeneralFunctions.GetFont(context, false));
        final EditText et_old_phone_no = dialog.findViewById(R.id.et_old_phone_no);
        et_old_phone_no.setTypeface(GeneralFunctions.GetFont(context, false));
        // The old number is copied from the profile's displayed local part and locked. If the
        // profile has not loaded, the field is empty and the first check below fails.
        et_old_phone_no.setText(et_fcp_phone_no.getText().toString().trim());
        et_old_phone_no.setEnabled(false);


        TextInputLayout til_et_new_phone_no = dialog.findViewById(R.id.til_new_phone_no);
        til_et_new_phone_no.setTypeface(GeneralFunctions.GetFont(context, false));
        final EditText et_new_phone_no = dialog.findViewById(R.id.et_new_phone_no);
        et_new_phone_no.setTypeface(GeneralFunctions.GetFont(context, false));


        TextInputLayout til_et_password = dialog.findViewById(R.id.til_password);
        til_et_password.setTypeface(GeneralFunctions.GetFont(context, false));
        final EditText et_password = dialog.findViewById(R.id.et_password);
        et_password.setTypeface(GeneralFunctions.GetFont(context, false));

        Button saveButton = (Button) dialog.findViewById(R.id.btn_dialog_save);
        saveButton.setTypeface(GeneralFunctions.GetFont(context, true));

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (et_old_phone_no.getText().toString().isEmpty()) {
                    et_old_phone_no.setError(getResources().getString(R.string.empty_old_mobile_no));
                    et_old_phone_no.requestFocus();
                    return;
                }
                // Both numbers must be at least 9 characters. No upper limit or digit check is
                // made here.
                if (et_old_phone_no.getText().toString().length() < 9) {
                    et_old_phone_no.setError(getResources().getString(R.string.mobile_no_length));
                    et_old_phone_no.requestFocus();
                    return;
                }
                if (et_new_phone_no.getText().toString().isEmpty()) {
                    et_new_phone_no.setError(getResources().getString(R.string.empty_new_mobile_no));
                    et_new_phone_no.requestFocus();
                    return;
                }
                if (et_new_phone_no.getText().toString().length() < 9) {
                    et_new_phone_no.setError(getResources().getString(R.string.mobile_no_length));
                    et_new_phone_no.requestFocus();
                    return;
                }
                if (et_password.getText().toString().isEmpty()) {
                    et_password.setError(getResources().getString(R.string.absher_msg_empty_password));
                    et_password.requestFocus();
                    return;
                }

                // These fields must be set here, before any network call, because the OTP and
                // update callbacks later read them instead of the dialog.
                newMobileStrWithout962 = et_new_phone_no.getText().toString().trim();
                newMobileStr = "962"+et_new_phone_no.getText().toString().trim();
                oldMobileStr = "962"+et_old_phone_no.getText().toString().trim();
                updateMobilePassword = et_password.getText().toString().trim();


                // The layout is old number, password, login function, new number, and contact-info
                // function. Elements 3 and 4 are passed on only after the login succeeds.
                String[] updateMobileNo = new String[5];
                updateMobileNo[0] = "962"+et_old_phone_no.getText().toString().trim();
                updateMobileNo[1] = et_password.getText().toString().trim();
                updateMobileNo[2] = "CustomerLogin";
                updateMobileNo[3] = "962"+et_new_phone_no.getText().toString().trim();
                updateMobileNo[4] = "GetCustomerContactInfo";


                // The dialog is passed along so that later steps can hold it and close it once the
                // number has changed.
                GetAbsherLoginData(updateMobileNo, dialog);

            }
        });
        dialog.show();
    }


    /**
     * Logs in with the old number and the password to confirm the user before the change. On
     * success, the new number is handed to the delegate's contact-info step together with the
     * update dialog.
     */
    public void GetAbsherLoginData(final String[] params, Dialog dialog) {
        // The busy flag is set at the start. In this method it is cleared only when the HTTP
        // status is not 200.
        SplashActivity.IS_BUSY = true;
        String function = params[2];
        String phoneNo = params[0];
        String password = params[1];
        String url = getResources().getString(R.string.json_url) + "op=7&param=" + encodeParam(phoneNo) + "|" + encodeParam(password) + "&FuncName=" + encodeParam(function);
        AQuery aq = new AQuery(getActivity());
        aq.transformer(new GsonTransformer());
        aq.ajax(url, AbsherCustomerLoginResult.class, new AjaxCallback<AbsherCustomerLoginResult>() {
            @Override
            public void callback(String url, AbsherCustomerLoginResult json, AjaxStatus status) {
                if (status.getCode() == 200) {
                    if (json.getResponseCode() == 0) {
                        // Elements 3 and 4 are the new number with its prefix and
                        // "GetCustomerContactInfo". When that step succeeds, it arrives in execute
                        // under the same name.
                        absherDelegate.GetCustomerContactInfo(new String[]{params[3], params[4]}, dialog);

                    } else {
                        GeneralFunctions.ShowAlertDialog(getActivity(), "absher_login", "Absher_Login_Msg_Error");
                    }
                } else {
                    GeneralFunctions.ShowAlertDialog(getActivity(), "", "no_cnn");
                    SplashActivity.IS_BUSY = false;

                }
            }

        });
    }

    /**
     * Dispatches on the function name of the step that succeeded. Under the case labels, the order
     * is GetCustomerContactInfo, then GenerateNewOTP, then ValidateOTP, then UpdateMobileNo, each
     * step started from the dialog or call of the step before it.
     */
    @Override
    public void execute(Context context, String function, Dialog dialog) {
        switch (function) {
            case "GenerateNewOTP":
                if (dialog != null)
                    dialog.dismiss();
                showVerificationCodeSMS(context);
                break;

            case "ValidateOTP":
                if (dialog != null)
                    dialog.dismiss();
                // The update request carries the old and new numbers with their prefixes and the
                // password saved when the update dialog was submitted. Passing a null dialog
                // leaves closing the dialog to the UpdateMobileNo case below.
                String[] updateMobileNo = {oldMobileStr, newMobileStr,updateMobilePassword,"UpdateMobileNo"};
                absherDelegate.UpdateMobileNo(updateMobileNo, null);
               break;
                case "UpdateMobileNo":
                    // This closes the original update dialog stored in tempDialog, not a dialog
                    // passed with this call.
                    if (this.tempDialog != null)
                        this.tempDialog.dismiss();

                    // The new number with its prefix replaces the stored login phone, and the form
                    // shows its local part. Later profile requests therefore use the new number.
                    appSharedPreferences.SetPref("PHONE_NO", newMobileStr.trim());
                    et_fcp_phone_no.setText(newMobileStrWithout962.trim());
                    GeneralFunctions.ShowAlertDialog(getActivity(), "absher_change_mobile_number", "absher_change_mobile_number_success_msg");
                    break;

            case "GetCustomerContactInfo":
                // The update dialog is kept so it can be closed at the very end of the flow. The
                // SMS prompt then opens above it.
                this.tempDialog = dialog;
                showSendSMS(context);
                break;

        }
    }

    /**
     * Shows failures for each step. For UpdateMobileNo nothing is shown here, and any names not
     * listed fall back to a plain alert.
     */
    @Override
    public void showErrorMSG(String message, String action, Dialog dialog) {
        switch (action) {
            case "GenerateNewOTP":
                GeneralFunctions.ShowAlertDialog(getActivity(), "", message);
                break;

            case "ValidateOTP":
                // The code dialog is closed only when the attempts message is received, so after
                // other OTP errors the user can type the code again.
                if(message.equals("verify_code_attempts")){
                    if (dialog != null)
                        dialog.dismiss();
                }
                GeneralFunctions.ShowAlertDialog(getActivity(), "", message);
                break;
            case "GetCustomerContactInfo":
                GeneralFunctions.ShowAlertDialog(getActivity(), "", message);

                break;
            case "UpdateMobileNo":
                break;
            default:
                GeneralFunctions.ShowAlertDialog(getActivity(), "", message);

        }
    }


    /**
     * Asks for the code sent by SMS. The dialog cannot be closed by back or an outside tap, only
     * by Cancel or by a successful validation in execute.
     */
    public synchronized void showVerificationCodeSMS(final Context context) {

        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        dialog.setContentView(R.layout.dialog_absher_verification_code);

        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        dialog.setCancelable(false);


        TextInputLayout til_et_verification_code = dialog.findViewById(R.id.til_verification_code);
        til_et_verification_code.setTypeface(GeneralFunctions.GetFont(context, false));
        final EditText et_verification_code = dialog.findViewById(R.id.et_verification_code);
        et_verification_code.setTypeface(GeneralFunctions.GetFont(context, false));

        TextView tv = (TextView) dialog.findViewById(R.id.tv_verification_title);
        tv.setTypeface(GeneralFunctions.GetFont(context, true));

        tv = (TextView) dialog.findViewById(R.id.tv_sms_msg);
        tv.setTypeface(GeneralFunctions.GetFont(context, false));

        Button verifyButton = (Button) dialog.findViewById(R.id.btn_dialog_verify);
        verifyButton.setTypeface(GeneralFunctions.GetFont(context, true));

        Button cancelButton = (Button) dialog.findViewById(R.id.btn_dialog_cancel);
        cancelButton.setTypeface(GeneralFunctions.GetFont(context, true));


        verifyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (et_verification_code.getText().toString().trim().isEmpty()) {
                    et_verification_code.setError(getActivity().getResources().getString(R.string.enter_verification_code));
                    et_verification_code.requestFocus();
                    return;
                }

                // The code is checked against the new number with its prefix, the same number the
                // OTP was generated for in showSendSMS.
                String[] smsCode = new String[4];
                smsCode[0] = "LoyCardReg";
                smsCode[1] = newMobileStr;
                smsCode[2] = et_verification_code.getText().toString().trim();
                smsCode[3] = "ValidateOTP";

                absherDelegate.ValidateOTP(smsCode, dialog);


            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }


    /**
     * Confirms sending an OTP to the new number. After a successful GenerateNewOTP, execute closes
     * this dialog and opens the code entry dialog.
     */
    public synchronized void showSendSMS(final Context context) {

        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        dialog.setContentView(R.layout.dialog_absher_send_sms);

        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));


        TextView tv = (TextView) dialog.findViewById(R.id.tv_title);
        tv.setTypeface(GeneralFunctions.GetFont(context, true));

        tv = (TextView) dialog.findViewById(R.id.tv_sms_msg);
        tv.setTypeface(GeneralFunctions.GetFont(context, false));

        Button okButton = (Button) dialog.findViewById(R.id.btn_dialog_send);
        okButton.setTypeface(GeneralFunctions.GetFont(context, true));

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // newMobileStr must already hold the prefixed new number. It is set when the
                // update dialog's save button passes validation.
                String[] custInfo = new String[4];
                custInfo[0] = "LoyCardReg";
                custInfo[1] = newMobileStr;
                custInfo[2] = "1";
                custInfo[3] = "GenerateNewOTP";

                absherDelegate.GenerateNewOTP(custInfo, dialog);
            }
        });
        dialog.show();
    }


}
