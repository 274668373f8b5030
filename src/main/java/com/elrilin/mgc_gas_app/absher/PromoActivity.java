/*
 * Shows a single-column list of promotions loaded from the server. onCreate applies the stored or
 * system language before inflating the layout, sets the title font and back arrow, then calls
 * GetPromoItems. That request's callback sets an image URL on each item and attaches a new
 * adapter; a failed request shows the no_cnn alert instead. The up arrow simply goes back.
 */
package com.elrilin.mgc_gas_app.absher;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.elrilin.mgc_gas_app.AppSharedPreferences;
import com.elrilin.mgc_gas_app.GeneralFunctions;
import com.elrilin.mgc_gas_app.GsonTransformer;
import com.elrilin.mgc_gas_app.R;
import com.elrilin.mgc_gas_app.absher.PromoRecyclerView.Data;
import com.elrilin.mgc_gas_app.absher.PromoRecyclerView.PromoItem;
import com.elrilin.mgc_gas_app.absher.PromoRecyclerView.RecyclerAdapter;

import java.util.ArrayList;
import java.util.Locale;

@SuppressWarnings("Duplicates")
public class PromoActivity extends AppCompatActivity {
    private RecyclerView recyclerView;
    private RecyclerAdapter adapter;
    private GridLayoutManager gridLayoutManager;
    private ProgressBar progressBar;
    private ArrayList<PromoItem> items;
    private Typeface tf;
    private TextView tv_promos_title;
    private CustContactRecord custContactRecord;
    private AppSharedPreferences appSharedPreferences;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        //set app language
        GeneralFunctions.SetAppLang(getApplicationContext());

        // The language is set before super.onCreate and applied again below before setContentView
        // so the layout uses localized resources.
        super.onCreate(savedInstanceState);

        // This local variable shadows the field of the same name; the field itself is not assigned
        // in this class.
        AppSharedPreferences appSharedPreferences = new AppSharedPreferences(this);
        String PrefLang = String.valueOf(appSharedPreferences.GetPref("LANG"));
        String devLang = "";
        // A stored value of "0" means follow the system language; any other value is used as the
        // language code.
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
        setContentView(R.layout.activity_promo);


        recyclerView = (RecyclerView) findViewById(R.id.promoRecyclerView);
        progressBar = (ProgressBar) findViewById(R.id.promo_progress);
        tv_promos_title = (TextView) findViewById(R.id.tv_promos_title);
        // A span count of 1 makes the grid a single-column list.
        gridLayoutManager = new GridLayoutManager(this, 1);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(gridLayoutManager);
        tf = GeneralFunctions.GetFont(this, false);

        //set activity title and font
        GeneralFunctions.SetActivityTitle(this,getString(R.string.absher_promo));
        tv_promos_title.setTypeface(GeneralFunctions.GetFont(this, false));

        //enable back button
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Asynchronous; the list stays empty until the callback attaches the adapter.
        GetPromoItems();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void GetPromoItems() {

        String url = getResources().getString(R.string.json_url) + "op=9";
        AQuery aq = new AQuery(this);
        aq.transformer(new GsonTransformer());

        aq.ajax(url, Data.class, new AjaxCallback<Data>() {
            @Override
            public void callback(String url, Data object, AjaxStatus status) {

                // Only HTTP 200 with the promo list counts as success; anything else shows the no_cnn alert,
                // as an answer that does not parse does.
                if (status.getCode() == 200 && object.getListPromoItems() != null && object.getListPromoItems().getListPromoItems() != null) {
                    // The parsed Data object wraps a list object that in turn holds the promo
                    // array, hence the two getters.
                    items = object.getListPromoItems().getListPromoItems();
                    //set image url for each item
                    for (PromoItem rowItem : items) {
                        // Image URL is the promo image base, the item's pId and ".jpg".
                        rowItem.setImgUrl(getString(R.string.image_url_absher_promos) + rowItem.getpId() + ".jpg");
                    }

                    adapter = new RecyclerAdapter(items, PromoActivity.this);
                    recyclerView.setAdapter(adapter);
                } else
                    GeneralFunctions.ShowAlertDialog(PromoActivity.this, "", "no_cnn");


            }
        });
    }


}
