/*
 * Shows a list of PromoItem as promo_item rows in a RecyclerView. Each row has a remote image
 * loaded through AQuery behind a progress bar, a title, and a button that carries the body text.
 * The adapter keeps the list it was given and reads it by position in both onBindViewHolder and
 * getItemCount, so the list must not be null. The language is read again from preferences on every
 * bind, and that choice selects either the Arabic or the English strings.
 */
package com.elrilin.mgc_gas_app.absher.PromoRecyclerView;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.BitmapAjaxCallback;
import com.elrilin.mgc_gas_app.AppSharedPreferences;
import com.elrilin.mgc_gas_app.GeneralFunctions;
import com.elrilin.mgc_gas_app.R;

import java.util.ArrayList;

public class RecyclerAdapter extends RecyclerView.Adapter<RecyclerAdapter.MyViewHolder> {

    private Context context;
    private Typeface tf;
    private ArrayList<PromoItem> items;

    public RecyclerAdapter(ArrayList<PromoItem> items, Context context) {

        this.items = items;
        this.context = context;
    }


    /**
     * Holds the four child views, looked up once for each inflated row, so that binding does not
     * repeat findViewById.
     */
    public static class MyViewHolder extends RecyclerView.ViewHolder {

        ImageView imageView;
        ProgressBar progressBar;
        TextView tv_item_title;
        Button btn_descr;

        public MyViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.promo_image);
            progressBar = itemView.findViewById(R.id.promo_progress);
            tv_item_title = itemView.findViewById(R.id.tv_promo_item_title);
            btn_descr = itemView.findViewById(R.id.btn_promo_decr);
        }
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself; passing parent still
        // lets the layout's parameters apply.
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.promo_item, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {


        PromoItem model = items.get(position);

        AQuery aq;
        // These AQuery limits are global and are set again on every bind: at most 8 concurrent
        // network fetches and 50 cached bitmaps and icons.
        AjaxCallback.setNetworkLimit(8);
        BitmapAjaxCallback.setIconCacheLimit(50);
        BitmapAjaxCallback.setCacheLimit(50);

        aq = new AQuery(context).id(holder.imageView).progress(holder.progressBar);
        // The arguments turn off the memory and file cache for this call, give no target width
        // (0), show not_available as the fallback, and fade the image in once it loads.
        aq.image(model.getImgUrl(), false, false, 0, R.drawable.not_available, null, AQuery.FADE_IN);

        tf = GeneralFunctions.GetFont(context,false);
        holder.btn_descr.setTypeface(GeneralFunctions.GetFont(context,false));
        holder.tv_item_title.setTypeface(GeneralFunctions.GetFont(context,false));

        // Any other code, such as en or fr, falls through to the English fields.
        if (getLang().equals("ar")){

            holder.tv_item_title.setText(model.getpTitleAr());

            holder.btn_descr.setText(model.getpBodyAr());

        }
        else{
            holder.tv_item_title.setText(model.getpTitleEn());

            holder.btn_descr.setText(model.getpBodyEn());
        }


    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public synchronized String getLang() {
        // String.valueOf turns a null preference into the text "null", so the equals checks here
        // and in onBindViewHolder never throw.
        String tmp_lang = String.valueOf(new AppSharedPreferences(context).GetPref("LANG"));
        // A stored "0" defers to the system locale's language code, for example "ar" on an Arabic
        // device.
        if (tmp_lang.equals("0")){
            tmp_lang = Resources.getSystem().getConfiguration().locale.getLanguage();
        }

        return tmp_lang;
    }
}
