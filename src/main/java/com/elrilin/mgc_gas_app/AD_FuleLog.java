/*
 * Binds each FuleLog in the list to one rw_fule_log row. Recycled rows reuse the ViewHolderFuleLog
 * kept in their tag. The language is fixed once in the constructor, while LtrFactor is read again
 * on every getView call.
 */
package com.elrilin.mgc_gas_app;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Fuel log adapter: date, litres, kilometres and the result for LtrFactor litres, which
 * FuleLogActivity changes before notifyDataSetChanged.
 */
public class AD_FuleLog extends ArrayAdapter<FuleLog> {

    Context mContext;
    /**
     * getView reads rows from this reference directly rather than through getItem.
     */
    ArrayList<FuleLog> data = null;
    String Lang = "";
    int LtrFactor = 20;

    /**
     * Lang must not be null, because the constructor calls equals on it.
     */
    public AD_FuleLog(Context mContext, ArrayList<FuleLog> data, String Lang, int LtrFactor) {

        super(mContext, R.layout.rw_fule_log, data);
        this.mContext = mContext;
        this.data = data;
        // "0" means no language was chosen, so the system's is used.
        this.Lang = Lang.equals("0") ? Locale.getDefault().getLanguage() : Lang;
        this.LtrFactor = LtrFactor;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolderFuleLog holder;
        // With no recycled row, a new one is inflated and its four TextViews are found once and
        // cached in the tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.rw_fule_log, parent, false);
            holder = new ViewHolderFuleLog();
            holder.txv_TrDate = (TextView) convertView.findViewById(R.id.txv_TrDate);
            holder.txv_Ltr = (TextView) convertView.findViewById(R.id.txv_Ltr);
            holder.txv_KM = (TextView) convertView.findViewById(R.id.txv_KM);
            holder.txv_Result = (TextView) convertView.findViewById(R.id.txv_Result);
            convertView.setTag(holder);
        } else {
            // A recycled row already carries the holder set in the branch above, so no lookups are
            // repeated.
            holder = (ViewHolderFuleLog) convertView.getTag();
        }

        FuleLog ObjFuleLog = data.get(position);
        holder.txv_TrDate.setText(ObjFuleLog.TrDate);
        // The units come from string resources, so they follow the context's language. For
        // example, Qty "40" shows as "40", a space, then the ltr string.
        holder.txv_Ltr.setText(ObjFuleLog.Qty + " " + mContext.getString(R.string.ltr));
        holder.txv_KM.setText(ObjFuleLog.MeterNo + " " + mContext.getString(R.string.km));
        holder.txv_Result.setText(ObjFuleLog.GetResultDesc(LtrFactor, Lang));

        return convertView;
    }
}
