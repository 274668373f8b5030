/*
 * Binds each Stations entry to an rw_station row. It uses the Arabic name and address only when
 * Lang is exactly "ar", and English otherwise. Rows are recycled through a ViewHolderOption stored
 * in the view's tag. Each bind sets a new click listener on LL_1, which starts
 * StationPagerActivity with the station's Station_ID under "ST_ID".
 */
package com.elrilin.mgc_gas_app;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Station list adapter: name, address and distance in the chosen language; a tap opens the
 * station's details, as the map's info window does.
 */
public class AD_StationsList extends ArrayAdapter<Stations> {

    Context mContext;
    ArrayList<Stations> data = null;
    String Lang = "";

    public AD_StationsList(Context mContext, ArrayList<Stations> data, String Lang) {

        super(mContext, R.layout.rw_station, data);
        this.mContext = mContext;
        this.data = data;
        // Unlike AD_FuleLog, "0" is not resolved here, so an unset language falls to the English
        // branch in getView. A null Lang fails there at equals.
        this.Lang = Lang;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolderOption holder;
        // A null convertView means there is no row to recycle, so one is inflated and its views
        // are cached in a new holder.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.rw_station, parent, false);
            holder = new ViewHolderOption();
            holder.LL_1 = (LinearLayout) convertView.findViewById(R.id.LL_1);
            holder.LL_2 = (LinearLayout) convertView.findViewById(R.id.LL_2);
            holder.txv_StationName = (TextView) convertView.findViewById(R.id.txv_StationName);
            holder.txv_StationAddress = (TextView) convertView.findViewById(R.id.txv_StationAddress);
            holder.txv_StationDist = (TextView) convertView.findViewById(R.id.txv_StationDist);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolderOption) convertView.getTag();
        }

        // Declared final so the click listener below can capture it.
        final Stations ObjStations = data.get(position);
        // The test is case-sensitive, so "AR" or "ar-SA" shows the English fields.
        if (Lang.equals("ar")) {
            holder.txv_StationName.setText(ObjStations.StationName_Ar);
            holder.txv_StationAddress.setText(ObjStations.StationLocation_Ar);
        } else {
            holder.txv_StationName.setText(ObjStations.StationName_En);
            holder.txv_StationAddress.setText(ObjStations.StationLocation_En);
        }
        // StationDist is empty until op=2 has measured it from a location fix; op=2 sends it with its unit.
        if (ObjStations.StationDist == null || ObjStations.StationDist.trim().equals(""))
            holder.txv_StationDist.setText("");
        else
            holder.txv_StationDist.setText(ObjStations.StationDist);

        // The listener is replaced on every bind. A recycled row therefore opens the station it
        // now shows, not the one it was first inflated for.
        holder.LL_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, StationPagerActivity.class);
                // The receiving activity reads the station's id under this key.
                intent.putExtra("ST_ID", ObjStations.Station_ID);
                mContext.startActivity(intent);
            }
        });

        return convertView;
    }
}
