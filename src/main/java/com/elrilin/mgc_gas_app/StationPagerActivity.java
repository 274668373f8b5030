/*
 * Shows every locally stored station as a swipeable page, one Frg_Station fragment per station,
 * with arrow buttons and edge drags that wrap from the last page to the first and back. onCreate
 * first forces the resource locale from the saved "LANG" preference, or the system language when
 * it is "0". It then loads products, stations and services once and hands the same lists to every
 * fragment through the adapter. An optional "ST_ID" extra picks the opening page, and the up
 * button closes the activity.
 */
package com.elrilin.mgc_gas_app;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.Locale;

public class StationPagerActivity extends AppCompatActivity {

    /**
     * Loaded in onCreate in name order for the current language; its size and order define the
     * pager's pages.
     */
    ArrayList<Stations> Lst_Stations = new ArrayList<>();
    ArrayList<Services> Lst_Services = new ArrayList<>();
    ArrayList<Gas_Products> Lst_Gas_Products = new ArrayList<>();
    AppSharedPreferences ObjAppSharedPreferences = new AppSharedPreferences(this);
    String Lang = "";
    private ViewPager mPager;
    private PagerAdapter mPagerAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AppSharedPreferences sharedPreferences = new AppSharedPreferences(this);
        String currentLang = String.valueOf(sharedPreferences.GetPref("LANG"));
        // A stored value of "0" means no language was chosen, so the device's system language is
        // used instead.
        if(currentLang.equals("0")){
            currentLang = Resources.getSystem().getConfiguration().locale.getLanguage();
        }


        // Setting the default locale and updating the resources before setContentView makes the
        // layout and strings inflate in the chosen language.
        Locale locale = new Locale(currentLang);
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());

        Bundle LocBundle = getIntent().getExtras();

        setContentView(R.layout.activity_station_pager);
        GeneralFunctions.SetActivityTitle(this,getString(R.string.stations));

        Lst_Gas_Products = new Gas_Products().getAllGas_Products(StationPagerActivity.this);
        // Because Locale.setDefault ran above, the "0" fallback here yields the same language
        // chosen at the top of onCreate.
        String language = String.valueOf(sharedPreferences.GetPref("LANG"));
        if(language.equals("0")){
            language = Locale.getDefault().getLanguage();
        }
        Lang = language;
        Lst_Stations = new Stations().getAllStations(getApplicationContext(),language);
        Lst_Services = new Services().getServicesWithImages(StationPagerActivity.this);

        mPager = (ViewPager) findViewById(R.id.pager_1);
        mPagerAdapter = new ScreenSlidePagerAdapter(getSupportFragmentManager());
        mPager.setAdapter(mPagerAdapter);

        if (LocBundle != null) {
            String StaId = LocBundle.getString("ST_ID");
            if(StaId != null){
                Stations sta = new Stations();
                sta.Station_ID = StaId;
                // indexOf works because Stations.equals compares only Station_ID, so a bare object
                // holding just the ID finds the full entry. An unknown ID gives -1, which
                // ViewPager clamps to the first page.
                mPager.setCurrentItem(Lst_Stations.indexOf(sta));
            }
        }

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);

        ImageView iv_RightArrow = (ImageView) findViewById(R.id.iv_right_arrow);
        iv_RightArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkFirstLastViewPagerItems(1);
            }
        });

        ImageView iv_LeftArrow = (ImageView) findViewById(R.id.iv_left_arrow);
        iv_LeftArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkFirstLastViewPagerItems(-1);
            }
        });


        // Wraps the pager around its ends when a scroll comes to rest, jumping without animation
        // from the first page to the last and from the last to the first.
        mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            private int mCurrentPosition;
            private int mScrollState;

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                mCurrentPosition = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // handleScrollState runs before mScrollState is updated, so it sees the previous
                // state. A normal swipe goes SETTLING then IDLE and is left alone; IDLE reached
                // straight from dragging, as when a drag on an end page cannot move the pager,
                // triggers the wrap.
                handleScrollState(state);
                mScrollState = state;
            }

            private void handleScrollState(int state) {
                if (state == ViewPager.SCROLL_STATE_IDLE) {
                    setNextItemIfNeeded();
                }
            }

            private void setNextItemIfNeeded() {
                if (!isScrollStateSettling()) {
                    handleSetNextItem();
                }
            }

            private boolean isScrollStateSettling() {
                return mScrollState == ViewPager.SCROLL_STATE_SETTLING;
            }

            private void handleSetNextItem() {
                final int lastPosition = mPager.getAdapter().getCount() - 1;
                if (mCurrentPosition == 0) {
                    mPager.setCurrentItem(lastPosition, false);
                } else if (mCurrentPosition == lastPosition) {
                    mPager.setCurrentItem(0, false);
                }
            }
        });
    }



    /**
     * Moves one page in the direction of i, 1 forward or -1 back, wrapping at both ends. With 5
     * stations the last index is 4: on page 4 with i=1 it jumps to 0, and on page 0 with i=-1 it
     * jumps to 4, both without animation; on page 2 with i=-1 it animates to page 1.
     */
    public void checkFirstLastViewPagerItems(int i) {
        int currentItem = mPager.getCurrentItem();
        // Despite its name this holds the last index, which is count minus one.
        int itemCount = mPager.getAdapter().getCount()-1;

        if(currentItem == 0 && i==-1) {
            mPager.setCurrentItem(itemCount,false);
            return;
        }
        if(currentItem>=itemCount && i==1){
            mPager.setCurrentItem(0,false);
            return;
        }
        mPager.setCurrentItem(currentItem + i, true);
    }



    private class ScreenSlidePagerAdapter extends FragmentStatePagerAdapter {
        public ScreenSlidePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Each page gets its own station plus the shared language and the full product and
            // service lists.
            return Frg_Station.newInstance(Lst_Stations.get(position),Lang,Lst_Gas_Products,Lst_Services);
        }

        @Override
        public int getCount() {
            return Lst_Stations.size();
        }
    }


    @Override
    protected void onResume() {
        GeneralFunctions.SetAppLang(getApplicationContext());
        GeneralFunctions.SetScreenDir(StationPagerActivity.this);
        super.onResume();
    }

    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating anything, so the action bar carries no items beyond the
        // up button.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId())
        {
            // The up arrow enabled in onCreate arrives as android.R.id.home and just finishes the
            // activity.
            case android.R.id.home:
                finish();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }



}
