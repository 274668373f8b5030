/*
 * Maps one server notification between the Gson response and the local Notifications table. Gson
 * fills GsonDataMaster_Notifications, and the list in its Data is passed to AddToDB_Batch.
 * getAllNotifications reads every row back. UpdateIsNotified and UpdateIsRead each write one flag
 * to the row whose N_ID matches this instance. Each method gets the shared DatabaseHandler and
 * opens its own database handle.
 */
package com.elrilin.mgc_gas_app;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * One server notification, read from JSON by Gson and kept in the local Notifications table
 * with its two local flags (posted, read).
 */
public class Notifications {

    /**
     * Table and column names, which must match the CREATE TABLE in DatabaseHandler.
     */
    private final String TABLE_Notifications = "Notifications";
    private final String Fld_N_ID = "N_ID";
    private final String Fld_N_TitleAr = "N_TitleAr";
    private final String Fld_N_TitleEn = "N_TitleEn";
    private final String Fld_N_BodyAr = "N_BodyAr";
    private final String Fld_N_BodyEn = "N_BodyEn";
    private final String Fld_N_Date = "N_Date";
    private final String Fld_IsNotified = "IsNotified";
    private final String Fld_IsRead = "IsRead";

    /**
     * N_ID keeps "" when the JSON omits it, because the implicit no-argument constructor runs the
     * field initialisers.
     */
    @SerializedName("N_ID")
    String N_ID = "";
    @SerializedName("N_TitleAr")
    String N_TitleAr;
    @SerializedName("N_TitleEn")
    String N_TitleEn;
    @SerializedName("N_BodyAr")
    String N_BodyAr;
    @SerializedName("N_BodyEn")
    String N_BodyEn;
    @SerializedName("N_Date")
    String N_Date;
    /**
     * These flags are 0 until a caller sets the field and then calls the matching Update method.
     */
    int IsNotified = 0;
    int IsRead = 0;

    /**
     * Adds the notifications whose N_ID is not stored yet; stored ones keep their IsNotified and
     * IsRead.
     */
    void AddToDB_Batch(Context ctx, ArrayList<Notifications> LstNotifications) {
        SQLiteDatabase db = DatabaseHandler.getInstance(ctx).getWritableDatabase();
        // All inserts share one transaction. endTransaction commits only because
        // setTransactionSuccessful ran before it. An empty list commits nothing.
        db.beginTransaction();
        for (Notifications CurNotify : LstNotifications) {
            ContentValues values = new ContentValues();
            values.put(Fld_N_ID, CurNotify.N_ID);
            values.put(Fld_N_TitleAr, CurNotify.N_TitleAr);
            values.put(Fld_N_TitleEn, CurNotify.N_TitleEn);
            values.put(Fld_N_BodyAr, CurNotify.N_BodyAr);
            values.put(Fld_N_BodyEn, CurNotify.N_BodyEn);
            values.put(Fld_N_Date, CurNotify.N_Date);
            // New rows always start as not posted and not read.
            values.put(Fld_IsNotified, 0);
            values.put(Fld_IsRead, 0);

            // CONFLICT_IGNORE depends on N_ID being UNIQUE. A duplicate id is skipped, not
            // replaced, so a stored notification's title and body are not refreshed either.
            db.insertWithOnConflict(TABLE_Notifications, null, values, SQLiteDatabase.CONFLICT_IGNORE);
        }
        db.setTransactionSuccessful();
        db.endTransaction();
        db.close();
    }

    private Notifications GetObjFromCursor(Cursor CurCursor) {
        Notifications NewNotify = new Notifications();
        // Columns are found by name, so the column order of the SELECT * does not matter.
        NewNotify.N_ID = CurCursor.getString(CurCursor.getColumnIndex(Fld_N_ID));
        NewNotify.N_TitleAr = CurCursor.getString(CurCursor.getColumnIndex(Fld_N_TitleAr));
        NewNotify.N_TitleEn = CurCursor.getString(CurCursor.getColumnIndex(Fld_N_TitleEn));
        NewNotify.N_BodyAr = CurCursor.getString(CurCursor.getColumnIndex(Fld_N_BodyAr));
        NewNotify.N_BodyEn = CurCursor.getString(CurCursor.getColumnIndex(Fld_N_BodyEn));
        NewNotify.N_Date = CurCursor.getString(CurCursor.getColumnIndex(Fld_N_Date));
        NewNotify.IsNotified = CurCursor.getInt(CurCursor.getColumnIndex(Fld_IsNotified));
        NewNotify.IsRead = CurCursor.getInt(CurCursor.getColumnIndex(Fld_IsRead));
        return NewNotify;
    }

    public ArrayList<Notifications> getAllNotifications(Context ctx) {
        ArrayList<Notifications> LstNotifications = new ArrayList<>();

        SQLiteDatabase db = DatabaseHandler.getInstance(ctx).getWritableDatabase();
        // The query has no ORDER BY, so the list order is not guaranteed.
        Cursor cursor = db.rawQuery("SELECT  * FROM " + TABLE_Notifications, null);
        // moveToFirst is false on an empty table, which returns an empty list, not null.
        if (cursor.moveToFirst()) {
            do {
                LstNotifications.add(GetObjFromCursor(cursor));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return LstNotifications;
    }

    /** Saves this notification's IsNotified. */
    void UpdateIsNotified(Context ctx) {
        SQLiteDatabase db = DatabaseHandler.getInstance(ctx).getWritableDatabase();
        ContentValues values = new ContentValues();
        // Writes the current field value, so IsNotified must be set before the call.
        values.put(Fld_IsNotified, IsNotified);
        // The row is matched by N_ID as a string argument. If no row has that id, nothing changes.
        db.update(TABLE_Notifications, values, Fld_N_ID + " = ?", new String[]{N_ID});
        db.close();
    }

    /** Saves this notification's IsRead. */
    void UpdateIsRead(Context ctx) {
        SQLiteDatabase db = DatabaseHandler.getInstance(ctx).getWritableDatabase();
        ContentValues values = new ContentValues();
        // Writes the current field value, so IsRead must be set before the call.
        values.put(Fld_IsRead, IsRead);
        db.update(TABLE_Notifications, values, Fld_N_ID + " = ?", new String[]{N_ID});
        db.close();
    }

    /**
     * The top-level JSON shape: a Status string and a Data object that holds the Notifications
     * array.
     */
    public static class GsonDataMaster_Notifications {
        @SerializedName("Status")
        String Status;
        @SerializedName("Data")
        GsonData_Notifications Data;
    }

    public static class GsonData_Notifications {
        @SerializedName("Notifications")
        ArrayList<Notifications> LstNotifications;
    }
}
