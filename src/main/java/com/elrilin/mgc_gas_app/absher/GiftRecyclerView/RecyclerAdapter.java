/*
 * Shows redemption offers in a RecyclerView, one gift_item row each: an image loaded from the
 * item's URL through AQuery with a progress bar, a description and points label in Arabic or
 * English, and a quantity counter whose value is written back into the item. The adapter hands its
 * ClickListener to each holder, which keeps it only by weak reference. A redeem tap sets the
 * static GiftActivity.REDEAM_BTN_CLICKED flag and reports the position with type "redeemBtn";
 * later redeem taps on any row are ignored until that flag is set back to false.
 */
package com.elrilin.mgc_gas_app.absher.GiftRecyclerView;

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
import com.cepheuen.elegantnumberbutton.view.ElegantNumberButton;
import com.elrilin.mgc_gas_app.AppSharedPreferences;
import com.elrilin.mgc_gas_app.GeneralFunctions;
import com.elrilin.mgc_gas_app.R;
import com.elrilin.mgc_gas_app.absher.GiftActivity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class RecyclerAdapter extends RecyclerView.Adapter<RecyclerAdapter.MyViewHolder> {
    /**
     * The caller's list; the adapter reads items by position and writes quantities into them, so
     * the caller sees those changes.
     */
    private ArrayList<RedemptionOfferItem> items;
    private ClickListener listener;
    private Context context;
    private Typeface tf;



    public RecyclerAdapter(ArrayList<RedemptionOfferItem> items,Context context,ClickListener listener){
        this.listener=listener;
        this.items=items;
        this.context=context;

    }
    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view= LayoutInflater.from(parent.getContext()).inflate(R.layout.gift_item,parent,false);

        return new MyViewHolder(view,listener);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {

        RedemptionOfferItem roi =items.get(position);

        // These AQuery limits are static, so each bind re-applies the same global values. The two
        // false arguments turn off memory and file caching, and a failed load shows
        // R.drawable.not_available.
        AjaxCallback.setNetworkLimit(8);
        BitmapAjaxCallback.setIconCacheLimit(50);
        BitmapAjaxCallback.setCacheLimit(50);
        new AQuery(context).id(holder.imageView).progress(holder.progressBar).image(roi.getItemUrl(), false, false, 0, R.drawable.not_available, null, -1);


        tf = GeneralFunctions.GetFont(context, false);
        holder.btn_points.setTypeface(GeneralFunctions.GetFont(context, false));
        holder.tv_item_info.setTypeface(GeneralFunctions.GetFont(context, false));
        holder.btn_points.setTypeface(GeneralFunctions.GetFont(context, false));
        holder.btn_redeem.setTypeface(GeneralFunctions.GetFont(context, false));
        holder.tv_qty.setTypeface(GeneralFunctions.GetFont(context, false));


        // Set on each bind so the closure captures the item now at this position; a recycled
        // holder would otherwise write counts into the item it showed before.
        holder.qtyElegantNumberButton.setOnClickListener(new ElegantNumberButton.OnClickListener() {
            @Override
            public void onClick(View view) {
                ElegantNumberButton elegantNumberButton = (ElegantNumberButton) view;

                String s=elegantNumberButton.getNumber();
                roi.setQty(s);
            }
        });

        // Restores the stored count so a recycled row does not keep the previous item's number.
        holder.qtyElegantNumberButton.setNumber(roi.getQty());


        // Only "ar" picks the Arabic description and label; any other language code picks the
        // English ones.
        if (getLang().equals("ar")){
            holder.tv_item_info.setText(roi.getArabicPosDescr());


            holder.btn_points.setText("النقاط: "+(roi.getPointsNeedToRedeem()));

        }else {
            holder.tv_item_info.setText(roi.getPosDescr());
            holder.btn_points.setText("Points: "+roi.getPointsNeedToRedeem());
        }

    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Reads the LANG preference on every call, so once per bound row. A stored "0" defers to the
     * system locale, for example "ar" on an Arabic device; any other value, such as "en", is
     * returned unchanged.
     */
    public synchronized   String getLang(){

        AppSharedPreferences appSharedPreferences=new AppSharedPreferences(context);
        String s=String.valueOf(appSharedPreferences.GetPref("LANG"));
        if(s.equals("0"))
        {
            return Resources.getSystem().getConfiguration().locale.getLanguage();
        }

        return  s;

    }
    /**
     * Caches one row's views and forwards redeem taps to the listener.
     */
    public static class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener,View.OnLongClickListener{
        /**
         * A weak reference lets the listener be collected even while holders still exist.
         */
        private WeakReference<ClickListener> listenerRef;
        //all subviews of the item layout
        ImageView imageView;
        ProgressBar progressBar;


        TextView tv_item_info;
        ElegantNumberButton qtyElegantNumberButton;
        TextView tv_qty;

        Button btn_points;
        Button btn_redeem;

        public MyViewHolder(View v,ClickListener listener){

            super(v);
            listenerRef=new WeakReference<>(listener);
            imageView = (ImageView)v.findViewById(R.id.gift_image);
            progressBar = (ProgressBar) v.findViewById(R.id.gift_progress);

            tv_item_info = (TextView) v.findViewById(R.id.tv_item_info);

            btn_points= v.findViewById(R.id.btn_points);

            btn_redeem= v.findViewById(R.id.btn_redeem);
            qtyElegantNumberButton=v.findViewById(R.id.el_counter);

            tv_qty=v.findViewById(R.id.tv_qty);


            // Both views route clicks here, but onClick acts only on the redeem button; the
            // counter's value is recorded by the listener set in onBindViewHolder.
            qtyElegantNumberButton.setOnClickListener(this);
            btn_redeem.setOnClickListener(this);
        }

        public boolean onLongClick(View view) {
            return false;
        }



        @Override
        public void onClick(View view) {
            // The flag is static, so one pending redeem blocks all rows. getAdapterPosition can
            // return RecyclerView.NO_POSITION (-1) while the row is being removed.
            if (view.getId() == btn_redeem.getId() && !GiftActivity.REDEAM_BTN_CLICKED ) {
                GiftActivity.REDEAM_BTN_CLICKED = true;
                listenerRef.get().onPositionClicked(getAdapterPosition(),view,"redeemBtn");


            }
        }
    }
}
