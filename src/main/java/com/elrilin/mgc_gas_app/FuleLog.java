/*
 * Holds one fuel-consumption record (quantity, meter reading, result and date, all as strings) and
 * stores it in the FuleLog SQLite table through the DatabaseHandler singleton. Each database
 * method gets a writable database, runs one statement and closes the database. Updates and deletes
 * match rows by field values rather than by a key, so they affect every row that holds the same
 * values.
 */
package com.elrilin.mgc_gas_app;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public class FuleLog {
    // Table name
    private final  String TABLE_FuleLog = "FuleLog";

    // Table column names
    private final String Fld_Qty = "Qty";
    private final String Fld_MeterNo = "MeterNo";
    private final  String Fld_Result = "Result";
    private final  String Fld_TrDate = "TrDate";

    String Qty = "";
    String MeterNo = "";
    String Result = "";
    String TrDate = "";

    public FuleLog() {

    }


    void AddToDB(Context context  ) {
        Calendar c = Calendar.getInstance();
        // Today's date is written as dd/MM/yyyy with the US locale, so the digits stay ASCII even
        // when the app runs in Arabic.
        SimpleDateFormat df = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
        TrDate = String.valueOf(df.format(c.getTime()));
        DatabaseHandler DB = DatabaseHandler.getInstance(context);
        SQLiteDatabase db = DB.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(Fld_Qty, Qty);
        values.put(Fld_MeterNo, MeterNo);
        values.put(Fld_Result, Result);
        values.put(Fld_TrDate, TrDate);
        db.insert(TABLE_FuleLog, null, values);
        db.close(); // Closing database connection
    }

    void DeleteAllFromDB(Context context) {
        DatabaseHandler DB = DatabaseHandler.getInstance(context);
        SQLiteDatabase db = DB.getWritableDatabase();
        db.delete(TABLE_FuleLog, null, null);
        db.close(); // Closing database connection
    }

    /**
     * Column indices are looked up by name, so the column order in the table does not matter.
     */
    private FuleLog GetObjFromCursor(Cursor cursor) {
        int Fld_IDx_Qty = cursor.getColumnIndex(Fld_Qty);
        int Fld_IDx_MeterNo = cursor.getColumnIndex(Fld_MeterNo);
        int Fld_IDx_Result = cursor.getColumnIndex(Fld_Result);
        int Fld_IDx_TrDate = cursor.getColumnIndex(Fld_TrDate);

        FuleLog ObjFuleLog = new FuleLog();

        ObjFuleLog.Qty = cursor.getString(Fld_IDx_Qty);
        ObjFuleLog.MeterNo = cursor.getString(Fld_IDx_MeterNo);
        ObjFuleLog.Result = cursor.getString(Fld_IDx_Result);
        ObjFuleLog.TrDate = cursor.getString(Fld_IDx_TrDate);
        return ObjFuleLog;
    }

    public ArrayList<FuleLog> getAllFuleLog(Context context) {
        ArrayList<FuleLog> FuleLogList = new ArrayList<FuleLog>();
        DatabaseHandler DB = DatabaseHandler.getInstance(context);
        SQLiteDatabase db = DB.getWritableDatabase();
        String selectQuery = "SELECT  * FROM " + TABLE_FuleLog;
        Cursor cursor = db.rawQuery(selectQuery, null);

        // newest entries first
        if (cursor.moveToLast()) {
            do {
                FuleLog objFuleLog = GetObjFromCursor(cursor);
                FuleLogList.add(objFuleLog);
            } while (cursor.moveToPrevious());
        }
        cursor.close();
        return FuleLogList;
    }

    /**
     * Reads Result as kilometres per litre and scales it to LtrCount litres, rounded. For example,
     * Result "12.5" and LtrCount 20 give "250 KM Per 20 Ltr". A Result that is not a number throws
     * NumberFormatException.
     */
    public  String GetResultDesc(int LtrCount, String Lang) {
        if (Lang.equals("ar")) {
            return String.valueOf(Math.round(Float.parseFloat(Result) * LtrCount)) + " كم   لكل  " + String.valueOf(LtrCount) + "  لتر ";
        } else {
            return String.valueOf(Math.round(Float.parseFloat(Result) * LtrCount)) + " KM   Per  " + String.valueOf(LtrCount) + "  Ltr ";
        }

    }
  @Override
    public  String toString() {
        // Converting a record to a string shows only its meter number.
        return  MeterNo;
    }


    void UpdateResult(Context context) {
        DatabaseHandler DB = DatabaseHandler.getInstance(context);
        SQLiteDatabase db = DB.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(Fld_Result, Result);
        // Sets the result on every row that has this meter number and quantity.
        db.update(TABLE_FuleLog, values, " MeterNo = ? AND Qty=?",
                new String[]{String.valueOf(MeterNo), String.valueOf(Qty)});
        db.close(); // Closing database connection
    }

    void DeleteLogFromDB(Context context) {
        DatabaseHandler DB = DatabaseHandler.getInstance(context);
        SQLiteDatabase db = DB.getWritableDatabase();
        // Deletes every row that matches all three values, so duplicate rows are removed together.
        db.delete(TABLE_FuleLog, " MeterNo = ? AND Qty=? AND Result=?",
                new String[]{String.valueOf(MeterNo), String.valueOf(Qty), String.valueOf(Result)});
        db.close(); // Closing database connection
    }
}
