package com.elrilin.mgc_gas_app;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's one local database. Values are kept as text, except Gas_ID (so "order by Gas_ID"
 * gives 1..6) and the two notification flags.
 */
public class DatabaseHandler extends SQLiteOpenHelper {
    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME = "MGC_GasApp.db";

    private static DatabaseHandler ObjDatabaseHandler;
    private final Context AppContext;

    private DatabaseHandler(Context AppContext) {
        super(AppContext, DATABASE_NAME, null, DATABASE_VERSION);
        this.AppContext = AppContext;
    }

    /**
     * One instance per application (a new Application, as each Robolectric test has, gets its
     * own); callers close the database after each use and the next getWritableDatabase opens it
     * again.
     */
    public static synchronized DatabaseHandler getInstance(Context context) {
        Context AppContext = context.getApplicationContext();
        if (ObjDatabaseHandler == null || ObjDatabaseHandler.AppContext != AppContext) {
            ObjDatabaseHandler = new DatabaseHandler(AppContext);
        }
        return ObjDatabaseHandler;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE Stations (Station_ID TEXT, StationName_Ar TEXT, StationName_En TEXT,"
                + " StationLocation_Ar TEXT, StationLocation_En TEXT, Station_GPS TEXT, Station_Tel TEXT,"
                + " Gas_Products_AR TEXT, Gas_Products_EN TEXT, Services_AR TEXT, Services_EN TEXT,"
                + " StationDist TEXT, Services_IDs TEXT, RegionName TEXT, RegionNameEn TEXT, GasProduct_IDs TEXT)");
        db.execSQL("CREATE TABLE Services (Service_ID TEXT, Service_Desc_Ar TEXT, Service_Desc_En TEXT)");
        db.execSQL("CREATE TABLE Gas_Products (Gas_ID INTEGER, Gas_Desc_Ar TEXT, Gas_Desc_En TEXT, Current_Price TEXT)");
        db.execSQL("CREATE TABLE FuleLog (Qty TEXT, MeterNo TEXT, Result TEXT, TrDate TEXT)");
        db.execSQL("CREATE TABLE Notifications (N_ID INTEGER UNIQUE, N_TitleAr TEXT, N_TitleEn TEXT,"
                + " N_BodyAr TEXT, N_BodyEn TEXT, N_Date TEXT, IsNotified INTEGER, IsRead INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // only version 1 exists
    }

    /**
     * Empties the tables the server refills on every start (Gas_Products, Stations, Services).
     * FuleLog and Notifications hold the user's own data and are kept.
     */
    public void ClearDB() {
        SQLiteDatabase db = getWritableDatabase();
        db.delete("Gas_Products", null, null);
        db.delete("Stations", null, null);
        db.delete("Services", null, null);
        db.close();
    }
}
