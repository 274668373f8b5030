/*
 * Top-level response envelope: Gson fills Status and Data from the JSON keys of the same names.
 */
package com.elrilin.mgc_gas_app;

import com.google.gson.annotations.SerializedName;

public class GsonDataMaster_AppData {
    @SerializedName("Status")
    String Status;

    @SerializedName("Data")
    GsonData_AppData Data;


}
