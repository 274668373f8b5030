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
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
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
        for (Services s : d.Data.LstServices)
            GeneralFunctions.SaveServiceImageToSdCard(app, Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888), s.Service_ID + ".png");
        new AppSharedPreferences(app).SetPref("LANG", "en");
    }

    /** The main screen as the splash opens it, with the device at lat,lng (Robolectric keeps one LocationManager a context). */
    private NavigationDrawerActivity startMain(double lat, double lng) {
        Intent intent = new Intent(app, NavigationDrawerActivity.class).putExtra("permessionsIsGranted", true);
        ActivityController<NavigationDrawerActivity> c = Robolectric.buildActivity(NavigationDrawerActivity.class, intent).create();
        NavigationDrawerActivity a = c.get();
        shadowOf(locationManager(a)).simulateLocation(at(lat, lng));
        c.start().postCreate(null).resume().visible();
        assertTrue(TestSupport.idleUntil(() -> map(a) != null && map(a).getGoogleMap() != null, 5000));
        shadowOf(Looper.getMainLooper()).idle();   // the location task's listener
        return a;
    }

    private static Fragment shown(NavigationDrawerActivity a) {
        return a.getSupportFragmentManager().findFragmentByTag("MY_FRAGMENT");
    }

    private static StationsInMapActivity map(NavigationDrawerActivity a) {
        Fragment f = shown(a);
        return f instanceof StationsInMapActivity ? (StationsInMapActivity) f : null;
    }

    private static List<String> markerTitles(NavigationDrawerActivity a) {
        List<String> titles = new ArrayList<>();
        for (Marker m : map(a).getGoogleMap().getMarkers()) titles.add(m.getTitle());
        return titles;
    }

    private static LocationManager locationManager(Context ctx) {
        return (LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE);
    }

    private static Location at(double lat, double lng) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lng);
        l.setTime(System.currentTimeMillis());
        return l;
    }

    private static Intent click(View v, Application app) {
        v.performClick();
        TestSupport.idleUntil(() -> false, 50);
        return shadowOf(app).getNextStartedActivity();
    }

    private static Intent confirmDial(Application app) {
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void mapShowsEveryStationAndFramesTheNearestOne() {
        NavigationDrawerActivity a = startMain(32.48, 35.88);   // by Al-Husn, Irbid
        assertEquals(Arrays.asList("36th Street Station", "Abdoun Station", "Airport Road Station", "Al-Husn Station",
                "Tla' Al-Ali Station", "University Street Station"), markerTitles(a));

        shadowOf(a).clickMenuItem(R.id.action_goto);
        ExtensionMap gm = map(a).getGoogleMap();
        assertEquals("Al-Husn Station", gm.getInfoWindowMarker().getTitle());
        assertEquals(new LatLng(32.48, 35.8790), gm.getCameraUpdate().getBounds().getSouthwest());
        assertEquals(new LatLng(32.4870, 35.88), gm.getCameraUpdate().getBounds().getNortheast());

        // the info window opens that station's details
        SupportMapFragment mf = (SupportMapFragment) map(a).getChildFragmentManager().findFragmentById(R.id.map);
        Intent details = click(mf.getInfoWindowView(), app);
        assertEquals(StationPagerActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("5", details.getStringExtra("ST_ID"));

        // location off: the prompt instead
        shadowOf(locationManager(a)).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(a).clickMenuItem(R.id.action_goto);
        assertEquals(app.getString(R.string.gps_message), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}
