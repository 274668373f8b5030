/*
 * Shows a side drawer of app options, labelled in the chosen language, and puts a BlankFragment in
 * the content frame at start. The "LANG" preference picks the language, with "0" meaning follow
 * the system, and it is applied to the resources before the layout is inflated. Tapping a drawer
 * row only records its index and closes the drawer. The toggle's close callback then passes that
 * option to OpenProg. Here only option 4 reacts: it flips the stored language and restarts on
 * NavigationDrawerActivity in a new task.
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
import androidx.fragment.app.FragmentManager;

import com.elrilin.mgc_gas_app.absher.BlankFragment;
import com.languages_utils.LocaleHelper;

import java.util.ArrayList;
import java.util.Locale;

public class NavigationDrawerActivity1 extends AppCompatActivity implements BlankFragment.OnFragmentInteractionListener {

    /**
     * Drawer-related views.
     */
    DrawerLayout mDrawerLayout;
    ListView mDrawerList;
    ActionBarDrawerToggle mDrawerToggle;
    LinearLayout LL;

    /**
     * Member variables.
     */
    ArrayList<UserOptions> LstUserOptions;
    /**
     * Index into LstUserOptions of the row tapped while the drawer was open, or -1 when nothing is
     * pending; the click listener sets it and onDrawerClosed uses it and resets it.
     */
    int UserOptionsIndx = -1;
    /**
     * setMenu hides menuItem while this is 1; no code in this class changes it.
     */
    int CurrentFrg = 1;
    AppSharedPreferences ObjAppSharedPreferences = new AppSharedPreferences(this);

    Menu menu;
    MenuItem menuItem;
    String Lang = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // This local Lang shadows the field. A stored "0" means no explicit choice, so the system
        // language is used, e.g. "0" on an Arabic device gives "ar".
        String Lang = String.valueOf(new AppSharedPreferences(this).GetPref("LANG"));
        if (Lang.equals("0")) {
            Lang = Resources.getSystem().getConfiguration().locale.getLanguage();
        }

        // The locale is set before setContentView so that the inflated layout and its strings use
        // the chosen language.
        Locale myLocale = new Locale(Lang);
        Locale.setDefault(myLocale);
        android.content.res.Configuration config = new android.content.res.Configuration();
        config.locale = myLocale;
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());

        setContentView(R.layout.activity_navigation_drawer);
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mDrawerList = (ListView) findViewById(R.id.drawer);
        LL = (LinearLayout) findViewById(R.id.LL);

        int width = getResources().getDisplayMetrics().widthPixels;
        // The drawer panel LL gets two thirds of the screen width. For example, 1080 px gives 360
        // and a width of 720. Integer division drops the remainder, so 1000 px gives 333 and then
        // 666.
        int leftMarginNeeded = width / 3;

        ViewGroup.LayoutParams params = LL.getLayoutParams();
        params.width = leftMarginNeeded * 2;
        LL.setLayoutParams(params);

        // This must run before the adapter is built, because it fills LstUserOptions, the list the
        // adapter shows.
        updateViews(Lang);

        DrawerItemAD Adapter = new DrawerItemAD(NavigationDrawerActivity1.this, R.layout.rw_station, LstUserOptions);
        mDrawerList.setAdapter(Adapter);

        mDrawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {

                // Position 0 is the blank entry updateViews puts first, so a tap on it does
                // nothing and leaves UserOptionsIndx at -1.
                if (position == 0) {
                    return;
                }

                // List positions match LstUserOptions indices one to one. The action waits until
                // the drawer has finished closing.
                UserOptionsIndx = position;

                // Clearing the check and the selection keeps the tapped row from staying
                // highlighted the next time the drawer opens.
                mDrawerList.setItemChecked(position, false);
                mDrawerList.setSelection(-1);
                mDrawerLayout.closeDrawer(LL);
            }
        });

        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, R.string.app_name, R.string.app_name) {
            @Override
            public void onDrawerClosed(View view) {
                // Runs the option picked before the close. A swipe or toggle close leaves -1 and
                // runs nothing. The reset afterwards keeps later closes from repeating the same
                // option.
                if (UserOptionsIndx != -1) {
                    OpenProg(LstUserOptions.get(UserOptionsIndx));
                }

                super.onDrawerClosed(view);
                // Rebuilds the action bar menu for the drawer's new open or closed state.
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

        // Fragment number 1 creates a BlankFragment. add is used rather than replace, so each call
        // puts one more fragment into content_frame.
        setFragment(1);

    }

    public void setFragment(int fragment_no) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        BlankFragment mFragment = null;

        if (fragment_no == 1) {
            mFragment = new BlankFragment();
        }

        fragmentManager.beginTransaction()
                .add(R.id.content_frame, mFragment)
                .commit();
    }

    public void setMenu() {

        // menuItem is null-checked because it may not be set when this runs.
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

    void OpenProg(UserOptions obj) {
        // Options are matched by OptionNo, not by list position. Only 4, the last row in the
        // drawer, does anything here.
        if (obj.OptionNo == 4) {
            LangSel();
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Brings the drawer indicator in line with the drawer state after any restore.
        mDrawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(android.content.res.Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mDrawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public void onBackPressed() {
        // Back closes an open drawer, and with the drawer closed leaves the screen as usual. While
        // mDrawerList is GONE, even an open drawer stays open.
        if (mDrawerLayout.isDrawerOpen(LL)) {
            if (mDrawerList.getVisibility() == View.GONE) {
                return;
            }
            mDrawerLayout.closeDrawer(LL);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // This if has no braces, so the nested test applies only to the home button. Home is
        // swallowed while the drawer list is hidden, so the toggle cannot move the drawer.
        if (item.getItemId() == android.R.id.home)
            if (mDrawerList.getVisibility() == View.GONE) {
                return true;
            }

        if (mDrawerToggle.onOptionsItemSelected(item)) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    public void LangSel() {
        AppSharedPreferences ObjAppSharedPreferences = new AppSharedPreferences(this);
        String Lang = String.valueOf(ObjAppSharedPreferences.GetPref("LANG"));

        // Flips between "ar" and "en". For "0" it flips away from the system language, e.g. system
        // "ar" stores "en". Any unrecognised value stores "ar".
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

        // NavigationDrawerActivity is started as a new task that clears the current one, so back
        // does not return to this screen.
        Intent ObjIntent = new Intent(getApplicationContext(), NavigationDrawerActivity.class);
        ObjIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(ObjIntent);
        // Called straight after startActivity, so the from_middle and to_middle animations apply
        // to this switch.
        overridePendingTransition(R.anim.from_middle, R.anim.to_middle);

        finish();
        recreate();
    }

    public void onFragmentInteraction(Uri uri) {

    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // The base context is passed through LocaleHelper.onAttach before any resources are
        // resolved from it.
        super.attachBaseContext(LocaleHelper.onAttach(newBase));
    }

    public void onChangeToARClicked() {
        updateViews("ar");
    }

    public void onChangeToENClicked() {
        updateViews("en");
    }

    /**
     * Labels and the title are read from the context LocaleHelper.setLocale returns for
     * languageCode, not from the activity's own resources.
     */
    private void updateViews(String languageCode) {
        Context context = LocaleHelper.setLocale(this, languageCode);
        Resources resources = context.getResources();

        GeneralFunctions.SetActivityTitle(this, resources.getString(R.string.app_name));

        // This order is the drawer order. Each row carries an OptionNo that OpenProg switches on,
        // e.g. position 0 is the blank header and position 8 holds OptionNo 4.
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
    }


}
