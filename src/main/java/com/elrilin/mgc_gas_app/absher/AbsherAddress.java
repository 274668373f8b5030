/*
 * A Gson-mapped record of one address entry: its ID, the ID of the city it belongs to, and a city
 * name and address name each in a plain and an "En" form. Each field is bound to its JSON key by
 * @SerializedName, so renaming a Java field leaves parsing unchanged, but renaming a key string
 * does not.
 */
package com.elrilin.mgc_gas_app.absher;

import com.google.gson.annotations.SerializedName;

public class AbsherAddress {

    /**
     * Used by AbsherAddressAdapter.getItemId, so the ID of a selected spinner row comes from here.
     */
    @SerializedName("ID") private int ID;
    @SerializedName("CityID") private int CityID;
    @SerializedName("CityName") private String CityName;
    @SerializedName("CityNameEn") private String CityNameEn;
    @SerializedName("AddressName") private String AddressName;
    @SerializedName("AddressNameEn") private String AddressNameEn;

    public int getID() {
        return ID;
    }

    public void setID(int ID) {
        this.ID = ID;
    }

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

    public String getCityNameEn() {
        return CityNameEn;
    }

    public void setCityNameEn(String cityNameEn) {
        CityNameEn = cityNameEn;
    }

    public String getAddressName() {
        return AddressName;
    }

    public void setAddressName(String addressName) {
        AddressName = addressName;
    }

    public String getAddressNameEn() {
        return AddressNameEn;
    }

    public void setAddressNameEn(String addressNameEn) {
        AddressNameEn = addressNameEn;
    }
}
