/*
 * Shows the device's stored notifications as a list and lets the user turn new-notification
 * posting on or off. onCreate resolves the display language, fixes the resource locale, inflates
 * the layout and wires the switch and the row taps. onResume reloads the list from storage each
 * time the screen returns, so read flags set in the pager show on the way back. LstNotifications
 * is shared by the row-tap listener and the adapter, and LoadList rebuilds both together, so a
 * tapped position always names the row on screen. Lang is set once here and read by every row to
 * pick Arabic or English text.
 */
package com.elrilin.mgc_gas_app;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;

/**
 * Lists the stored server notifications, newest first; a tap opens it in NotificationsPagerActivity.
 * The switch writes NOTIFIACTIVE ("1"/"0"), which decides whether new ones are posted.
 */
public class NotificationsListActivity extends AppCompatActivity
{
    ListView Lsv_Notifications;
    Switch sw_NotifiActive;
    /**
     * Replaced on each LoadList; the row-tap listener indexes into it by list position.
     */
    ArrayList<Notifications> LstNotifications;
    /**
     * Language code resolved in onCreate; the adapter shows Arabic text only when it is exactly
     * "ar".
     */
    String Lang = "";
    AppSharedPreferences ObjAppSharedPreferences = null;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        ObjAppSharedPreferences = new AppSharedPreferences(this);
        Lang = String.valueOf(ObjAppSharedPreferences.GetPref("LANG"));
        // "0", which is also what an unset preference reads, means follow the device language, so
        // a device set to French gives "fr" here.
        if (Lang.equals("0"))
            Lang = Resources.getSystem().getConfiguration().locale.getLanguage();
        Locale locale = new Locale(Lang);
        // The default locale and the resource configuration are changed before setContentView, so
        // the layout about to be inflated gets its strings in the chosen language.
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());
        setContentView(R.layout.activity_notifications_list);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        GeneralFunctions.SetActivityTitle(this, getString(R.string.notifi));

        sw_NotifiActive = (Switch) findViewById(R.id.sw_NotifiActive);
        // Checked only for exactly "1"; an unset preference reads "0", so the switch starts off.
        sw_NotifiActive.setChecked(String.valueOf(ObjAppSharedPreferences.GetPref("NOTIFIACTIVE")).equals("1"));
        // The listener is attached after setChecked, so setting the starting state does not write
        // the preference back.
        sw_NotifiActive.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                ObjAppSharedPreferences.SetPref("NOTIFIACTIVE", isChecked ? "1" : "0");
            }
        });

        Lsv_Notifications = (ListView) findViewById(R.id.Lsv_Notifications);
        Lsv_Notifications.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(NotificationsListActivity.this, NotificationsPagerActivity.class);
                // N_ID goes to the pager as a String extra; the pager opens at the page whose N_ID
                // matches it.
                intent.putExtra("N_ID", LstNotifications.get(position).N_ID);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onResume()
    {
        // Language and screen direction are applied again on every return, before super.onResume
        // and before the list reloads.
        GeneralFunctions.SetAppLang(getApplicationContext());
        GeneralFunctions.SetScreenDir(this);
        super.onResume();
        // Reloading here rather than in onCreate picks up notifications stored or marked read
        // while this screen was hidden.
        LoadList();
    }

    void LoadList()
    {
        LstNotifications = new Notifications().getAllNotifications(this);
        // N_ID is the server's number and grows with each notification, so the highest is the newest.
        Collections.sort(LstNotifications, new Comparator<Notifications>() {
            @Override
            public int compare(Notifications n1, Notifications n2) {
                // The IDs are compared as numbers, highest first: for IDs "3" and "10", compare(n1
                // = "3", n2 = "10") gives 10 - 3 = 7, so "10" comes first, whereas text order
                // would put "3" first.
                return Integer.parseInt(n2.N_ID) - Integer.parseInt(n1.N_ID);
            }
        });
        // A new adapter over the freshly sorted list, so the positions in the list match the list
        // the tap listener reads.
        Lsv_Notifications.setAdapter(new AD_Notifications(this, LstNotifications));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // The action bar's up arrow closes this screen rather than starting a parent screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Notification rows: date, title and body in the chosen language.
     */
    class AD_Notifications extends ArrayAdapter<Notifications> {

        AD_Notifications(Context mContext, ArrayList<Notifications> data) {
            // The ArrayAdapter holds data itself, so getItem(position) below reads the same list
            // the activity sorted.
            super(mContext, R.layout.rw_notifi, data);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolderNotifi holder;
            // A row is inflated only when no recycled view is offered; its three TextViews are
            // looked up once and kept in the holder set as the view's tag.
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.rw_notifi, parent, false);
                holder = new ViewHolderNotifi();
                holder.txv_Date = (TextView) convertView.findViewById(R.id.txv_Date);
                holder.txv_Title = (TextView) convertView.findViewById(R.id.txv_Title);
                holder.txv_Body = (TextView) convertView.findViewById(R.id.txv_Body);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolderNotifi) convertView.getTag();
            }

            Notifications ObjNotifications = getItem(position);
            holder.txv_Date.setText(ObjNotifications.N_Date);
            // Only "ar" picks the Arabic fields; every other language, such as a system language
            // "fr", shows the English title and body.
            if (Lang.equals("ar")) {
                holder.txv_Title.setText(ObjNotifications.N_TitleAr);
                holder.txv_Body.setText(ObjNotifications.N_BodyAr);
            } else {
                holder.txv_Title.setText(ObjNotifications.N_TitleEn);
                holder.txv_Body.setText(ObjNotifications.N_BodyEn);
            }
            return convertView;
        }
    }
}
