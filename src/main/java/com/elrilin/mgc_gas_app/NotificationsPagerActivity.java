/*
 * Shows the stored notifications one per page, starts at the page whose N_ID matches the extra,
 * and marks each page that gets shown as read. onCreate loads the list once, sets the pager
 * adapter, and adds a page-change listener that calls SetRead. After that it selects the starting
 * page and marks it read directly. The list's index is the page index for the adapter, the
 * listener and SetRead alike. finish is overridden, so the up arrow, back navigation and any other
 * call to finish all go through the OpenMain check.
 */
package com.elrilin.mgc_gas_app;

import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Pages through the stored notifications, opened at the String extra N_ID; the shown one is
 * marked read. Opened from a system notification (extra OpenMain), leaving it opens the main
 * screen.
 */
public class NotificationsPagerActivity extends AppCompatActivity {

    /**
     * Read once in onCreate, in the order getAllNotifications returns; page n shows element n.
     */
    ArrayList<Notifications> Lst_Notifications = new ArrayList<>();
    /**
     * Resolved like the list screen's language; "0" becomes the device language. It is handed to
     * every page fragment.
     */
    String Lang = "";
    private ViewPager mPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AppSharedPreferences sharedPreferences = new AppSharedPreferences(this);
        Lang = String.valueOf(sharedPreferences.GetPref("LANG"));
        if (Lang.equals("0")) {
            Lang = Resources.getSystem().getConfiguration().locale.getLanguage();
        }
        Locale locale = new Locale(Lang);
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());

        setContentView(R.layout.activity_notifications_pager);
        GeneralFunctions.SetActivityTitle(this, getString(R.string.notifi));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Loaded before the adapter is set, so getCount already reports the full size.
        Lst_Notifications = new Notifications().getAllNotifications(this);

        mPager = (ViewPager) findViewById(R.id.pager_1);
        mPager.setAdapter(new ScreenSlidePagerAdapter(getSupportFragmentManager()));
        mPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                SetRead(position);
            }
        });

        // Index stays 0 when the extra is absent or matches no stored N_ID (equals(null) is
        // false), so the first page opens.
        int Index = 0;
        String N_ID = getIntent().getStringExtra("N_ID");
        for (int i = 0; i < Lst_Notifications.size(); i++) {
            if (Lst_Notifications.get(i).N_ID.equals(N_ID))
                Index = i;
        }
        mPager.setCurrentItem(Index);
        // onPageSelected fires only when the page changes, so a start at page 0 would never be
        // marked without this call.
        SetRead(Index);
    }

    void SetRead(int position) {
        // Guards an empty list, where Index 0 names no notification.
        if (position >= Lst_Notifications.size())
            return;
        Notifications ObjNotifications = Lst_Notifications.get(position);
        // The in-memory copy is updated first, so UpdateIsRead writes IsRead = 1 for this
        // notification.
        ObjNotifications.IsRead = 1;
        ObjNotifications.UpdateIsRead(this);
    }

    private class ScreenSlidePagerAdapter extends FragmentStatePagerAdapter {
        public ScreenSlidePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // FragmentStatePagerAdapter asks for a page only when it is needed and may destroy
            // pages off screen, so each call builds a new fragment from the list entry.
            return Frg_ShowNotifi.newInstance(Lst_Notifications.get(position), Lang);
        }

        @Override
        public int getCount() {
            return Lst_Notifications.size();
        }
    }

    @Override
    protected void onResume() {
        // Language and screen direction are applied again before super.onResume on every return.
        GeneralFunctions.SetAppLang(getApplicationContext());
        GeneralFunctions.SetScreenDir(this);
        super.onResume();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void finish() {
        // A system notification opens this screen on its own, so leaving it goes to the main screen.
        if (getIntent().getBooleanExtra("OpenMain", false))
            startActivity(new Intent(this, NavigationDrawerActivity.class));
        super.finish();
    }
}
