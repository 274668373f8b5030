/*
 * Holds one decoded server reply: Gson maps each JSON key named in @SerializedName onto the
 * matching field. The callers shown read only ResponseCode and ResponseMessage.
 */
package com.elrilin.mgc_gas_app.absher;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class AbsherModel {
    /**
     * 0 is the value the callers treat as success, except in GetCustomerContactInfo. A reply
     * without this key leaves the int at its default of 0.
     */
    @SerializedName("ResponseCode")
    private int responseCode;
    @SerializedName("ResponseMessage")
    private String responseMessage;
    @SerializedName("CustBalRecord")
    private AbsherCustBal absherCustsBals;
    @SerializedName("CustType")
    private int custType;
    /**
     * The JSON key comes from the annotation, so renaming this capitalized field does not change
     * the mapping.
     */
    @SerializedName("Data")
    private AbsherAddressContainer Data;
    @SerializedName("CustContactRecord")
    private ArrayList<CustContactRecord> custContactRecord;
    /**
     * The list and object fields stay null when the reply omits their keys, because Gson assigns
     * only the keys it finds.
     */
    @SerializedName("CityRecord")
    private ArrayList<AbsherCity> absherCities;

    public ArrayList<AbsherCity> getAbsherCities() {
        return absherCities;
    }

    public void setAbsherCities(ArrayList<AbsherCity> absherCities) {
        this.absherCities = absherCities;
    }

    public int getResponseCode() {
        return responseCode;
    }

    public void setResponseCode(int responseCode) {
        this.responseCode = responseCode;
    }

    public String getResponseMessage() {
        return responseMessage;
    }

    public void setResponseMessage(String responseMessage) {
        this.responseMessage = responseMessage;
    }

    public AbsherCustBal getAbsherCustsBals() {
        return absherCustsBals;
    }

    public void setAbsherCustsBals(AbsherCustBal absherCustsBals) {
        this.absherCustsBals = absherCustsBals;
    }

    public int getCustType() {
        return custType;
    }

    public void setCustType(int custType) {
        this.custType = custType;
    }

    public AbsherAddressContainer getData() {
        return Data;
    }

    public void setData(AbsherAddressContainer data) {
        this.Data = data;
    }

    public ArrayList<CustContactRecord> getCustContactRecord() {
        return custContactRecord;
    }

    public void setCustContactRecord(ArrayList<CustContactRecord> custContactRecord) {
        this.custContactRecord = custContactRecord;
    }
}
