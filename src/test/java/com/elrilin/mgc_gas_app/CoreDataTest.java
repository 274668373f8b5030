/*
 * Exercises the local stores under Robolectric against the application context. The tests cover
 * station search, the prepended "all" rows, product order, fuel-log add/update/delete,
 * notification re-storing and what ClearDB keeps, and preference defaults. Each test writes its
 * own rows through the model classes and reads them back through the same classes.
 */
package com.elrilin.mgc_gas_app;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules the screens rest on: station search, product order, fuel log, notifications, preferences. */
@RunWith(RobolectricTestRunner.class)
public class CoreDataTest {

    /**
     * Robolectric gives each test a fresh application, so the database and preferences start empty
     * in every test.
     */
    private final Context ctx = RuntimeEnvironment.getApplication();

    /**
     * Builds a station in memory only. Service and product IDs are comma-terminated lists such as
     * "1,12,".
     */
    private static Stations station(String id, String nameAr, String nameEn, String services, String products,
                                    String regionAr, String regionEn) {
        Stations s = new Stations();
        s.Station_ID = id;
        s.StationName_Ar = nameAr;
        s.StationName_En = nameEn;
        s.Services_IDs = services;
        s.GasProduct_IDs = products;
        s.RegionName = regionAr;
        s.RegionNameEn = regionEn;
        return s;
    }

    private static List<String> ids(ArrayList<Stations> list) {
        List<String> ids = new ArrayList<>();
        for (Stations s : list) ids.add(s.Station_ID);
        return ids;
    }

    /**
     * Three stations in two regions. Their Arabic names sort 3, 2, 1 while their English names
     * sort 2, 1, 3, so the result order shows which language the search sorted by.
     */
    private void storeStations() {
        new Stations().AddToDB_Batch(ctx, new ArrayList<>(Arrays.asList(
                station("1", "ب محطة", "Bravo", "1,2,", "1,3,", "عمان", "Amman"),
                station("2", "ت محطة", "Alpha", "12,", "2,", "معان", "Ma'an"),
                station("3", "ا محطة", "Charlie", "1,12,", "1,", "معان", "Ma'an"))));
    }

    @Test
    public void stationSearchByServiceProductAndRegionInBothLanguages() {
        storeStations();
        Stations st = new Stations();

        // The service filter ",1," matches "1,2," and "1,12," but not station 2's "12,": because
        // both delimiters must be present, ID 1 does not match 12.
        assertEquals(Arrays.asList("1", "3"), ids(st.getAllStationsSearch(ctx, "en", ",1,", "", "")));
        // The product filter ",2," in Arabic matches only station 2, whose product list is "2,".
        assertEquals(Arrays.asList("2"), ids(st.getAllStationsSearch(ctx, "ar", "", "", ",2,")));
        // A region filter given in Arabic matches the Arabic region names, and the results come
        // out in Arabic name order: station 3 before station 2.
        assertEquals(Arrays.asList("3", "2"), ids(st.getAllStationsSearch(ctx, "ar", "", "معان", "")));
        // The same region in English matches the English names and sorts by English name: Alpha
        // (2) before Charlie (3).
        assertEquals(Arrays.asList("2", "3"), ids(st.getAllStationsSearch(ctx, "en", "", "Ma'an", "")));
        // Filters combine: service 1, Ma'an and product 1 together leave only station 3.
        assertEquals(Arrays.asList("3"), ids(st.getAllStationsSearch(ctx, "en", ",1,", "Ma'an", ",1,")));
        // Empty filters apply no restriction and return all three stations.
        assertEquals(3, st.getAllStationsSearch(ctx, "en", "", "", "").size());

        // the "all" rows head the search choices
        assertEquals(Arrays.asList("جميع المناطق", "عمان", "معان"), st.getAllStationsLoc(ctx, "ar"));
        assertEquals(Arrays.asList("All Locations", "Amman", "Ma'an"), st.getAllStationsLoc(ctx, "en"));
        Services srv = new Services();
        srv.Service_ID = "1";
        srv.Service_Desc_En = "Car wash";
        srv.AddToDB_Batch(ctx, new ArrayList<>(Arrays.asList(srv)));
        // One stored service comes back as two rows, because getAllServices puts an "all" row with
        // ID "0" in front.
        ArrayList<Services> services = new Services().getAllServices(ctx);
        assertEquals(2, services.size());
        assertEquals("0", services.get(0).Service_ID);
        assertEquals("All Services", services.get(0).Service_Desc_En);
        Gas_Products prod = new Gas_Products();
        prod.Gas_ID = "1";
        prod.AddToDB(ctx);
        // getAllCustomGas_Products also puts an "all" row with ID "0" in front; getAllGas_Products
        // below does not.
        ArrayList<Gas_Products> products = new Gas_Products().getAllCustomGas_Products(ctx);
        assertEquals(Arrays.asList("0", "1"), Arrays.asList(products.get(0).Gas_ID, products.get(1).Gas_ID));
        assertEquals("All Fuel Types", products.get(0).Gas_Desc_En);
    }

    @Test
    public void productsAreReadInGasIdOrder() {
        ArrayList<Gas_Products> in = new ArrayList<>();
        // Stored in the order 2, 10, 1.
        for (String id : new String[]{"2", "10", "1"}) {
            Gas_Products p = new Gas_Products();
            p.Gas_ID = id;
            in.add(p);
        }
        new Gas_Products().AddToDB_Batch(ctx, in);
        List<String> order = new ArrayList<>();
        for (Gas_Products p : new Gas_Products().getAllGas_Products(ctx)) order.add(p.Gas_ID);
        // Read back in numeric order; text order would give 1, 10, 2.
        assertEquals(Arrays.asList("1", "2", "10"), order);
    }

    /**
     * A fuel-log entry: litres filled, odometer reading and the computed result as text.
     */
    private static FuleLog log(String qty, String meter, String result) {
        FuleLog l = new FuleLog();
        l.Qty = qty;
        l.MeterNo = meter;
        l.Result = result;
        return l;
    }

    @Test
    public void fuelLogAddUpdateDeleteAndResultText() {
        log("20", "1000", "0").AddToDB(ctx);
        FuleLog second = log("30", "1400", "0");
        second.AddToDB(ctx);
        second.Result = "13.3";
        // The changed Result is written back for the entry that was just added.
        second.UpdateResult(ctx);

        ArrayList<FuleLog> all = new FuleLog().getAllFuleLog(ctx);
        // The entry added later, with meter 1400, is read first, and only it carries the updated
        // result.
        assertEquals(Arrays.asList("1400", "1000"), Arrays.asList(all.get(0).MeterNo, all.get(1).MeterNo));
        assertEquals(Arrays.asList("13.3", "0"), Arrays.asList(all.get(0).Result, all.get(1).Result));

        // Deletes the older entry, at meter 1000, and leaves the other.
        all.get(1).DeleteLogFromDB(ctx);
        all = new FuleLog().getAllFuleLog(ctx);
        assertEquals(1, all.size());
        assertEquals("1400", all.get(0).MeterNo);

        new FuleLog().DeleteAllFromDB(ctx);
        assertEquals(0, new FuleLog().getAllFuleLog(ctx).size());

        FuleLog r = log("10", "500", "12.4");
        // Result 12.4 km per litre times 10 litres gives "124 KM   Per  10  Ltr ", spacing and
        // trailing space included; the "ar" form uses Arabic words in the same layout.
        assertEquals("124 KM   Per  10  Ltr ", r.GetResultDesc(10, "en"));
        assertEquals("124 كم   لكل  10  لتر ", r.GetResultDesc(10, "ar"));
    }

    /**
     * Notifications with English text only and with IsNotified and IsRead left at 0.
     */
    private static ArrayList<Notifications> notifications(String... ids) {
        ArrayList<Notifications> list = new ArrayList<>();
        for (String id : ids) {
            Notifications n = new Notifications();
            n.N_ID = id;
            n.N_TitleEn = "Title " + id;
            n.N_BodyEn = "Body " + id;
            list.add(n);
        }
        return list;
    }

    @Test
    public void notificationsStoredTwiceKeepTheirFlagsAndClearDbKeepsUserData() {
        // First store of IDs 1 and 2; then 1 is marked notified and 2 is marked read.
        new Notifications().AddToDB_Batch(ctx, notifications("1", "2"));
        ArrayList<Notifications> stored = new Notifications().getAllNotifications(ctx);
        stored.get(0).IsNotified = 1;
        stored.get(0).UpdateIsNotified(ctx);
        stored.get(1).IsRead = 1;
        stored.get(1).UpdateIsRead(ctx);

        // Storing 1 and 2 again with 3 added keeps the earlier flags and does not duplicate rows;
        // the new ID 3 starts with both flags at 0.
        new Notifications().AddToDB_Batch(ctx, notifications("1", "2", "3"));
        stored = new Notifications().getAllNotifications(ctx);
        assertEquals(3, stored.size());
        assertEquals(Arrays.asList("1", "2", "3"),
                Arrays.asList(stored.get(0).N_ID, stored.get(1).N_ID, stored.get(2).N_ID));
        assertEquals(Arrays.asList(1, 0, 0),
                Arrays.asList(stored.get(0).IsNotified, stored.get(1).IsNotified, stored.get(2).IsNotified));
        assertEquals(Arrays.asList(0, 1, 0),
                Arrays.asList(stored.get(0).IsRead, stored.get(1).IsRead, stored.get(2).IsRead));

        storeStations();
        new Gas_Products().AddToDB(ctx);
        new Services().AddToDB(ctx);
        log("20", "1000", "0").AddToDB(ctx);
        // ClearDB empties stations, products and services but keeps the fuel log and the
        // notifications.
        DatabaseHandler.getInstance(ctx).ClearDB();
        assertEquals(0, new Stations().getAllStations(ctx, "en").size());
        assertEquals(0, new Gas_Products().getAllGas_Products(ctx).size());
        // A count of 1 is only the "all" row that getAllServices puts in front.
        assertEquals(1, new Services().getAllServices(ctx).size()); // the "all" row only
        assertEquals(1, new FuleLog().getAllFuleLog(ctx).size());
        assertEquals(3, new Notifications().getAllNotifications(ctx).size());
    }

    @Test
    public void missingPreferenceReadsZero() {
        // Building with a null Context must not throw.
        new AppSharedPreferences(null); // built before any Context is attached
        AppSharedPreferences prefs = new AppSharedPreferences(ctx);
        // A preference that was never set reads "0".
        assertEquals("0", prefs.GetPref("LANG"));
        prefs.SetPref("LANG", "ar");
        // A new instance reads the value another instance wrote, so the stored value, not an
        // instance field, is what counts.
        assertEquals("ar", new AppSharedPreferences(ctx).GetPref("LANG"));
    }
}
