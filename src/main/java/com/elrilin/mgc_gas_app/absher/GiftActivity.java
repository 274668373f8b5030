/*
 * Lists redeemable gift offers from the server and lets the user sort them by points, pick
 * quantities and redeem them against a point balance passed in by the calling activity. onCreate
 * reads the balance and starts GetRedemptionOfferItems, whose callback fills items, sorts them and
 * builds the adapter. A redeem click checks the balance, stores selectedRedemptionOfferItem and
 * opens ShowAlertYesNoDialog. Confirming calls GetCustomerLoyaltyCards, whose callback calls
 * RedeemProduct, which replaces custBal with the server's balance. custBal goes back to the caller
 * when the activity closes.
 */
package com.elrilin.mgc_gas_app.absher;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.cepheuen.elegantnumberbutton.view.ElegantNumberButton;
import com.elrilin.mgc_gas_app.AppSharedPreferences;
import com.elrilin.mgc_gas_app.GeneralFunctions;
import com.elrilin.mgc_gas_app.GsonTransformer;
import com.elrilin.mgc_gas_app.R;
import com.elrilin.mgc_gas_app.Utils;
import com.elrilin.mgc_gas_app.absher.CustCardsModel.AbshCardsModel;
import com.elrilin.mgc_gas_app.absher.CustCardsModel.CustCard;
import com.elrilin.mgc_gas_app.absher.CustCardsModel.RedeemProductResponse;
import com.elrilin.mgc_gas_app.absher.GiftRecyclerView.ClickListener;
import com.elrilin.mgc_gas_app.absher.GiftRecyclerView.ListRedemptionOfferItem;
import com.elrilin.mgc_gas_app.absher.GiftRecyclerView.RecyclerAdapter;
import com.elrilin.mgc_gas_app.absher.GiftRecyclerView.RedemptionOfferItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;

@SuppressWarnings("Duplicates")
public class GiftActivity extends AppCompatActivity {
    private RecyclerView recyclerView;
    private RecyclerAdapter adapter;
    private GridLayoutManager gridLayoutManager;
    private ProgressBar progressBar;
    private ArrayList<RedemptionOfferItem> items;
    private Typeface tf;
    private TextView tv_loyalty_title, tv_balance;
    private CustContactRecord custContactRecord;
    AppSharedPreferences appSharedPreferences;
    /**
     * Static, so it is shared by every instance; set true when the user confirms the dialog and
     * false on decline, on a zero balance or after any RedeemProduct reply.
     */
    public static boolean REDEAM_BTN_CLICKED = false;
    private Spinner spinner_sort;
    /**
     * Index 0 sorts ascending and index 1 descending, matching the branch in onItemSelected; the
     * Arabic array keeps the same order.
     */
    private String[] sortArr_en = {"Points - Low to High","Points - High to low"};
    private String[] sortArr_ar = { "النقاط - من الأقل الى الأكثر","النقاط - من الأكثر الى الأقل" };

@Override
protected void onCreate(Bundle savedInstanceState) {

    //set app language
    GeneralFunctions.SetAppLang(getApplicationContext());

    super.onCreate(savedInstanceState);

    AppSharedPreferences langPrefs = new AppSharedPreferences(this);
    String PrefLang = String.valueOf(langPrefs.GetPref("LANG"));
    String devLang = "";
    // A stored value of "0" means follow the system language; any other value is used directly as
    // the language code.
    if (PrefLang.equals("0")) {
        devLang = Resources.getSystem().getConfiguration().locale.getLanguage();
    } else {
        devLang = PrefLang;
    }
    Locale locale = new Locale(devLang);

    Locale.setDefault(locale);
    Configuration config = new Configuration();
    config.locale = locale;
    getResources().updateConfiguration(config, getResources().getDisplayMetrics());
    setContentView(R.layout.activity_gift);

    appSharedPreferences = new AppSharedPreferences(this);
    recyclerView = (RecyclerView) findViewById(R.id.giftRecyclerView);
    progressBar = (ProgressBar) findViewById(R.id.gift_progress);
    spinner_sort = (Spinner) findViewById(R.id.spinner_sort);
    tv_loyalty_title = (TextView) findViewById(R.id.tv_loyalty_title);
    tv_balance = (TextView) findViewById(R.id.tv_balance);
    // A span count of 1 makes the grid a single-column list.
    gridLayoutManager = new GridLayoutManager(this, 1);
    recyclerView.setHasFixedSize(true);
    recyclerView.setLayoutManager(gridLayoutManager);
    tf = GeneralFunctions.GetFont(this, false);

    //set activity title and font
    GeneralFunctions.SetActivityTitle(this, getString(R.string.absher_gift));
    tv_loyalty_title.setTypeface(GeneralFunctions.GetFont(this, false));
    tv_balance.setTypeface(GeneralFunctions.GetFont(this, false));

    //enable back button
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);

    //get data from prv activity
    Intent intent = getIntent();
    // An empty balance extra becomes 0; otherwise the string is parsed as a long, so the extra
    // must be present and numeric.
    custBal = intent.getStringExtra("balance").equals("") ? 0 : Long.valueOf(intent.getStringExtra("balance"));
    tv_balance.setText(String.valueOf(custBal));

    // The request is asynchronous, so items is still null here; the spinner's first selection
    // event can arrive before the data, and the sort methods return early in that case.
    GetRedemptionOfferItems();

    // Only the language code "ar" selects the Arabic labels; every other language gets the English
    // ones.
    ArrayAdapter<String> aa = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, devLang.equals("ar") ? sortArr_ar : sortArr_en) {
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView v = (TextView) super.getView(position, convertView, parent);
            v.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            v.setTypeface(GeneralFunctions.GetFont(GiftActivity.this, false));
            return v;
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            // Drop-down rows use the drop-down layout with the same 12sp font as the closed spinner.
            TextView v = (TextView) super.getDropDownView(position, convertView, parent);
            v.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            v.setTypeface(GeneralFunctions.GetFont(GiftActivity.this, false));
            return v;
        }
    };
    aa.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    spinner_sort.setAdapter(aa);

    spinner_sort.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

        @Override
        public void onItemSelected(AdapterView<?> adapter, View arg1,
                                   int position, long id) {
            if (position==0){
                sortAscGiftByPoints();
            }else{
                sortDescGiftByPoints();
            }
            // The adapter is null until the offer list has loaded, so this only refreshes rows
            // that exist.
            if (recyclerView.getAdapter() != null)
                recyclerView.getAdapter().notifyDataSetChanged();
            recyclerView.invalidate();
        }
        @Override
        public void onNothingSelected(AdapterView<?> arg0) {
            sortAscGiftByPoints();
            if (recyclerView.getAdapter() != null)
                recyclerView.getAdapter().notifyDataSetChanged();
            recyclerView.invalidate();
        }
    });



}

private void GetRedemptionOfferItems() {

    String url = getResources().getString(R.string.json_url) + "op=7&param=|&FuncName=GetRedemptionOfferItems";
    AQuery aq = new AQuery(this);
    aq.transformer(new GsonTransformer());

    aq.ajax(url, ListRedemptionOfferItem.class, new AjaxCallback<ListRedemptionOfferItem>() {
        @Override
        public void callback(String url, ListRedemptionOfferItem object, AjaxStatus status) {
            // Only HTTP 200 counts as success; any other status, including a failed connection,
            // shows the no_cnn alert and leaves the list empty.
            if (status.getCode() == 200) {
                items = object.getRedemptionOfferItems();
                //set image url for each item and default qty
                for (RedemptionOfferItem rowItem : items) {
                    // Every item starts at quantity 1, so the first redeem cost equals the item's
                    // points.
                    rowItem.setQty("1");
                    // Image URL is the gift image base, then the item's posSrl, then ".jpg"; for
                    // posSrl "123" it ends in "123.jpg".
                    rowItem.setItemUrl(getString(R.string.image_url_absher_gifts) + rowItem.getPosSrl() + ".jpg");
                }
                // The first display follows the spinner's choice, made maybe before the list came.
                if (spinner_sort.getSelectedItemPosition() == 0) sortAscGiftByPoints(); else sortDescGiftByPoints();
                adapter = new RecyclerAdapter(items, GiftActivity.this, new ClickListener() {
                    @Override
                    public void onPositionClicked(int position, View v, String if_clicked) {

                        // if_clicked names the widget pressed inside the row: "redeemBtn" for
                        // redeem, "elnBtn" for the quantity control.
                        if (if_clicked.equals("redeemBtn")) {
                            // With a zero balance the click only clears the flag and shows no
                            // message.
                            if (custBal == 0) {
                                REDEAM_BTN_CLICKED = false;
                            } else {
                                // Cost is quantity times points; for quantity 3 and 150 points the
                                // cost is 450, and redeeming goes on only when custBal is at least
                                // 450.
                                if (custBal >= (Long.valueOf(items.get(position).getQty()) * Long.valueOf(items.get(position).getPointsNeedToRedeem()))) {
                                    // Kept in a field because the confirm dialog and the two later
                                    // requests run asynchronously and need to know which item was
                                    // chosen.
                                    selectedRedemptionOfferItem = items.get(position);
                                    // The "|" placeholder in the message resource is replaced by
                                    // the total points, for example 450.
                                    String msg = getString(R.string.redeem_point_qty_msg).replace("|", String.valueOf((Long.valueOf(items.get(position).getQty())
                                            * Long.valueOf(items.get(position).getPointsNeedToRedeem()))));
                                    msg += getString(R.string.redeem_point_msg);
                                    ShowAlertYesNoDialog(GiftActivity.this, "", msg);
                                } else {
                                    GeneralFunctions.ShowAlertDialog(GiftActivity.this, "", "redeem_insufficient");
                                }
                            }
                        }

                        if (if_clicked.equals("elnBtn")) {
                            // Copies the number button's value into the item so the next redeem
                            // check uses it; notifyDataSetChanged then rebinds every row.
                            items.get(position).setQty(((ElegantNumberButton) v).getNumber());
                            adapter.notifyDataSetChanged();
                        }

                    }

                    @Override
                    public void onLongClicked(int position, View v, String if_clicked) {

                    }
                });
                recyclerView.setAdapter(adapter);
            } else
                GeneralFunctions.ShowAlertDialog(GiftActivity.this, "", "no_cnn");


        }
    });
}

private synchronized void GetCustomerLoyaltyCards(String mobileNo) {
    // The phone number and "Card" are joined with "|" into the param value.
    String url = getResources().getString(R.string.json_url) + "op=7&param=" + mobileNo + "|Card&FuncName=GetCustomerLoyaltyCards";
    AQuery aq = new AQuery(this);
    aq.transformer(new GsonTransformer());
    aq.ajax(url, AbshCardsModel.class, new AjaxCallback<AbshCardsModel>() {
        @Override
        public void callback(String url, AbshCardsModel object, AjaxStatus status) {
            if (status.getCode() == 200) {
                // Only the first card returned is used, so the response must contain at least one
                // card.
                CustCard cardObj = object.getCustCards().get(0);

                // With no selected item the lookup ends without a redeem request.
                if (selectedRedemptionOfferItem != null) {
                    String date_time = Utils.GetDeviceDateTime();
                    // The channel id "1" and device type "ANDROID" are fixed for every request
                    // from this screen.
                    RedeemProduct(cardObj.getCardNo(), selectedRedemptionOfferItem.getPosSrl(), selectedRedemptionOfferItem.getQty(), date_time, "1", "ANDROID");
                }
            } else {
                GeneralFunctions.ShowAlertDialog(GiftActivity.this, "", "no_cnn");
            }
        }

    });
}

private synchronized void RedeemProduct(String cardNo, String posItemCode, String qty, String dateTime, String channelId, String devType) {
    // The six arguments are joined with "|" in this exact order, so the order of the parameters
    // matters.
    String url = getResources().getString(R.string.json_url) + "op=7&param=" + cardNo + "|" + posItemCode + "|" + qty + "|" + dateTime + "|" + channelId + "|" + devType + "&FuncName=RedeemProduct";
    AQuery aq = new AQuery(this);
    aq.transformer(new GsonTransformer());
    aq.ajax(url, RedeemProductResponse.class, new AjaxCallback<RedeemProductResponse>() {
        @Override
        public void callback(String url, RedeemProductResponse response, AjaxStatus status) {
            if (status.getCode() == 200) {
                // Response code "0" is success; the balance is taken from the server's reply
                // rather than subtracted locally.
                if (response.getResponseCode().equals("0")) {
                    custBal = Long.valueOf(response.getPointsBal());
                    tv_balance.setText(String.valueOf(custBal));
                    GeneralFunctions.ShowAlertDialog(GiftActivity.this, "", "successfully_redeem");//Redeem successfully
                } else {
                    GeneralFunctions.ShowAlertDialog(GiftActivity.this, "", "error_in_redeem");
                }
            } else {
                GeneralFunctions.ShowAlertDialog(GiftActivity.this, "", "no_cnn");
            }
            // Cleared on every outcome, success, error or connection failure.
            REDEAM_BTN_CLICKED = false;


        }

    });
}


/**
 * This class assigns it only on a redeem click and does not clear it afterwards, so it holds the
 * last chosen item.
 */
public RedemptionOfferItem selectedRedemptionOfferItem = null;
/**
 * Current point balance: set from the intent, replaced after a successful redeem and returned in
 * onBackPressed.
 */
private long custBal = 0;

/**
 * Sorts items in place by points parsed as Long, so every getPointsNeedToRedeem value must be
 * numeric; callers refresh the adapter themselves.
 */
public void sortAscGiftByPoints() {
    if (items == null) return;
    Collections.sort(items, new Comparator<RedemptionOfferItem>() {
        @Override
        public int compare(RedemptionOfferItem obj1, RedemptionOfferItem obj2) {
            return Long.valueOf(obj1.getPointsNeedToRedeem()).compareTo(Long.valueOf(obj2.getPointsNeedToRedeem()));
        }
    });

}
public void sortDescGiftByPoints() {
    if (items == null) return;
    Collections.sort(items, new Comparator<RedemptionOfferItem>() {
        @Override
        public int compare(RedemptionOfferItem obj1, RedemptionOfferItem obj2) {
            // The arguments are swapped relative to the ascending comparator, giving highest
            // points first.
            return Long.valueOf(obj2.getPointsNeedToRedeem()).compareTo(Long.valueOf(obj1.getPointsNeedToRedeem()));
        }
    });

}


@Override
public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
        case android.R.id.home:
            // The up arrow goes through onBackPressed so the balance is returned just like with
            // the back key.
            onBackPressed();
            return true;
        default:
            return super.onOptionsItemSelected(item);
    }
}


public synchronized void ShowAlertYesNoDialog(final Context context, String title, String msg) {
    final Dialog dialog = new Dialog(context);
    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    dialog.setContentView(R.layout.alert_msg_yes_no);
    dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

    TextView tv_alert_title = (TextView) dialog.findViewById(R.id.tv_alert_title);
    tv_alert_title.setTypeface(GeneralFunctions.GetFont(context, true));

    TextView tv_alert_msg = (TextView) dialog.findViewById(R.id.tv_alert_msg);
    tv_alert_msg.setTypeface(GeneralFunctions.GetFont(context, false));
    tv_alert_title.setText(GeneralFunctions.getMsgConverter(context, title));

    // Callers pass an empty title, so the title view is hidden and the dialog shows only the
    // message.
    if (tv_alert_title.getText().toString().equals("")) {
        tv_alert_title.setVisibility(View.GONE);
    } else {
        tv_alert_title.setVisibility(View.VISIBLE);
    }
    tv_alert_msg.setText(GeneralFunctions.getMsgConverter(context, msg));
    Button btn_ok = (Button) dialog.findViewById(R.id.btn_alert_ok);
    btn_ok.setTypeface(GeneralFunctions.GetFont(context, true));
    Button btn_no = (Button) dialog.findViewById(R.id.btn_alert_no);
    btn_no.setTypeface(GeneralFunctions.GetFont(context, true));

    btn_ok.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Confirming starts the chain: the phone number stored under "PHONE_NO" is used to
            // look up the card, and that callback calls RedeemProduct.
            REDEAM_BTN_CLICKED = true;
            String mobileNo = appSharedPreferences.GetPref("PHONE_NO").toString();
            GetCustomerLoyaltyCards(mobileNo);
            dialog.dismiss();
        }
    });

    btn_no.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            REDEAM_BTN_CLICKED = false;
            dialog.dismiss();
        }
    });

    // The dialog cannot be dismissed by back or an outside touch, so one of the two buttons always
    // runs and sets the flag.
    dialog.setCancelable(false);
    dialog.setCanceledOnTouchOutside(false);
    dialog.show();
}

@Override
public void onBackPressed() {
    //return absher data to previous activity
    Intent returnIntent = new Intent();
    // The balance is returned as a long extra, though it arrived as a string extra.
    returnIntent.putExtra("balance", custBal);
    setResult(Activity.RESULT_OK, returnIntent);
    super.onBackPressed();
}
}
