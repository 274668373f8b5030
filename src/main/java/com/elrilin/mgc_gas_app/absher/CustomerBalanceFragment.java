/*
 * Shows a loyalty customer's first name, points balance and card number with a matching QR code,
 * taking them from three serialized arguments or, when any argument is missing, from the card
 * number cached under the CARD_NO preference. Pull-to-refresh starts a chain: the contact-info
 * request, on success, fires the balance and card requests without waiting for either. Replacing a
 * card runs in order: an input dialog, a yes/no confirmation, then the replaceCard request, which
 * on success caches and shows the new number. The cardNo field and the CARD_NO preference are
 * shared by the online card fetch, the offline fallback and replacement. All requests build the
 * same URL shape: json_url + "op=7&param=" + values joined by "|" + "&FuncName=" + a function
 * name.
 */
package com.elrilin.mgc_gas_app.absher;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidmads.library.qrgenearator.QRGContents;
import androidmads.library.qrgenearator.QRGEncoder;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.google.android.material.textfield.TextInputLayout;
import com.elrilin.mgc_gas_app.AppSharedPreferences;
import com.elrilin.mgc_gas_app.GeneralFunctions;
import com.elrilin.mgc_gas_app.GsonTransformer;
import com.elrilin.mgc_gas_app.R;
import com.elrilin.mgc_gas_app.SplashActivity;
import com.elrilin.mgc_gas_app.absher.CustCardsModel.AbshCardsModel;
import com.elrilin.mgc_gas_app.absher.CustCardsModel.CustCard;

import java.util.ArrayList;
import java.util.Locale;

public class CustomerBalanceFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener
{

    /**
     * The balance, contact record and card start from the fragment arguments; the balance and
     * contact fields are later replaced by server responses on refresh.
     */
    private AbsherCustBal absherCustBal;
    private TextView tv_totBalanceFrag,tv_customer_name,fcb_balance_label;
    private LinearLayout fcb_ll_balance;
    private Button btn_gift,btn_promo,btn_replace_card;
    /**
     * Holds the stored language code; the stored value "0" means no choice was made, so the device
     * language is used instead.
     */
    private String Lang="";
    private SwipeRefreshLayout SW_Cust_Balance;
    private Typeface tf;
    private CustCard custCard;
    private CustContactRecord custContactRecord;
    private AppSharedPreferences appSharedPreferences;
    private AppCompatImageView imageCode;
    private TextView tv_card_no;
    /**
     * Current card number as text, written by the online fetch, the offline fallback and a
     * successful replacement, and kept in step with the CARD_NO preference.
     */
    String cardNo="";


    /**
     * Inflates the layout, applies the shared font, reads the arguments and picks online or cached
     * display; it also wires the refresh, gift, promo and replace-card actions.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_customer_balance2, container, false);
        tv_totBalanceFrag = (TextView) v.findViewById(R.id.tv_totBalanceFrag);
        tv_card_no = (TextView) v.findViewById(R.id.tv_card_no);
        imageCode = (AppCompatImageView) v.findViewById(R.id.imageCode);
        TextView fcb_balance_label = (TextView) v.findViewById(R.id.fcb_balance_label);
        TextView fcb_user_name_label = (TextView) v.findViewById(R.id.fcb_user_name_label);
        tv_customer_name = (TextView) v.findViewById(R.id.tv_customer_name);
        btn_gift = (Button) v.findViewById(R.id.btn_gift);
        btn_promo = (Button) v.findViewById(R.id.btn_promo);
        btn_replace_card = (Button) v.findViewById(R.id.btn_replace_card);
        // The same view found in the local above is also stored in the field so it outlives this
        // method.
        this.fcb_balance_label = (TextView) v.findViewById(R.id.fcb_balance_label);
        fcb_ll_balance = (LinearLayout) v.findViewById(R.id.fcb_ll_balance);

        AppSharedPreferences appShared  = new AppSharedPreferences(getContext());
        Lang = String.valueOf(appShared.GetPref("LANG"));

        if (Lang.equals("0")) {
            Lang = Locale.getDefault().getLanguage();
        }

        tf = GeneralFunctions.GetFont(getContext(),false);
        fcb_balance_label.setTypeface(tf);
        fcb_user_name_label.setTypeface(tf);
        tv_customer_name.setTypeface(tf);
        tv_totBalanceFrag.setTypeface(tf);
        tv_card_no.setTypeface(tf);
        btn_replace_card.setTypeface(tf);

        // getArguments() must not be null here, so the caller has to supply a bundle; a missing
        // key yields null and selects the cached-card branch below.
        absherCustBal = (AbsherCustBal)getArguments().getSerializable("CustInfoBlcObj");
        custContactRecord =   (CustContactRecord) getArguments().getSerializable("CustContInfoObj");
        custCard =   (CustCard) getArguments().getSerializable("CustCardObj");
        appSharedPreferences = new AppSharedPreferences(getContext());

        btn_replace_card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                replaceCardClick();
            }
        });

        // All three objects are needed to fill the screen; if any is null the balance, name and
        // action views are hidden and only the cached card number and QR are shown.
        if (absherCustBal!=null && custContactRecord!=null && custCard!=null) {
            tv_customer_name.setText(custContactRecord.getFirstName());
            tv_totBalanceFrag.setText(absherCustBal.getPointsBal());
            // The QR image encodes the card number as plain text, the same string shown under it.
            applyQR(custCard.getCardNo());
            tv_card_no.setText(custCard.getCardNo());
            // The field takes the cached number rather than the argument card's, so it matches
            // what the last fetch or replacement stored.
            cardNo = appSharedPreferences.GetPref("CARD_NO");
            tv_customer_name.setVisibility(View.VISIBLE);
            tv_totBalanceFrag.setVisibility(View.VISIBLE);
            fcb_balance_label.setVisibility(View.VISIBLE);
            btn_gift.setVisibility(View.VISIBLE);
            btn_promo.setVisibility(View.VISIBLE);
            btn_replace_card.setVisibility(View.VISIBLE);
            fcb_ll_balance.setVisibility(View.VISIBLE);
            fcb_user_name_label.setVisibility(View.VISIBLE);

        }
        else
        {
            tv_customer_name.setVisibility(View.GONE);
            tv_totBalanceFrag.setVisibility(View.GONE);
            fcb_balance_label.setVisibility(View.GONE);
            btn_gift.setVisibility(View.GONE);
            btn_promo.setVisibility(View.GONE);
            btn_replace_card.setVisibility(View.GONE);
            fcb_ll_balance.setVisibility(View.GONE);
            fcb_user_name_label.setVisibility(View.GONE);

            // Shows the cached card, or a no-connection toast when the cache holds "0".
            GetOfflineCustomerLoyaltyCards();
        }

        SW_Cust_Balance = (SwipeRefreshLayout)v.findViewById(R.id.SW_Cust_Balance);
        // Swiping down calls onRefresh on this fragment, which starts the contact-info request
        // chain.
        SW_Cust_Balance.setOnRefreshListener(this);
        btn_gift.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), GiftActivity.class);
                // The balance extra is added only when a balance object exists; otherwise
                // GiftActivity starts without it.
                if (absherCustBal != null) {
                    intent.putExtra("balance", absherCustBal.getPointsBal());
                }
                // Request code 0 is what onActivityResult matches to refresh the balance after a
                // gift.
                startActivityForResult(intent,0);

            }
        });
        btn_promo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), PromoActivity.class);

                // Promo is started from the host activity with no result expected, so returning
                // from it triggers no refresh.
                getActivity().startActivity(intent);

            }
        });
        return v;
    }


    /**
     * Encodes strCode into a 100-pixel black-on-white QR bitmap and puts it in imageCode; if
     * encoding throws, the error is logged and the previous image stays in place.
     */
    public void applyQR(String strCode) {
        QRGEncoder qrgEncoder = new QRGEncoder(
                strCode, null,
                QRGContents.Type.TEXT,
                100);
        qrgEncoder.setColorBlack(Color.BLACK);
        qrgEncoder.setColorWhite(Color.WHITE);
        // Getting QR-Code as Bitmap
        try {
            Bitmap bitmap = qrgEncoder.getBitmap(0);
            imageCode.setImageBitmap(bitmap);
        } catch (Exception e) {
            Log.v("CustomerBalanceFragment", e.toString());
        }

    }


    /**
     * params[0] is the phone number and params[1] the server function name; for example ("P",
     * "GetCustomerContactInfo") gives json_url + "op=7&param=P&FuncName=GetCustomerContactInfo".
     */
    public void GetCustomerContactInfo(String[] params)
    {

        String json_url = getActivity().getResources().getString(R.string.json_url);
        String Parameters = json_url+"op="+7+"&param="+params[0]+"&FuncName="+params[1];
        AQuery aq;
        aq=new AQuery(getActivity());
        aq.transformer(new GsonTransformer());
        aq.ajax(Parameters, AbsherModel.class, new AjaxCallback<AbsherModel>() {

            @Override
            public void callback(String url, AbsherModel absherModel, AjaxStatus status) {

                // Code 200 is an HTTP success; any other status, including a failed connection,
                // takes the offline branch.
                if (status.getCode() == 200) {

                    int Result = absherModel.getResponseCode();

                    // A server response code of 0 means success; any other value shows the
                    // server's message and stops the refresh spinner.
                    if (Result == 0)
                    {
                        {
                            // Takes the first contact record, so a successful response is expected
                            // to hold at least one.
                            custContactRecord=absherModel.getCustContactRecord().get(0);
                            tv_customer_name.setText(custContactRecord.getFirstName());
                            // Both follow-up requests use the stored phone number; the balance
                            // request stops the spinner, while the card request only updates the
                            // card views.
                            GetAbsherCustomerBalance(appSharedPreferences.GetPref("PHONE_NO").toString(),"Cust","GetCustomerBalance");
                            GetCustomerLoyaltyCards(appSharedPreferences.GetPref("PHONE_NO").toString());
                        }
                    } else {
                        Toast.makeText(getContext(), absherModel.getResponseMessage(), Toast.LENGTH_LONG).show();
                        SW_Cust_Balance.setRefreshing(false);
                    }
                }
                else
                {
                    Toast.makeText(getContext(), getContext().getString(R.string.no_cnn), Toast.LENGTH_LONG).show();
                    // Without a connection the cached card number is shown so the QR stays usable.
                    GetOfflineCustomerLoyaltyCards();
                    SW_Cust_Balance.setRefreshing(false);
                }

            }


        });
    }

    /**
     * Needs three values: phone, record type and function name; for example ("P", "Cust",
     * "GetCustomerBalance") sends param=P|Cust and FuncName=GetCustomerBalance.
     */
    public void GetAbsherCustomerBalance(String... params)
    {

        // Marks the app as busy through a static flag on SplashActivity while this request is
        // running.
        SplashActivity.IS_BUSY=true;
        String json_url = getResources().getString(R.string.json_url);
        String Parameters = json_url+"op="+7+"&param="+params[0]+"|"+params[1]+"&FuncName="+params[2];
        AQuery aq;
        aq=new AQuery(getActivity());
        aq.transformer(new GsonTransformer());
        aq.ajax(Parameters, AbsherModel.class, new AjaxCallback<AbsherModel>() {

            @Override
            public void callback(String url, AbsherModel absherModel, AjaxStatus status) {

                if (status.getCode() == 200) {

                    int Result = absherModel.getResponseCode();

                    if (Result == 0)
                    {
                        {
                            // Replaces the argument balance with the fresh one, so a later gift
                            // launch passes the updated points.
                            absherCustBal = absherModel.getAbsherCustsBals();
                            tv_totBalanceFrag.setText(absherCustBal.getPointsBal());

                        }
                    } else {
                        Toast.makeText(getActivity(), absherModel.getResponseMessage(), Toast.LENGTH_LONG).show();
                        SW_Cust_Balance.setRefreshing(false);
                        // Returning here skips the shared spinner stop below, which was already
                        // done on this line's branch.
                        return;
                    }
                }
                else
                {
                    Toast toast = Toast.makeText(getActivity(), getActivity().getString(R.string.no_cnn), Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    // Clears the busy flag only on a network failure in this callback.
                    SplashActivity.IS_BUSY=false;
                }
                // Reached on success and on network failure; it ends the pull-to-refresh
                // animation.
                SW_Cust_Balance.setRefreshing(false);

            }


        });
    }

    /**
     * Requests the customer's cards with param phone|Card and, on success, shows and caches only
     * the first card; synchronized on the fragment instance.
     */
    private synchronized void GetCustomerLoyaltyCards(String phoneNo) {
        final String json_url = getResources().getString(R.string.json_url);
        String url = json_url + "op=" + 7;
        String Parameters = url + "&param=" + phoneNo+"|"+"Card" + "&FuncName=" + "GetCustomerLoyaltyCards";

        AQuery aq = new AQuery(getActivity());
        aq.transformer(new GsonTransformer());
        aq.ajax(Parameters, AbshCardsModel.class, new AjaxCallback<AbshCardsModel>() {
            @Override
            public void callback(String url, AbshCardsModel abshCardsModel, AjaxStatus status) {

                //    read data received from server
                if (status.getCode() == 200) {
                    ArrayList<CustCard> custCards = abshCardsModel.getCustCards();
                    // An empty card list leaves the current number, QR and cache unchanged.
                    if (!custCards.isEmpty()) {
                        CustCard myCustCard = custCards.get(0);
                        cardNo = myCustCard.getCardNo();
                        applyQR(cardNo);
                        tv_card_no.setText(cardNo);
                        // Caching the number lets GetOfflineCustomerLoyaltyCards show this card
                        // when later requests fail.
                        appSharedPreferences.SetPref("CARD_NO", cardNo);
                    }

                } else {
                    // On failure an alert with the no_cnn key is shown and the view falls back to
                    // the cached card.
                    GeneralFunctions.ShowAlertDialog(getActivity(), "", "no_cnn");
                    GetOfflineCustomerLoyaltyCards();

                }

            }
        });
    }

    /**
     * Shows the card number cached under CARD_NO without any network call.
     */
    private synchronized void GetOfflineCustomerLoyaltyCards()
    {
        // "0" is treated as nothing cached.
        cardNo = appSharedPreferences.GetPref("CARD_NO");
        if(cardNo.equals("0"))
        {
            Toast toast = Toast.makeText(getActivity(), getActivity().getString(R.string.no_cnn), Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }
        else
        {
            // Redraws both the QR and the text from the cached number, so they always match.
            applyQR(cardNo);
            tv_card_no.setText(cardNo);
        }
    }

    /**
     * Refreshes only when the gift screen (request code 0) returns RESULT_OK; other results leave
     * the screen as is.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode == 0) {
            if (resultCode == Activity.RESULT_OK) {
                // Posting to the view runs the refresh on the UI thread after pending work, and
                // onRefresh is called by hand because setRefreshing(true) alone does not notify
                // the listener.
                SW_Cust_Balance.post(new Runnable() {
                    @Override
                    public void run() {
                        SW_Cust_Balance.setRefreshing(true);
                        onRefresh();
                    }
                });
            }
        }
    }

    /**
     * Starts the refresh chain with the contact-info request for the stored phone number.
     */
    @Override
    public void onRefresh() {

            GetCustomerContactInfo(new String[]{appSharedPreferences.GetPref("PHONE_NO").toString(),"GetCustomerContactInfo"});

    }

    /**
     * Builds the dialog for entering a new card number; blank input shows an error and keeps the
     * dialog open, while other input is trimmed (" 1234 " becomes "1234") and passed to the
     * confirmation dialog.
     */
    public synchronized void ShowReplaceCardDialog(final Context context) {
        //Creating Dialog
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog_absher_replace_card);
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            final EditText et_dialog_card_no = (EditText) dialog.findViewById(R.id.et_dialog_new_card_no);
            et_dialog_card_no.setTypeface(tf);
            et_dialog_card_no.requestFocus();
            //Assigning TextView of Dialog from XML
            TextView txtTitle = (TextView) dialog.findViewById(R.id.tv_replace_card_title);
            txtTitle.setTypeface(GeneralFunctions.GetFont(context, true));

            TextInputLayout til_dialog_card_no = (TextInputLayout) dialog.findViewById(R.id.til_dialog_new_card_no);
            til_dialog_card_no.setTypeface(GeneralFunctions.GetFont(context, false));

            //Assigning TextView of Dialog from XML
            final TextView txtDialogError = (TextView) dialog.findViewById(R.id.tv_dialog_error_msg);
            //Assigning Button of Dialog from XML
            Button btnDialog = (Button) dialog.findViewById(R.id.btn_dialog_replace_card);
            btnDialog.setTypeface(GeneralFunctions.GetFont(context, true));
            btnDialog.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                        if (et_dialog_card_no.getText().toString().trim().isEmpty()) {
                            et_dialog_card_no.setError(getString(R.string.absher_msg_card_no));
                            et_dialog_card_no.requestFocus();
                        } else {
                            String cardNo = et_dialog_card_no.getText().toString().trim();
                            // The message argument is a key that ShowAlertYesNoDialog converts
                            // through getMsgConverter.
                            ShowAlertYesNoDialog(getActivity(),"","replace_card_question",cardNo);
                            // The input dialog closes as soon as the confirmation opens, so
                            // cancelling the confirmation means starting over.
                            dialog.dismiss();
                        }



                }
            });


            dialog.show();
        }


    /**
     * Sends a replacement request with params phone, new card number and function name; the passed
     * dialog is dismissed only when the server returns 0.
     */
    public void replaceCard(final Dialog dialog, String... params)
    {

        SplashActivity.IS_BUSY=true;

        String json_url = getResources().getString(R.string.json_url);
        String Parameters = json_url+"op="+7+"&param="+params[0]+"|"+params[1]+"&FuncName="+params[2];
        AQuery aq;
        aq=new AQuery(getActivity());
        aq.transformer(new GsonTransformer());
        aq.ajax(Parameters, AbsherModel.class, new AjaxCallback<AbsherModel>() {

            @Override
            public void callback(String url, AbsherModel mgcCustomer, AjaxStatus status) {

                if (status.getCode() == 200)
                {
                    int Result = mgcCustomer.getResponseCode();

                    if (Result != 0)
                    {

                        // Known failure codes map to message keys: 20 unregistered phone, 50 wrong
                        // card number, 60 card already used, 70 cancelled card; any other code
                        // shows the server's own message.
                        switch (Result) {

                            case 20:
                                GeneralFunctions.ShowAlertDialog(getActivity(),"","phone_no_not_registered");
                                break;
                            case 50:
                                GeneralFunctions.ShowAlertDialog(getActivity(),"","incorrect_card_no");
                                break;
                            case 60:
                                GeneralFunctions.ShowAlertDialog(getActivity(),"","card_used");
                                break;
                            case 70:
                                GeneralFunctions.ShowAlertDialog(getActivity(),"","card_cancelled");
                                break;
                            default:
                                GeneralFunctions.ShowAlertDialog(getActivity(),"",mgcCustomer.getResponseMessage());

                        }
                    }
                    else
                    {

                        // The dialog may be null, so dismissal is guarded.
                        if(dialog != null) {
                            dialog.dismiss();
                        }

                        GeneralFunctions.ShowAlertDialog(getActivity(), "", "success_card_replacement");
                        // params[1] is the new card number; it becomes the field, the cached value
                        // and the QR content together.
                        cardNo =params[1];
                        appSharedPreferences.SetPref("CARD_NO", params[1]);
                        applyQR(cardNo);
                        tv_card_no.setText(cardNo);
                    }
                }
                else
                {
                    GeneralFunctions.ShowAlertDialog(getActivity(),"absher_replace_card","no_cnn");
                    // Clears the busy flag only when the network fails.
                    SplashActivity.IS_BUSY=false;
                }

            }


        });
    }

    /**
     * Shows a non-cancelable yes/no dialog whose title and message are keys converted by
     * getMsgConverter; "Yes" sends the replacement for cardNo and the stored phone, and "No" just
     * closes the dialog.
     */
    public synchronized void ShowAlertYesNoDialog(final Context context, String title, String msg,final  String cardNo)
    {
        //Creating Dialog
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.alert_msg_yes_no);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        //Assigning TextView of Dialog from XML
        TextView txt_alert_title = (TextView) dialog.findViewById(R.id.tv_alert_title);
        txt_alert_title.setTypeface(GeneralFunctions.GetFont(context, true));

        //Assigning Message of Dialog
        TextView txt_msg = (TextView) dialog.findViewById(R.id.tv_alert_msg);
        txt_msg.setTypeface(GeneralFunctions.GetFont(context, false));


        txt_alert_title.setText(GeneralFunctions.getMsgConverter(context,title));
        // An empty converted title hides the title view so no blank gap remains above the message.
        if(txt_alert_title.getText().toString().equals(""))
            txt_alert_title.setVisibility(View.GONE);
        else
        txt_alert_title.setVisibility(View.VISIBLE);
        txt_msg.setText(GeneralFunctions.getMsgConverter(context,msg));

        //Assigning Button of Dialog from XML
        Button btnOk = (Button) dialog.findViewById(R.id.btn_alert_ok);
        btnOk.setTypeface(GeneralFunctions.GetFont(context, true));

        Button btnNo = (Button) dialog.findViewById(R.id.btn_alert_no);
        btnNo.setTypeface(GeneralFunctions.GetFont(context, true));

        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) { String phoneNo = appSharedPreferences.GetPref("PHONE_NO").toString();

                replaceCard(dialog, phoneNo, cardNo,"ReplaceLoyaltyCard");
             // Closes at once without waiting for the response; the success path in replaceCard
             // then dismisses an already closed dialog.
             dialog.dismiss();
            }
        });

        btnNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });


        // With back press and outside taps disabled, only the two buttons can close the dialog.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Click entry point for the replace-card button; it opens the input dialog in the host
     * activity.
     */
    public void replaceCardClick()
    {
        ShowReplaceCardDialog(getActivity());
    }



}
