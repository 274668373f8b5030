/*
 * Exercises the station screens against data loaded from BackendServer. loadAppData stores what
 * the splash would store: it reads the op=1 JSON with Gson, writes products, stations and services
 * to the database, sets the e-fill URL, the call-centre number and English as the language, and
 * saves an image for each service. Most tests open NavigationDrawerActivity through startMain,
 * which simulates a GPS location before the activity starts. Helpers then click a view and idle
 * the main looper before reading the next started intent or the latest dialog.
 */
package com.elrilin.mgc_gas_app;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.GsonBuilder;

import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.xms.g.maps.ExtensionMap;
import org.xms.g.maps.SupportMapFragment;
import org.xms.g.maps.model.LatLng;
import org.xms.g.maps.model.Marker;

/** Jobs 3 to 6: stations map, list, search, station details, fuel prices. */
@RunWith(RobolectricTestRunner.class)
public class StationsJobsTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** What the splash (job 1) leaves behind: op=1 in the database and preferences, the service images saved. */
    @Before
    public void loadAppData() throws Exception {
        TestSupport.startServer();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        GsonDataMaster_AppData d;
        // Requests op=1 directly from the json_url string and decodes the stream as UTF-8.
        try (InputStreamReader in = new InputStreamReader(new URL(app.getString(R.string.json_url) + "op=1").openStream(), UTF_8)) {
            d = new GsonBuilder().setExclusionStrategies(new ExclusionStrategy() {   // Services.Srv_Image: not in JSON,
                public boolean shouldSkipField(FieldAttributes f) { return false; }     // and the JVM would not let Gson
                public boolean shouldSkipClass(Class<?> c) { return c == Bitmap.class; } // reflect into Bitmap
            }).create().fromJson(in, GsonDataMaster_AppData.class);
        }
        new Gas_Products().AddToDB_Batch(app, d.Data.LstGas_Products);
        new Stations().AddToDB_Batch(app, d.Data.LstStations);
        new Services().AddToDB_Batch(app, d.Data.LstServices);
        new AppSharedPreferences(app).SetPref("EFill_URL", d.Data.EFill_URL);
        new AppSharedPreferences(app).SetPref("CallCenterNO", d.Data.CallCenterNO);
        // Each service gets a blank 20x20 image named after its Service_ID, so service 2 becomes
        // 2.png; the details test later overwrites that file with bytes that do not decode.
        for (Services s : d.Data.LstServices)
            GeneralFunctions.SaveServiceImageToSdCard(app, Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888), s.Service_ID + ".png");
        // English is selected so the expected names match; the prices test switches languages
        // itself.
        new AppSharedPreferences(app).SetPref("LANG", "en");
    }

    /** The main screen as the splash opens it, with the device at lat,lng (Robolectric keeps one LocationManager a context). */
    private NavigationDrawerActivity startMain(double lat, double lng) {
        // This is the flag StartTest requires in the splash's intent, so the main screen takes its
        // granted path.
        Intent intent = new Intent(app, NavigationDrawerActivity.class).putExtra("permessionsIsGranted", true);
        ActivityController<NavigationDrawerActivity> c = Robolectric.buildActivity(NavigationDrawerActivity.class, intent).create();
        NavigationDrawerActivity a = c.get();
        // The location is set between create and start, so it is already in place when the later
        // lifecycle steps run.
        shadowOf(locationManager(a)).simulateLocation(at(lat, lng));
        c.start().postCreate(null).resume().visible();
        // Polls for up to 5 s until the shown fragment is the map and its map object exists.
        assertTrue(TestSupport.idleUntil(() -> map(a) != null && map(a).getGoogleMap() != null, 5000));
        shadowOf(Looper.getMainLooper()).idle();   // the location task's listener
        return a;
    }

    private static Fragment shown(NavigationDrawerActivity a) {
        // Returns null when nothing is registered under the tag.
        return a.getSupportFragmentManager().findFragmentByTag("MY_FRAGMENT");
    }

    private static StationsInMapActivity map(NavigationDrawerActivity a) {
        Fragment f = shown(a);
        // Null whenever another screen, such as the list, is shown, which lets callers keep
        // polling until the map comes back.
        return f instanceof StationsInMapActivity ? (StationsInMapActivity) f : null;
    }

    private static List<String> markerTitles(NavigationDrawerActivity a) {
        List<String> titles = new ArrayList<>();
        // Titles follow the map's marker order; the tests expect them sorted by name.
        for (Marker m : map(a).getGoogleMap().getMarkers()) titles.add(m.getTitle());
        return titles;
    }

    private static LocationManager locationManager(Context ctx) {
        return (LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE);
    }

    private static Location at(double lat, double lng) {
        // GPS_PROVIDER is the provider the map test later disables, and the reading carries the
        // current time.
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lng);
        l.setTime(System.currentTimeMillis());
        return l;
    }

    /**
     * The looper is idled so posted work runs before the intent is read; the intent is consumed,
     * and null comes back if nothing started.
     */
    private static Intent click(View v, Application app) {
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(app).getNextStartedActivity();
    }

    /**
     * Presses the positive button of the latest alert, the confirmation the tests expect before
     * the dialer opens.
     */
    private static Intent confirmDial(Application app) {
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void mapShowsEveryStationAndFramesTheNearestOne() {
        NavigationDrawerActivity a = startMain(32.48, 35.88);   // by Al-Husn, Irbid
        assertEquals(Arrays.asList("36th Street Station", "Abdoun Station", "Airport Road Station", "Al-Husn Station",
                "Tla' Al-Ali Station", "University Street Station"), markerTitles(a));

        // From (32.48, 35.88) the nearest station is Al-Husn; the camera box spans the device and
        // that station, and taking the min and max of each coordinate gives southwest (32.48,
        // 35.879) and northeast (32.487, 35.88).
        shadowOf(a).clickMenuItem(R.id.action_goto);
        ExtensionMap gm = map(a).getGoogleMap();
        assertEquals("Al-Husn Station", gm.getInfoWindowMarker().getTitle());
        assertEquals(new LatLng(32.48, 35.8790), gm.getCameraUpdate().getBounds().getSouthwest());
        assertEquals(new LatLng(32.4870, 35.88), gm.getCameraUpdate().getBounds().getNortheast());

        // the info window opens that station's details
        SupportMapFragment mf = (SupportMapFragment) map(a).getChildFragmentManager().findFragmentById(R.id.map);
        // Clicking the info window opens the details of the marker's station, whose ST_ID is 5 in
        // this data.
        Intent details = click(mf.getInfoWindowView(), app);
        assertEquals(StationPagerActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("5", details.getStringExtra("ST_ID"));

        // location off: the prompt instead
        shadowOf(locationManager(a)).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        // With GPS disabled, the same menu item shows the gps_message alert instead of moving the
        // camera.
        shadowOf(a).clickMenuItem(R.id.action_goto);
        assertEquals(app.getString(R.string.gps_message), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    /** Taps drawer row n; its screen opens once the drawer has closed (an animation Robolectric does not draw). */
    private static void drawerRow(NavigationDrawerActivity a, int n) {
        // Clicks with a null view, and with position and id both n.
        a.mDrawerList.performItemClick(null, n, n);
        // Calls the toggle's close callback directly with the drawer view LL, because the drawer
        // animation never finishes here.
        a.mDrawerToggle.onDrawerClosed(a.LL);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Builds each row through the adapter with no recycled view, so rows that are off screen are
     * counted too.
     */
    private static List<String> rows(ListView lv, int textId) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < lv.getAdapter().getCount(); i++)
            texts.add(((TextView) lv.getAdapter().getView(i, null, lv).findViewById(textId)).getText().toString());
        return texts;
    }

    @Test
    public void listByNameWithDistancesAfterALocationFix() {
        NavigationDrawerActivity a = startMain(31.95, 35.88);   // by Abdoun, Amman
        drawerRow(a, 1);   // Stations
        Frg_StationList list = (Frg_StationList) shown(a);
        List<String> byName = Arrays.asList("36th Street Station", "Abdoun Station", "Airport Road Station",
                "Al-Husn Station", "Tla' Al-Ali Station", "University Street Station");
        // Before a second location reading arrives the list is ordered by name.
        assertEquals(byName, rows(list.Lsv_Stations, R.id.txv_StationName));

        // A new reading after the list is open; the test waits until the first row has a distance.
        shadowOf(locationManager(a)).simulateLocation(at(31.95, 35.88));
        assertTrue(TestSupport.idleUntil(() -> !rows(list.Lsv_Stations, R.id.txv_StationDist).get(0).isEmpty(), 5000));
        assertEquals(byName, rows(list.Lsv_Stations, R.id.txv_StationName));
        // Distances are in km with one decimal, and the order stays by name, not by distance:
        // Abdoun is 0.3 km from (31.95, 35.88) yet is second.
        assertEquals(Arrays.asList("23.8 km", "0.3 km", "10.1 km", "59.7 km", "5.2 km", "65.6 km"),
                rows(list.Lsv_Stations, R.id.txv_StationDist));

        // a row opens its station; call centre: confirm, then the dialer; e-fill link
        Intent details = click(list.Lsv_Stations.getAdapter().getView(1, null, list.Lsv_Stations), app);
        // Row 1, Abdoun in name order, opens details with ST_ID 1.
        assertEquals("1", details.getStringExtra("ST_ID"));
        // The call button asks for confirmation first, and confirmDial presses OK.
        list.v.findViewById(R.id.btnCall).performClick();
        Intent dial = confirmDial(app);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The dialled number is the CallCenterNO stored by loadAppData.
        assertEquals("tel:065000111", dial.getDataString());
        // The e-fill button opens the EFill_URL preference as a view intent.
        assertEquals("https://efill.example.com/", click(list.v.findViewById(R.id.btn_efill), app).getDataString());
    }

    /**
     * Casts the latest dialog, so it fails with ClassCastException if a different dialog was the
     * last one shown.
     */
    private static Dialog_StationsSearch openSearch(View button) {
        button.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return (Dialog_StationsSearch) ShadowDialog.getLatestDialog();
    }

    private static String shownText(Spinner s) {
        // Assumes the spinner's selected view is a TextView.
        return ((TextView) s.getSelectedView()).getText().toString();
    }

    /**
     * Selects each match in turn, so with duplicate texts the last one wins; with no match the
     * selection stays unchanged.
     */
    private static void choose(Spinner s, String text) {
        for (int i = 0; i < s.getAdapter().getCount(); i++)
            if (((TextView) s.getAdapter().getView(i, null, s)).getText().toString().equals(text))
                s.setSelection(i);
    }

    private static void search(Dialog_StationsSearch d) {
        d.findViewById(R.id.btn_DoSearch).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void searchByRegionServiceAndProductFromMapAndList() {
        NavigationDrawerActivity a = startMain(31.95, 35.88);
        // A new search dialog starts on the three "All" rows.
        Dialog_StationsSearch d = openSearch(map(a).v.findViewById(R.id.fbtnSearch));
        assertEquals(Arrays.asList("All Locations", "All Services", "All Fuel Types"),
                Arrays.asList(shownText(d.spin_Location), shownText(d.spin_Services), shownText(d.spin_Products)));
        // Filtering on the Irbid region alone leaves two stations on the map.
        choose(d.spin_Location, "Irbid");
        search(d);
        assertEquals(Arrays.asList("Al-Husn Station", "University Street Station"), markerTitles(a));

        // the list takes the map's result; its own search by service and product
        map(a).v.findViewById(R.id.fbtnSwitch).performClick();
        // Runs the posted switch so the list fragment is registered under the tag.
        shadowOf(Looper.getMainLooper()).idle();
        Frg_StationList list = (Frg_StationList) shown(a);
        // The list opens with the map's filtered result, not with every station.
        assertEquals(Arrays.asList("Al-Husn Station", "University Street Station"), rows(list.Lsv_Stations, R.id.txv_StationName));
        d = openSearch(list.v.findViewById(R.id.btnSearch));
        // Service and product combine, and here they narrow the two rows to a different pair.
        choose(d.spin_Services, "Tyre service");
        choose(d.spin_Products, "LPG cylinder");
        search(d);
        assertEquals(Arrays.asList("Airport Road Station", "Al-Husn Station"), rows(list.Lsv_Stations, R.id.txv_StationName));
        // A search left on the defaults brings back all six stations.
        search(openSearch(list.v.findViewById(R.id.btnSearch)));   // the "all" rows
        assertEquals(6, list.Lsv_Stations.getAdapter().getCount());

        // back to the map, every station again
        list.v.findViewById(R.id.btnSwitch).performClick();
        // Switching back rebuilds the map, so the test waits again for its map object.
        assertTrue(TestSupport.idleUntil(() -> map(a) != null && map(a).getGoogleMap() != null, 5000));
        assertEquals(6, markerTitles(a).size());
    }

    private static Frg_Station page(StationPagerActivity p) {
        ViewPager pager = p.findViewById(R.id.pager_1);
        // For the current position the adapter returns the fragment it already holds rather than a
        // new one.
        return (Frg_Station) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem());
    }

    private static String text(Frg_Station f, int id) {
        return ((TextView) f.getView().findViewById(id)).getText().toString();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)   // decodes image files as a device does
    public void detailsOfAStationWithSeveralProductsAndServicesPagingRound() throws Exception {
        // an image file that does not decode (service 2, which this station lacks) is passed over
        java.nio.file.Files.write(new java.io.File(app.getExternalFilesDir(null), "servicesimages/2.png").toPath(), "not an image".getBytes(UTF_8));
        // ST_ID 3 is Airport Road Station.
        Intent intent = new Intent(app, StationPagerActivity.class).putExtra("ST_ID", "3");
        ActivityController<StationPagerActivity> c = Robolectric.buildActivity(StationPagerActivity.class, intent).setup();
        StationPagerActivity p = c.get();
        shadowOf(Looper.getMainLooper()).idle();
        Frg_Station f = page(p);
        assertEquals("Airport Road Station", text(f, R.id.txv_StationName));
        assertEquals("Airport Road, opposite Madaba bridge", text(f, R.id.txv_StationLocation));
        ViewGroup products = f.getView().findViewById(R.id.LL_GasPro);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < products.getChildCount(); i++)
            names.add(((TextView) products.getChildAt(i).findViewById(R.id.txv_Gas_ProductDesc)).getText().toString());
        // Products appear in this order, not in price-screen order; all six are listed.
        assertEquals(Arrays.asList("Gasoline 90", "Gasoline 95", "LPG cylinder", "Gasoline 98", "Diesel", "Kerosene"), names);
        ViewGroup services = f.getView().findViewById(R.id.LL_Services);
        assertEquals(4, services.getChildCount());   // 1, 3, 4, 5

        // a service icon shows its image
        services.getChildAt(0).findViewById(R.id.img_Service).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        // An ACTION_DOWN touch on the first service icon opens a dialog whose image view has a
        // drawable decoded from the saved file.
        assertNotNull(((ImageView) ShadowDialog.getLatestDialog().findViewById(R.id.img_Service)).getDrawable());
        // the phone: confirm, then the dialer; the place: the maps app's store page while none is installed, then the maps app
        f.getView().findViewById(R.id.txv_Station_Tel).performClick();
        // The station phone also needs confirmation before the dialer opens.
        assertEquals("tel:065920103", confirmDial(app).getDataString());
        // With no maps package installed, the place icon opens the store page; once installPackage
        // registers that package name, the same click gives a geo: URI with the station's
        // coordinates.
        assertEquals("appmarket://details?id=com.huawei.maps.app", click(f.getView().findViewById(R.id.img_GoToLoc), app).getDataString());
        PackageInfo maps = new PackageInfo();
        maps.packageName = "com.huawei.maps.app";
        shadowOf(app.getPackageManager()).installPackage(maps);
        assertEquals("geo:0,0?q=31.861,35.9", click(f.getView().findViewById(R.id.img_GoToLoc), app).getDataString());

        // by name, Airport Road is 3rd of 6: the right arrow four times passes the last and comes round to the first
        for (int i = 0; i < 4; i++) {
            // From position 3 of 6, four presses go to 4, 5 and 6, then wrap to 1.
            p.findViewById(R.id.iv_right_arrow).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("36th Street Station", text(page(p), R.id.txv_StationName));
        // Left from the first station wraps to the sixth.
        p.findViewById(R.id.iv_left_arrow).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("University Street Station", text(page(p), R.id.txv_StationName));

        // rotated: the system rebuilds the pages
        c.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        // After recreate the pager shows the same station, not the first one.
        assertEquals("University Street Station", text(page(c.get()), R.id.txv_StationName));
    }

    @Test
    public void pricesOfTheSixProductsInBothLanguages() {
        // Names and prices are read pairwise from these fixed view ids, so the row order comes
        // from the layout.
        int[] names = {R.id.txv_P1_1, R.id.txv_P2_1, R.id.txv_P3_1, R.id.txv_P4_1, R.id.txv_P5_1, R.id.txv_P6_1};
        int[] prices = {R.id.txv_P1_2, R.id.txv_P2_2, R.id.txv_P3_2, R.id.txv_P4_2, R.id.txv_P5_2, R.id.txv_P6_2};
        for (String lang : new String[]{"en", "ar"}) {
            // LANG is set before each build because the screen reads it when created; the prices
            // match in both languages, and only the names change.
            new AppSharedPreferences(app).SetPref("LANG", lang);
            FulePriceActivity p = Robolectric.buildActivity(FulePriceActivity.class).setup().get();
            List<String> shown = new ArrayList<>();
            for (int i = 0; i < 6; i++)
                shown.add(((TextView) p.findViewById(names[i])).getText() + " " + ((TextView) p.findViewById(prices[i])).getText());
            assertEquals(lang.equals("en")
                    ? Arrays.asList("Gasoline 90 0.920", "Gasoline 95 1.175", "Gasoline 98 1.380", "Diesel 0.695", "Kerosene 0.620", "LPG cylinder 7.000")
                    : Arrays.asList("بنزين أوكتان 90 0.920", "بنزين أوكتان 95 1.175", "بنزين أوكتان 98 1.380", "سولار 0.695", "كاز 0.620", "غاز منزلي 7.000"),
                    shown);
        }

        // a product fewer: the screen still opens
        DatabaseHandler.getInstance(app).getWritableDatabase().delete("Gas_Products", "Gas_ID = ?", new String[]{"6"});
        // With Gas_ID 6 deleted, only five products remain, and the screen still builds.
        assertTrue(Robolectric.buildActivity(FulePriceActivity.class).setup().get().findViewById(R.id.txv_P1_1) != null);
    }
}
