/*
 * Shows a side drawer of app options, labelled in the chosen language, over a content frame that
 * swaps between a station list and a station map. The "LANG" preference picks the locale before
 * inflation. Drawer taps are stored and run only once the drawer has closed, and OpenProg maps
 * each option number to a fragment swap, another activity, a dialog, or a language flip with
 * restart. setFragment records which content is shown in CurrentFrg, and setMenu reads it to show
 * or hide the action_goto menu item. onCreateOptionsMenu calls setMenu again once the menu exists.
 */
package com.elrilin.mgc_gas_app;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.elrilin.mgc_gas_app.absher.AbsherCustomerActivity;
import com.elrilin.mgc_gas_app.absher.AbsherMainActivity;
import com.elrilin.mgc_gas_app.absher.BlankFragment;
import com.languages_utils.LocaleHelper;

import java.util.ArrayList;
import java.util.Locale;

public class NavigationDrawerActivity extends AppCompatActivity implements BlankFragment.OnFragmentInteractionListener {

    /**
     *  Drawer-related views.
     */
    DrawerLayout mDrawerLayout;
    ListView mDrawerList;
    ActionBarDrawerToggle mDrawerToggle;
    LinearLayout LL;

    /**
     * ShowPrice puts this view into the drawer panel in place of the option list.
     */
    View activity_fule_price;

    /**
     *  Member variables.
     */
    ArrayList<UserOptions> LstUserOptions;
    int UserOptionsIndx = -1;
    /**
     * 1 while the station list is shown, anything else for the map. setFragment sets it and
     * setMenu reads it.
     */
    int CurrentFrg = 1;
    AppSharedPreferences ObjAppSharedPreferences = null;

    Menu menu;
    MenuItem menuItem;
    String Lang = "";

    /**
     * setFragment puts ObjFrg_StationList in for fragment 1 and ObjStationsInMapActivity for any
     * other number.
     */
    Frg_StationList ObjFrg_StationList;
    StationsInMapActivity ObjStationsInMapActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A stored "0" means no explicit choice, so the system language is used. This local
        // shadows the Lang field.
        String Lang = String.valueOf(new AppSharedPreferences(this).GetPref("LANG"));
        if (Lang.equals("0")) {
            Lang = Resources.getSystem().getConfiguration().locale.getLanguage();
        }

        // Applied before setContentView so the layout inflates in the chosen language.
        Locale myLocale = new Locale(Lang);
        Locale.setDefault(myLocale);
        android.content.res.Configuration config = new android.content.res.Configuration();
        config.locale = myLocale;
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());

        setContentView(R.layout.activity_navigation_drawer);
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mDrawerList = (ListView) findViewById(R.id.drawer);
        LL = (LinearLayout) findViewById(R.id.LL);

        // The drawer panel is two thirds of the screen width, e.g. 1080 px gives 720 px.
        int width = getResources().getDisplayMetrics().widthPixels;
        int leftMarginNeeded = width / 3;

        ViewGroup.LayoutParams params = LL.getLayoutParams();
        params.width = leftMarginNeeded * 2;
        LL.setLayoutParams(params);

        // Fills LstUserOptions, which the adapter on the next lines needs.
        updateViews(Lang);

        DrawerItemAD Adapter = new DrawerItemAD(NavigationDrawerActivity.this, R.layout.rw_station, LstUserOptions);
        mDrawerList.setAdapter(Adapter);

        mDrawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {

                // Row 0 is the blank header entry and is ignored.
                if (position == 0) {
                    return;
                }

                // The tapped position is stored, and onDrawerClosed runs it after the close
                // animation.
                UserOptionsIndx = position;
                mDrawerList.setItemChecked(position, false);
                mDrawerList.setSelection(-1);
                mDrawerLayout.closeDrawer(LL);
            }
        });

        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, R.string.app_name, R.string.app_name) {
            @Override
            public void onDrawerClosed(View view) {
                // Runs the option picked before the close, then clears the index so later closes
                // do nothing.
                if (UserOptionsIndx != -1) {
                    OpenProg(LstUserOptions.get(UserOptionsIndx));
                }

                super.onDrawerClosed(view);
                invalidateOptionsMenu();
                UserOptionsIndx = -1;
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                invalidateOptionsMenu();
            }
        };

        mDrawerLayout.setDrawerListener(mDrawerToggle);

        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Starts on the map content. The options menu may not exist yet, so setMenu relies on its
        // null checks, and onCreateOptionsMenu applies the visibility later.
        setFragment(2);
    }

    /**
     * action_goto is looked up again from the stored menu on each call. It is hidden while
     * CurrentFrg is 1 and shown otherwise. Both menu and menuItem are null until
     * onCreateOptionsMenu runs.
     */
    public void setMenu() {
        if (menu != null) {
            menuItem = menu.findItem(R.id.action_goto);
        }

        if (CurrentFrg == 1) {
            if (menuItem != null) menuItem.setVisible(false);
        }
        else {
            if (menuItem != null) menuItem.setVisible(true);
        }
    }

    @Override
    protected void onResume() {
        // The app language and screen direction are reapplied before super.onResume on every
        // return to the activity.
        GeneralFunctions.SetAppLang(getApplicationContext());
        GeneralFunctions.SetScreenDir(this);
        super.onResume();
    }

    public void setFragment(int fragment_no) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        Fragment mFragment = null;

        // CurrentFrg is recorded and the menu updated before the transaction, so the action bar
        // matches the new content at once.
        CurrentFrg = fragment_no;

        setMenu();

        if (fragment_no == 1) {
            ObjFrg_StationList = Frg_StationList.newInstance(this, StationsInMapActivity.Lst_Stations);

            mFragment = ObjFrg_StationList;
        }
        else {
            ObjStationsInMapActivity = StationsInMapActivity.newInstance(this, null);
            // The map reads the splash's permessionsIsGranted extra from its arguments.
            ObjStationsInMapActivity.setArguments(getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle());
            mFragment = ObjStationsInMapActivity;
        }
        // replace removes whatever content_frame held, and the "MY_FRAGMENT" tag lets the shown
        // fragment be found by tag.
        fragmentManager.beginTransaction().replace(R.id.content_frame, mFragment, "MY_FRAGMENT")
                .commit();
    }

    void OpenProg(UserOptions obj) {
        // Matches on OptionNo, not on list position. For example, a tap on position 3 carries
        // OptionNo 7 and opens the oil change dialog.
        switch (obj.OptionNo) {
            case 1:
                // Clears the stations list shared through StationsInMapActivity.Lst_Stations,
                // which setFragment also reads by class name, before showing the list content.
                ObjStationsInMapActivity.Lst_Stations = null;
                setFragment(1);
                break;
            case 2:
                startActivity(new Intent(getApplicationContext(), FulePriceActivity.class));
                break;
            case 3:
                startActivity(new Intent(getApplicationContext(), StationsInMapActivity.class));
                break;
            case 4:
                // Flips the stored language and restarts, so this activity finishes.
                LangSel();
                break;
            case 5:
                startActivity(new Intent(getApplicationContext(), NotificationsListActivity.class));
                break;
            case 6:
                startActivity(new Intent(getApplicationContext(), FeedBackActivity.class));
                break;
            case 7:
                GeneralFunctions.ShowOilChangeDialog(NavigationDrawerActivity.this);
                break;
            case 8:
                startActivity(new Intent(getApplicationContext(), FuleLogActivity.class));
                break;
            case 9:
                startActivity(new Intent(getApplicationContext(), FuleOrdersActivity.class));
                break;
            case 11:
                startActivity(new Intent(this, new AppSharedPreferences(this).GetPref("LOGED_IN").equals("1") ? AbsherCustomerActivity.class : AbsherMainActivity.class));
                break;
        }
    }

    /**
     * While the list is GONE, onBackPressed and the home button cannot close the drawer, so this
     * panel stays until HidePrice. HidePrice reverses these steps in the opposite order.
     */
    void ShowPrice() {
        mDrawerList.setVisibility(View.GONE);
        LL.addView(activity_fule_price);
    }

    void HidePrice() {
        LL.removeView(activity_fule_price);
        mDrawerList.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        mDrawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(android.content.res.Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mDrawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu is kept for setMenu, which sets action_goto's visibility from CurrentFrg.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        this.menu = menu;
        setMenu();
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        // action_goto (shown only on the map) frames the user and the nearest station.
        if (id == R.id.action_goto) {
            ObjStationsInMapActivity.GoToNearStation(ObjStationsInMapActivity.getGoogleMap());
            return true;
        }

        // This if has no braces, so the nested test covers only the home button. Home is swallowed
        // while the drawer list is hidden.
        if (item.getItemId() == android.R.id.home)
            if (mDrawerList.getVisibility() == View.GONE) {
                return true;
            }

        if (mDrawerToggle.onOptionsItemSelected(item)) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {

        // Back closes an open drawer with its list showing, and does nothing while the price panel
        // replaces the list. With the drawer closed it leaves the screen as usual.
        if (mDrawerLayout.isDrawerOpen(LL)) {
            if (mDrawerList.getVisibility() == View.GONE) {
                return;
            }
            mDrawerLayout.closeDrawer(LL);
        } else {
            super.onBackPressed();
        }
    }

    public void LangSel() {
        AppSharedPreferences ObjAppSharedPreferences = new AppSharedPreferences(this);
        String Lang = String.valueOf(ObjAppSharedPreferences.GetPref("LANG"));

        // Toggles "ar" and "en". For "0" it flips away from the system language, e.g. system "en"
        // stores "ar". An unknown value stores "ar".
        switch (Lang) {
            case "0":
                if (Resources.getSystem().getConfiguration().locale.getLanguage().equals("ar")) {
                    ObjAppSharedPreferences.SetPref("LANG", "en");
                } else {
                    ObjAppSharedPreferences.SetPref("LANG", "ar");
                }
                break;
            case "ar":
                ObjAppSharedPreferences.SetPref("LANG", "en");
                break;
            case "en":
                ObjAppSharedPreferences.SetPref("LANG", "ar");
                break;
            default:
                ObjAppSharedPreferences.SetPref("LANG", "ar");
                break;
        }

        // NavigationDrawerActivity starts in a new task that clears this one, so back cannot
        // return here.
        Intent ObjIntent = new Intent(getApplicationContext(), NavigationDrawerActivity.class);
        ObjIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(ObjIntent);
        overridePendingTransition(R.anim.from_middle, R.anim.to_middle);

        finish();
        recreate();
    }

    public void onFragmentInteraction(Uri uri) {
        
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // The base context is passed through LocaleHelper.onAttach before any resources are
        // resolved.
        super.attachBaseContext(LocaleHelper.onAttach(newBase));
    }

    private void updateViews(String languageCode) {
        // The title and labels come from the context LocaleHelper.setLocale returns for
        // languageCode, not from the activity's own resources.
        Context context = LocaleHelper.setLocale(this, languageCode);
        Resources resources = context.getResources();

        GeneralFunctions.SetActivityTitle(this, resources.getString(R.string.app_name));

        // This is the drawer order, and OpenProg switches on each row's OptionNo. For example,
        // position 1 holds option 1 (station list) and position 8 holds option 4 (language).
        LstUserOptions = new ArrayList<>();
        LstUserOptions.add(new UserOptions(0, "", 0));
        LstUserOptions.add(new UserOptions(1, resources.getString(R.string.stations), R.mipmap.gas_station));
        LstUserOptions.add(new UserOptions(2, resources.getString(R.string.fule_prices), R.mipmap.fule_price));
        LstUserOptions.add(new UserOptions(7, resources.getString(R.string.change_oil_rem), R.mipmap.reminder));
        LstUserOptions.add(new UserOptions(8, resources.getString(R.string.fuel_efficiency), R.mipmap.fuel_efficiency));
        LstUserOptions.add(new UserOptions(5, resources.getString(R.string.notifi), R.mipmap.notifi));
        LstUserOptions.add(new UserOptions(6, resources.getString(R.string.contact_us), R.mipmap.feedback));
        LstUserOptions.add(new UserOptions(9, resources.getString(R.string.diesel_orders), R.mipmap.gas_order));
        LstUserOptions.add(new UserOptions(4, resources.getString(R.string.lang_sel), R.mipmap.lang_sel));
        LstUserOptions.add(new UserOptions(11, resources.getString(R.string.loyalty_program), R.mipmap.loyalty));
    }

}
