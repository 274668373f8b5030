/*
 * Gson target for the Data object: each field takes the JSON key named in its SerializedName, and
 * the Services, Gas_Products and Stations arrays become lists of the matching classes. Missing
 * keys leave fields null.
 */
package com.elrilin.mgc_gas_app;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class GsonData_AppData {
    @SerializedName("ServicesImagesVersion")
    String ServicesImagesVersion;

    @SerializedName("Services")
    ArrayList<Services> LstServices;

    @SerializedName("EFill_URL")
    String  EFill_URL;

    @SerializedName("CallCenterNO")
    String CallCenterNO;

    @SerializedName("Gas_Products")
    ArrayList<Gas_Products> LstGas_Products;

    @SerializedName("Stations")
    ArrayList<Stations> LstStations;






}
