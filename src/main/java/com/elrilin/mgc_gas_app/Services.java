/*
 * Holds one service row, read from server JSON through Gson annotations and stored in the local
 * Services SQLite table obtained from the DatabaseHandler singleton. Server data arrives through
 * the wrapper classes, AddToDB or AddToDB_Batch write rows, and getAllServices or
 * getServicesWithImages read them back through GetObjFromCursor. Each write and delete method
 * closes the database it opened.
 */
package com.elrilin.mgc_gas_app;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.google.gson.annotations.SerializedName;

import java.io.File;
import java.util.ArrayList;

public class Services {

    private final String TABLE_Services = "Services";
    private final String Fld_Service_ID = "Service_ID";
    private final String Fld_Service_Desc_Ar = "Service_Desc_Ar";
    private final String Fld_Service_Desc_En = "Service_Desc_En";

    @SerializedName("Service_ID")
    String Service_ID = "";
    @SerializedName("Service_Desc_Ar")
    String Service_Desc_Ar;
    @SerializedName("Service_Desc_En")
    String Service_Desc_En;
    /**
     * Not stored in the table; it is filled only by getServicesWithImages from a PNG on external
     * storage.
     */
    Bitmap Srv_Image = null;

    void AddToDB(Context ctx) {
        SQLiteDatabase db = DatabaseHandler.getInstance(ctx).getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(Fld_Service_ID, Service_ID);
        values.put(Fld_Service_Desc_Ar, Service_Desc_Ar);
        values.put(Fld_Service_Desc_En, Service_Desc_En);
        db.insert(TABLE_Services, null, values);
        db.close();
    }
    void AddToDB_Batch(Context ctx,ArrayList<Services> LstServices) {
        SQLiteDatabase db = DatabaseHandler.getInstance(ctx).getWritableDatabase();
        // All inserts run in one transaction: if anything throws before setTransactionSuccessful,
        // endTransaction rolls back every row of the batch.
        db.beginTransaction();
        for (Services CurSrv : LstServices) {
            ContentValues values = new ContentValues();
            values.put(Fld_Service_ID, CurSrv.Service_ID);
            values.put(Fld_Service_Desc_Ar, CurSrv.Service_Desc_Ar);
            values.put(Fld_Service_Desc_En, CurSrv.Service_Desc_En);

            db.insert(TABLE_Services, null, values);
        }
        db.setTransactionSuccessful();
        db.endTransaction();
        db.close();

    }
    void DeleteAllFromDB(Context ctx) {

        SQLiteDatabase db = DatabaseHandler.getInstance(ctx).getWritableDatabase();
        // A null where clause deletes every row in the table.
        db.delete(TABLE_Services, null, null);
        db.close();

    }

    /**
     * Columns are looked up by name, so their order in the table does not matter.
     */
    private Services GetObjFromCursor(Cursor CurCursor){
        int Service_ID_INDEX                = CurCursor.getColumnIndex(Fld_Service_ID);
        int Service_Desc_Ar_INDEX            = CurCursor.getColumnIndex(Fld_Service_Desc_Ar);
        int Service_Desc_En_INDEX            = CurCursor.getColumnIndex(Fld_Service_Desc_En);

        Services NewService = new Services();
        NewService.Service_ID                   = CurCursor.getString(Service_ID_INDEX);
        NewService.Service_Desc_Ar               = CurCursor.getString(Service_Desc_Ar_INDEX);
        NewService.Service_Desc_En               = CurCursor.getString(Service_Desc_En_INDEX);

        return NewService;
    }

    public ArrayList<Services> getAllServices(Context ctx) {
        ArrayList<Services> LstServices = new ArrayList<>();

        SQLiteDatabase db = DatabaseHandler.getInstance(ctx).getWritableDatabase();
        Cursor cursor = db.rawQuery("SELECT  * FROM " + TABLE_Services, null);

        // A synthetic first entry with ID "0" and an "All Services" label is always prepended, so
        // the list is never empty, even when the table is.
        Services AllObj = new Services();
        AllObj.Service_ID           = "0";
        AllObj.Service_Desc_Ar         = "جميع الخدمات";
        AllObj.Service_Desc_En         = "All Services";
        LstServices.add(AllObj);

        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                LstServices.add(GetObjFromCursor(cursor));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return LstServices;
    }

    /**
     * Unlike getAllServices, this list has no "All Services" entry and may be empty; each row also
     * loads its image, which stays null when no file exists.
     */
    public ArrayList<Services> getServicesWithImages(Context ctx) {
        ArrayList<Services> LstServices = new ArrayList<>();

        SQLiteDatabase db = DatabaseHandler.getInstance(ctx).getWritableDatabase();
        Cursor cursor = db.rawQuery("SELECT  * FROM " + TABLE_Services, null);

        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                Services CurService = GetObjFromCursor(cursor);
                CurService.Srv_Image = LoadImage(ctx, CurService.Service_ID);
                LstServices.add(CurService);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return LstServices;
    }

    @Override
    public boolean equals(Object object)
    {
        // Equality uses Service_ID only. An argument that is not a Services throws
        // ClassCastException, and a null argument throws NullPointerException.
        return Service_ID.equals(((Services)object).Service_ID);
    }

    @Override
    public String toString() {
        // Returns the Arabic description whatever the app language, so anything that displays the
        // object through toString shows Arabic text.
        return Service_Desc_Ar;
    }

    Bitmap LoadImage(Context ctx, String SrvID){
        Bitmap MyBitmap=null;
        // Images come from the servicesimages folder under the app's external files directory and
        // are named by service ID, so ID 12 maps to 12.png.
        File path = new File(ctx.getExternalFilesDir(null),"servicesimages");
        File SrvFile = new File(path.getAbsoluteFile(), SrvID + ".png");
        // A missing file, or one that cannot be decoded, gives null.
        if(SrvFile.exists()) {
            BitmapFactory.Options options = new BitmapFactory.Options();

            MyBitmap = BitmapFactory.decodeFile(SrvFile.getAbsolutePath(),options);
            if (MyBitmap != null)
                MyBitmap = Bitmap.createScaledBitmap(MyBitmap,150,150,true);
        }
        return MyBitmap;
    }

    /**
     * Matches JSON shaped as a Data object holding Services and Stations arrays, plus a Status
     * string.
     */
    public class GsonDataMaster_Services {
        @SerializedName("Data")
        GsonData_Services Data;
        @SerializedName("Status")
        String Status;
    }

    public class GsonData_Services {
        @SerializedName("Services")
        ArrayList<Services> LstServices;
        @SerializedName("Stations")
        ArrayList<Stations> LstStations;
    }

}
