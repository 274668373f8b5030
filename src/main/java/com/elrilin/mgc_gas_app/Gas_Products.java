/*
 * Holds one fuel product as string fields and copies products to and from the local SQLite table
 * "Gas_Products". The database comes from the DatabaseHandler singleton. Gson fills these fields
 * from JSON keys of the same names, AddToDB and AddToDB_Batch insert rows, and DeleteAllFromDB
 * clears the table. Two query methods rebuild objects through GetObjFromCursor. A single class
 * serves as both the record and the access layer, so callers run queries on a throwaway instance,
 * as in new Gas_Products().getAllGas_Products(context).
 */
package com.elrilin.mgc_gas_app;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class Gas_Products {

    /**
     * Gas_ID starts as "" while the other fields start as null, so an unset id is stored as an
     * empty string, not NULL.
     */
    @SerializedName("Gas_ID") String Gas_ID="";
    @SerializedName("Gas_Desc_Ar") String Gas_Desc_Ar;
    @SerializedName("Gas_Desc_En") String Gas_Desc_En;
    @SerializedName("Current_Price") String Current_Price;

    /**
     * The table and column names match the JSON keys, so a parsed object maps field-for-field onto
     * a row.
     */
    private final String TABLE_Gas_Products="Gas_Products";
    private final String Fld_Gas_ID="Gas_ID";
    private final String Fld_Gas_Desc_Ar="Gas_Desc_Ar";
    private final String Fld_Gas_Desc_En="Gas_Desc_En";
    private final String Fld_Current_Price="Current_Price";

    void AddToDB(Context context) {
        SQLiteDatabase db = DatabaseHandler.getInstance(context).getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(Fld_Gas_ID, this.Gas_ID);
        values.put(Fld_Gas_Desc_Ar, this.Gas_Desc_Ar);
        values.put(Fld_Gas_Desc_En, this.Gas_Desc_En);
        values.put(Fld_Current_Price, this.Current_Price);

        // Null fields are stored as SQL NULL.
        db.insert(TABLE_Gas_Products, null, values);
        db.close(); // Closing database connection
    }
    void AddToDB_Batch(Context context, ArrayList<Gas_Products> arrayList) {
        SQLiteDatabase db = DatabaseHandler.getInstance(context).getWritableDatabase();
        // All inserts share one transaction, so the whole list is committed together. An empty
        // list commits nothing.
        db.beginTransaction();
        for(Gas_Products obj : arrayList){
            ContentValues values = new ContentValues();
            values.put(Fld_Gas_ID, obj.Gas_ID);
            values.put(Fld_Gas_Desc_Ar, obj.Gas_Desc_Ar);
            values.put(Fld_Gas_Desc_En, obj.Gas_Desc_En);
            values.put(Fld_Current_Price, obj.Current_Price);

            db.insert(TABLE_Gas_Products, null, values);
        }
        // This must come before endTransaction, or endTransaction rolls back every row inserted
        // above.
        db.setTransactionSuccessful();
        db.endTransaction();
        db.close(); // Closing database connection
    }
    void DeleteAllFromDB(Context context) {
        SQLiteDatabase db = DatabaseHandler.getInstance(context).getWritableDatabase();

        // A null where clause deletes every row in the table.
        db.delete(TABLE_Gas_Products, null, null);
        db.close(); // Closing database connection
    }

    private Gas_Products GetObjFromCursor(Cursor cursor) {
        // Columns are looked up by name, so the column order returned by SELECT * does not matter.
        int Gas_ID_index = cursor.getColumnIndex(Fld_Gas_ID);
        int Gas_Desc_Ar_index = cursor.getColumnIndex(Fld_Gas_Desc_Ar);
        int Gas_Desc_En_index = cursor.getColumnIndex(Fld_Gas_Desc_En);
        int Current_Price_index = cursor.getColumnIndex(Fld_Current_Price);

        Gas_Products obj=new Gas_Products();
        obj.Gas_ID=cursor.getString(Gas_ID_index);
        obj.Gas_Desc_Ar=cursor.getString(Gas_Desc_Ar_index);
        obj.Gas_Desc_En=cursor.getString(Gas_Desc_En_index);
        obj.Current_Price=cursor.getString(Current_Price_index);
        return obj;

    }
    public ArrayList<Gas_Products> getAllGas_Products(Context context) {
        ArrayList<Gas_Products> list = new ArrayList<Gas_Products>();
        // The sort is by Gas_ID ascending, and FulePriceActivity relies on this order to place its
        // rows.
        String selectQuery = "SELECT  * FROM " + TABLE_Gas_Products+" order by "+Fld_Gas_ID +" asc";
        SQLiteDatabase db = DatabaseHandler.getInstance(context).getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                Gas_Products obj = GetObjFromCursor(cursor);
                list.add(obj);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return list;
    }
    public ArrayList<Gas_Products> getAllCustomGas_Products(Context context) {
        ArrayList<Gas_Products> list = new ArrayList<Gas_Products>();
        String selectQuery = "SELECT  * FROM " + TABLE_Gas_Products;
        SQLiteDatabase db = DatabaseHandler.getInstance(context).getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        // All Fuel Types
        Gas_Products objFirst = new Gas_Products();
        objFirst.Gas_ID = "0";
        objFirst.Gas_Desc_Ar = "جميع انواع الوقود";
        objFirst.Gas_Desc_En = "All Fuel Types";
        list.add(objFirst);
        // looping through all rows and adding to list

        if (cursor.moveToFirst()) {
            do {
                Gas_Products   obj= GetObjFromCursor(cursor);
                list.add(obj);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return list;
    }

    @Override
    public String toString() {
        // The Arabic description is returned whatever the app language, and null if it was never
        // set.
        return Gas_Desc_Ar;
    }
}
