/*
 * Robolectric test that seeds two stations into the local database and then starts the drawer
 * activity with the permission extra set. It inspects the map fragment's markers and the
 * my-location flag, then reads the drawer list's option names. It ends by pressing back. Stations
 * are inserted Bravo first, so the expected Alpha, Bravo marker order shows the markers do not
 * follow insertion order.
 */
package com.elrilin.mgc_gas_app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.xms.g.maps.model.Marker;

/** Job 2: the main screen opens on the map with a marker per station, and its drawer lists the app's options. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    /**
     * Builds a minimal station row: the Arabic name is derived from the id, and the service and
     * product id lists are empty strings rather than null.
     */
    private static Stations station(String id, String nameEn, String gps) {
        Stations s = new Stations();
        s.Station_ID = id;
        s.StationName_Ar = "محطة " + id;
        s.StationName_En = nameEn;
        s.Station_GPS = gps;
        s.Services_IDs = "";
        s.GasProduct_IDs = "";
        return s;
    }

    @Test
    public void mainScreenShowsTheMapWithAMarkerPerStationAndTheDrawerRows() {
        // The stations must be in the database before the activity is built, because the map is
        // only inspected after setup.
        new Stations().AddToDB_Batch(RuntimeEnvironment.getApplication(), new ArrayList<>(Arrays.asList(
                station("1", "Bravo", "31.95,35.91"), station("2", "Alpha", "32.55,35.85"))));

        // The my-location assertion below relies on this extra, spelled exactly as the key the
        // activity is started with.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NavigationDrawerActivity.class)
                .putExtra("permessionsIsGranted", true);
        NavigationDrawerActivity activity = Robolectric.buildActivity(NavigationDrawerActivity.class, intent).setup().get();
        // Runs work posted to the main looper during setup, so the map fragment has placed its
        // markers before they are read.
        shadowOf(Looper.getMainLooper()).idle();

        // The fragment is found by its "MY_FRAGMENT" tag; the cast fails if a different fragment
        // sits under that tag.
        StationsInMapActivity map = (StationsInMapActivity) activity.getSupportFragmentManager().findFragmentByTag("MY_FRAGMENT");
        List<String> titles = new ArrayList<>();
        for (Marker marker : map.getGoogleMap().getMarkers())
            titles.add(marker.getTitle());
        assertEquals(Arrays.asList("Alpha", "Bravo"), titles);
        assertTrue(map.getGoogleMap().isMyLocationEnabled());

        ListAdapter rows = ((ListView) activity.findViewById(R.id.drawer)).getAdapter();
        List<String> options = new ArrayList<>();
        // Starts at 1 to skip the first drawer row, which is never cast; every later row must be a
        // UserOptions item.
        for (int i = 1; i < rows.getCount(); i++)
            options.add(((UserOptions) rows.getItem(i)).OptionName);
        assertEquals(Arrays.asList(activity.getString(R.string.stations), activity.getString(R.string.fule_prices),
                activity.getString(R.string.change_oil_rem), activity.getString(R.string.fuel_efficiency),
                activity.getString(R.string.notifi), activity.getString(R.string.contact_us),
                activity.getString(R.string.diesel_orders), activity.getString(R.string.lang_sel),
                activity.getString(R.string.loyalty_program)), options);

        // back with the drawer closed leaves the app
        activity.onBackPressed();
        // With the drawer closed, back finishes the activity instead of closing the drawer.
        assertTrue(activity.isFinishing());
    }
}
