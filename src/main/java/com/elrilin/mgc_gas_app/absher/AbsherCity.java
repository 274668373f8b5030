/*
 * Gson model of one city; each @SerializedName maps a JSON key to a field of the same name, so
 * renaming a field leaves parsing unchanged.
 */
package com.elrilin.mgc_gas_app.absher;

import com.google.gson.annotations.SerializedName;

public class AbsherCity {

    /**
     * Integer ID, read back through getCityID.
     */
    @SerializedName("CityID") private int CityID;
    @SerializedName("CityName") private String CityName;
    @SerializedName("CountryCode") private String CountryCode;

    public int getCityID() {
        return CityID;
    }

    public void setCityID(int cityID) {
        CityID = cityID;
    }

    public String getCityName() {
        return CityName;
    }

    public void setCityName(String cityName) {
        CityName = cityName;
    }

    public void setCountryCode(String countryCode) {
        CountryCode = countryCode;
    }
}
