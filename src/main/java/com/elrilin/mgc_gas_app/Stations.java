/*
 * Represents one fuel station and doubles as the data-access layer for the local SQLite "Stations"
 * table. The Gson annotations let server JSON become Stations objects, which AddToDB or
 * AddToDB_Batch store as rows, and the read methods rebuild objects from rows through
 * GetObjFromCursor. Distances arrive separately as StationsDist entries and are written into
 * StationDist by UpdateDist_Batch or blanked by ResetDist_Batch. Each method gets the database
 * from the DatabaseHandler singleton; writers close it when done, while readers close only their
 * cursor. Any language code other than "ar" selects the English columns and labels.
 */
package com.elrilin.mgc_gas_app;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class Stations {
    /**
     * Table and column names used in every SQL statement; they match the JSON keys of the fields
     * below.
     */
    private final String TABLE_Stations = "Stations";
    private final String Fld_Station_ID = "Station_ID";
    private final String Fld_StationName_Ar = "StationName_Ar";
    private final String Fld_StationName_En = "StationName_En";
    private final String Fld_StationLocation_Ar = "StationLocation_Ar";
    private final String Fld_StationLocation_En = "StationLocation_En";
    private final String Fld_Station_GPS = "Station_GPS";
    private final String Fld_Station_Tel = "Station_Tel";
    private final String Fld_Gas_Products_AR = "Gas_Products_AR";
    private final String Fld_Gas_Products_EN = "Gas_Products_EN";
    private final String Fld_Services_AR = "Services_AR";
    private final String Fld_Services_EN = "Services_EN";
    private final String Fld_StationDist = "StationDist";
    private final String Fld_Services_IDs = "Services_IDs";
    private final String Fld_RegionName = "RegionName";
    private final String Fld_RegionNameEn = "RegionNameEn";
    private final String Fld_GasProduct_IDs = "GasProduct_IDs";

    /**
     * Starts as an empty string rather than null because equals calls Station_ID.equals on this
     * object.
     */
    @SerializedName("Station_ID")
    String Station_ID = "";
    @SerializedName("StationName_Ar")
    String StationName_Ar;
    @SerializedName("StationName_En")
    String StationName_En;
    @SerializedName("StationLocation_Ar")
    String StationLocation_Ar;
    @SerializedName("StationLocation_En")
    String StationLocation_En;
    @SerializedName("Station_GPS")
    String Station_GPS;
    @SerializedName("Station_Tel")
    String Station_Tel;
    @SerializedName("Gas_Products_AR")
    String Gas_Products_AR;
    @SerializedName("Gas_Products_EN")
    String Gas_Products_EN;
    @SerializedName("Services_AR")
    String Services_AR;
    @SerializedName("Services_EN")
    String Services_EN;
    /**
     * Has no SerializedName, but Gson's default naming binds it to the JSON key of the same name.
     */
    String StationDist;
    @SerializedName("Services_IDs")
    String Services_IDs;
    @SerializedName("RegionName")
    String RegionName;
    @SerializedName("RegionNameEn")
    String RegionNameEn;
    @SerializedName("GasProduct_IDs")
    String GasProduct_IDs;


    /**
     * Inserts this object as a single row. Services_IDs is stored with a leading comma, so "3,7"
     * becomes ",3,7", while GasProduct_IDs is stored as it came.
     */
    void AddToDB(Context context) {
        SQLiteDatabase db = DatabaseHandler.getInstance(context).getWritableDatabase();
        ContentValues values = new ContentValues();

        values.put(Fld_Station_ID, this.Station_ID);
        values.put(Fld_StationName_Ar, this.StationName_Ar);
        values.put(Fld_StationName_En, this.StationName_En);
        values.put(Fld_StationLocation_Ar, this.StationLocation_Ar);
        values.put(Fld_StationLocation_En, this.StationLocation_En);
        values.put(Fld_Station_GPS, this.Station_GPS);
        values.put(Fld_Station_Tel, this.Station_Tel);
        values.put(Fld_Gas_Products_AR, this.Gas_Products_AR);
        values.put(Fld_Gas_Products_EN, this.Gas_Products_EN);
        values.put(Fld_Services_AR, this.Services_AR);
        values.put(Fld_Services_EN, this.Services_EN);
        values.put(Fld_StationDist, this.StationDist);
        values.put(Fld_Services_IDs, "," + this.Services_IDs);
        values.put(Fld_RegionName, this.RegionName);
        values.put(Fld_RegionNameEn, this.RegionNameEn);
        values.put(Fld_GasProduct_IDs, this.GasProduct_IDs);


        db.insert(TABLE_Stations, null, values);
        db.close(); // Closing database connection
    }

    /**
     * Inserts every entry of ListData in one transaction, which setTransactionSuccessful followed
     * by endTransaction commits. Here both Services_IDs and GasProduct_IDs receive the leading
     * comma.
     */
    void AddToDB_Batch(Context context, ArrayList<Stations> ListData) {
        SQLiteDatabase db = DatabaseHandler.getInstance(context).getWritableDatabase();
        db.beginTransaction();

        for (Stations data : ListData) {
            ContentValues values = new ContentValues();
            values.put(Fld_Station_ID, data.Station_ID);
            values.put(Fld_StationName_Ar, data.StationName_Ar);
            values.put(Fld_StationName_En, data.StationName_En);
            values.put(Fld_StationLocation_Ar, data.StationLocation_Ar);
            values.put(Fld_StationLocation_En, data.StationLocation_En);
            values.put(Fld_Station_GPS, data.Station_GPS);
            values.put(Fld_Station_Tel, data.Station_Tel);
            values.put(Fld_Gas_Products_AR, data.Gas_Products_AR);
            values.put(Fld_Gas_Products_EN, data.Gas_Products_EN);
            values.put(Fld_Services_AR, data.Services_AR);
            values.put(Fld_Services_EN, data.Services_EN);
            values.put(Fld_StationDist, data.StationDist);
            values.put(Fld_Services_IDs, "," + data.Services_IDs);
            values.put(Fld_RegionName, data.RegionName);
            values.put(Fld_RegionNameEn, data.RegionNameEn);
            values.put(Fld_GasProduct_IDs, "," + data.GasProduct_IDs);

            db.insert(TABLE_Stations, null, values);
        }
        db.setTransactionSuccessful();
        db.endTransaction();
        db.close();
    }

    /**
     * A null where clause deletes every row in the table.
     */
    void DeleteAllFromDB(Context context) {
        SQLiteDatabase db = DatabaseHandler.getInstance(context).getWritableDatabase();
        db.delete(TABLE_Stations, null, null);
        db.close();
    }

    /**
     * Reads the current cursor row into a new Stations. Columns are found by name, so the column
     * order of the SELECT * queries that call it does not matter.
     */
    private Stations GetObjFromCursor(Cursor cursor) {
        final int col_Station_ID = cursor.getColumnIndex(Fld_Station_ID);
        final int col_StationName_Ar = cursor.getColumnIndex(Fld_StationName_Ar);
        final int col_StationName_En = cursor.getColumnIndex(Fld_StationName_En);
        final int col_StationLocation_Ar = cursor.getColumnIndex(Fld_StationLocation_Ar);
        final int col_StationLocation_En = cursor.getColumnIndex(Fld_StationLocation_En);
        final int col_Station_GPS = cursor.getColumnIndex(Fld_Station_GPS);
        final int col_Station_Tel = cursor.getColumnIndex(Fld_Station_Tel);
        final int col_Gas_Products_AR = cursor.getColumnIndex(Fld_Gas_Products_AR);
        final int col_Gas_Products_EN = cursor.getColumnIndex(Fld_Gas_Products_EN);
        final int col_Services_AR = cursor.getColumnIndex(Fld_Services_AR);
        final int col_Services_EN = cursor.getColumnIndex(Fld_Services_EN);
        final int col_StationDist = cursor.getColumnIndex(Fld_StationDist);
        final int col_Services_IDs = cursor.getColumnIndex(Fld_Services_IDs);
        final int col_RegionName = cursor.getColumnIndex(Fld_RegionName);
        final int col_RegionNameEn = cursor.getColumnIndex(Fld_RegionNameEn);
        final int col_GasProduct_IDs = cursor.getColumnIndex(Fld_GasProduct_IDs);


        Stations data = new Stations();
        data.Station_ID = cursor.getString(col_Station_ID);
        data.StationName_Ar = cursor.getString(col_StationName_Ar);
        data.StationName_En = cursor.getString(col_StationName_En);
        data.StationLocation_Ar = cursor.getString(col_StationLocation_Ar);
        data.StationLocation_En = cursor.getString(col_StationLocation_En);
        data.Station_GPS = cursor.getString(col_Station_GPS);
        data.Station_Tel = cursor.getString(col_Station_Tel);
        data.Gas_Products_AR = cursor.getString(col_Gas_Products_AR);
        data.Gas_Products_EN = cursor.getString(col_Gas_Products_EN);
        data.Services_AR = cursor.getString(col_Services_AR);
        data.Services_EN = cursor.getString(col_Services_EN);
        data.StationDist = cursor.getString(col_StationDist);
        data.Services_IDs = cursor.getString(col_Services_IDs);
        data.RegionName = cursor.getString(col_RegionName);
        data.RegionNameEn = cursor.getString(col_RegionNameEn);
        data.GasProduct_IDs = cursor.getString(col_GasProduct_IDs);
        return data;
    }

    /**
     * Returns all rows sorted in SQL by the Arabic name when Lang is "ar" and by the English name
     * for any other code. An empty table yields an empty list.
     */
    public ArrayList<Stations> getAllStations(Context context,String Lang) {
        ArrayList<Stations> dataList = new ArrayList<Stations>();
        // Select All Query
        String selectQuery = "SELECT  * FROM " + TABLE_Stations;

        if(Lang.equals("ar")){
            selectQuery += " ORDER BY StationName_Ar";
        }else{
            selectQuery += " ORDER BY StationName_En";
        }

        SQLiteDatabase db = DatabaseHandler.getInstance(context).getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            do {
                dataList.add(GetObjFromCursor(cursor));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return dataList;
    }

    /**
     * Sorts the given list in place, case-insensitively by the name in Lang's language, and
     * returns the same list object.
     */
    ArrayList<Stations> SortList(ArrayList<Stations> LstStations,final String Lang){
        Collections.sort(LstStations, new Comparator<Stations>() {
            public int compare(Stations o1, Stations o2) {
                if(Lang.equals("ar")){
                    return o1.StationName_Ar.compareToIgnoreCase(o2.StationName_Ar);
                }else{
                    return o1.StationName_En.compareToIgnoreCase(o2.StationName_En);
                }

            }
        });
        return LstStations;
    }

    /**
     * Builds a WHERE clause from up to three optional filters joined by AND; an empty string turns
     * a filter off, and with all three empty every row is returned. Arguments go into selectArgs
     * in the same order as their ? placeholders, which the binding relies on. Example: servicesIDs
     * "4", Gasproductids "", region "North" and Lang "en" give WHERE Services_IDs LIKE ? AND
     * replace(RegionNameEn,'''','') LIKE ? ORDER BY StationName_En, with arguments "%4%" and
     * "North".
     */
    public ArrayList<Stations> getAllStationsSearch(Context context,String Lang, String servicesIDs,String region,String Gasproductids) {
    ArrayList<Stations> dataList = new ArrayList<Stations>();

    // Select All Query
    String selectQuery = "SELECT  * FROM " + TABLE_Stations;

    // Search Where logic...
    String selectQueryWhere = "";
    ArrayList<String> selectArgs = new ArrayList<String>();

    // Ordering is only applied when searching by region
    String orderBy = "";


    // add Services search creteria in where clause...
    if (!servicesIDs.equals("")) {
        selectQueryWhere += Fld_Services_IDs + " LIKE ?";
        // Wrapping the text in % makes this a substring match anywhere in the stored ID text.
        selectArgs.add("%" + servicesIDs + "%");
    }

    // add Products search creteria in where clause...
    if (!Gasproductids.equals("")) {
        // The AND separator is added only when an earlier filter was already written.
        if (!selectQueryWhere.equals("")) {
            selectQueryWhere += " AND ";
        }
        selectQueryWhere += Fld_GasProduct_IDs + " LIKE ?";
        selectArgs.add("%" + Gasproductids + "%");
    }

    // add region search creteria in where clause...
    if (!region.equals("")) {
        if (!selectQueryWhere.equals("")) {
            selectQueryWhere += " AND ";
        }
        if (Lang.equals("ar")) {
            // SQLite's replace returns its input unchanged when the pattern is empty, so the
            // Arabic region column is compared as stored; with no wildcards in the argument, LIKE
            // acts as an exact match.
            selectQueryWhere += "replace(" + Fld_RegionName + ",'','') LIKE ?";
            selectArgs.add(region);
            orderBy = " ORDER BY StationName_Ar";
        } else {
            // In SQL the literal '''' is one apostrophe, so apostrophes are removed from the
            // stored English region, and the argument has them removed too, so "X'Y" and "XY"
            // compare equal. With no % added, LIKE is an exact match that ignores ASCII letter
            // case.
            selectQueryWhere += "replace(" + Fld_RegionNameEn + ",'''','') LIKE ?";
            selectArgs.add(region.replace("'", ""));
            orderBy = " ORDER BY StationName_En";
        }

    }

    // add WHERE ITS TIME...
    if (!selectQueryWhere.equals("")) {
        // The WHERE keyword is added only when at least one filter was set.
        selectQueryWhere = " WHERE " + selectQueryWhere;
    }

    selectQuery += selectQueryWhere;
    selectQuery += orderBy;


    SQLiteDatabase db = DatabaseHandler.getInstance(context).getWritableDatabase();
    // rawQuery binds the collected arguments to the ? placeholders in array order.
    Cursor cursor = db.rawQuery(selectQuery, selectArgs.toArray(new String[0]));
    if (cursor.moveToFirst()) {
        do {
            dataList.add(GetObjFromCursor(cursor));
        } while (cursor.moveToNext());
    }
    cursor.close();
    return dataList;
}

/**
 * Returns the distinct region names for a location filter, with a fixed "all locations" label in
 * the chosen language at index 0. For any language but "ar", String.replace swaps both occurrences
 * of RegionName, giving SELECT RegionNameEn FROM Stations GROUP BY RegionNameEn. The list size is
 * the number of distinct regions plus one.
 */
public ArrayList<String> getAllStationsLoc(Context context, String Lang) {
    ArrayList<String> dataList = new ArrayList<String>();
    // Select All Query
    String selectQuery = "SELECT RegionName FROM Stations GROUP BY RegionName";

    if (Lang.equals("ar")) {
        dataList.add("جميع المناطق");
    } else {
        dataList.add("All Locations");
        selectQuery = selectQuery.replace("RegionName", "RegionNameEn");
    }


    SQLiteDatabase db = DatabaseHandler.getInstance(context).getWritableDatabase();
    Cursor cursor = db.rawQuery(selectQuery, null);
    if (cursor.moveToFirst()) {
        do {
            dataList.add(cursor.getString(0));
        } while (cursor.moveToNext());
    }
    cursor.close();
    return dataList;
}

    /**
     * Always returns the Arabic name, whatever the app language.
     */
    @Override
    public String toString() {
        return StationName_Ar;
    }

    /**
     * Writes only the StationDist column of each row whose Station_ID matches an entry, all in one
     * transaction; an entry whose ID is not in the table updates no row.
     */
    void UpdateDist_Batch(Context context, ArrayList<StationsDist> ListData) {
        SQLiteDatabase db = DatabaseHandler.getInstance(context).getWritableDatabase();
        db.beginTransaction();

        for (StationsDist data : ListData) {
            ContentValues values = new ContentValues();
            values.put(Fld_StationDist, data.StationDist);
            db.update(TABLE_Stations, values, " " + Fld_Station_ID + " = ?", new String[]{data.Station_ID});
        }
        db.setTransactionSuccessful();
        db.endTransaction();
        db.close();
    }

    /**
     * An empty where clause makes update apply to every row, blanking every stored distance to an
     * empty string rather than NULL.
     */
    void ResetDist_Batch(Context context) {
        SQLiteDatabase db = DatabaseHandler.getInstance(context).getWritableDatabase();
        db.beginTransaction();
        ContentValues values = new ContentValues();
        values.put(Fld_StationDist, "");
        db.update(TABLE_Stations, values, "", null);
        db.setTransactionSuccessful();
        db.endTransaction();
        db.close();
    }

    /**
     * Same query as getAllStationsLoc, but index 0 holds a "select location" prompt in the chosen
     * language instead of an all-locations label.
     */
    public ArrayList<String> getAllStationsLocForDieselOrders(Context context, String Lang) {
        ArrayList<String> dataList = new ArrayList<String>();
        // Select All Query
        String selectQuery = "SELECT RegionName FROM Stations GROUP BY RegionName";

        if (Lang.equals("ar")) {
            dataList.add("اختر المنطقة");
        } else {
            dataList.add("Select location");
            selectQuery = selectQuery.replace("RegionName", "RegionNameEn");
        }


        SQLiteDatabase db = DatabaseHandler.getInstance(context).getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            do {
                dataList.add(cursor.getString(0));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return dataList;
    }

    /**
     * Together with the two classes below, mirrors a JSON response shaped as {"Status":…,
     * "Data":{"StationsDist":[{"Station_ID":…, "StationDist":…}]}}, whose list UpdateDist_Batch
     * accepts.
     */
    public class GsonDataMaster_StationsDist {
        @SerializedName("Status")
        String Status;
        @SerializedName("Data")
        GsonData_StationsDist Data;
    }

    public class GsonData_StationsDist {
        @SerializedName("StationsDist")
        ArrayList<StationsDist> LstStationsDist;
    }

    public class StationsDist {
        @SerializedName("Station_ID")
        String Station_ID;
        @SerializedName("StationDist")
        String StationDist;
    }

    /**
     * Two Stations are equal when their Station_ID strings match, whatever else differs.
     * ArrayList.indexOf depends on this, as in the pager's lookup by a Stations holding only an
     * ID.
     */
    @Override
    public boolean equals(Object obj) {
        if (this.Station_ID.equals(((Stations)obj).Station_ID))
        {
            return true;
        }
        return false;
    }
}
