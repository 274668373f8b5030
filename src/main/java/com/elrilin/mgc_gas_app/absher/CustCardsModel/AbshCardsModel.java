/*
 * Holds a Gson-parsed reply carrying a list of customer loyalty cards, one customer loyalty
 * record, and a response code and message. Each field is filled from the JSON key named in its
 * annotation, not from its position in the class, and a key missing from the JSON leaves its field
 * null.
 */
package com.elrilin.mgc_gas_app.absher.CustCardsModel;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class AbshCardsModel {
    /**
     * Stays null, not empty, when the reply has no CustLoyCardRowRecords key, so check it before
     * iterating.
     */
    @SerializedName("CustLoyCardRowRecords")
    private ArrayList<CustCard> custCards=null;

    @SerializedName("ResponseCode")
    private String responseCode;

    public ArrayList<CustCard> getCustCards() {
        return custCards;
    }

    public void setCustCards(ArrayList<CustCard> custCards) {
        this.custCards = custCards;
    }

    public CustLoyRecord getCustLoyRecord() {
        return custLoyRecord;
    }

    public void setCustLoyRecord(CustLoyRecord custLoyRecord) {
        this.custLoyRecord = custLoyRecord;
    }

    public String getResponseCode() {
        return responseCode;
    }

    public void setResponseCode(String responseCode) {
        this.responseCode = responseCode;
    }

    public String getResponseMessage() {
        return responseMessage;
    }

    public void setResponseMessage(String responseMessage) {
        this.responseMessage = responseMessage;
    }

    @SerializedName("CustLoyRecord")
    private CustLoyRecord custLoyRecord;

    @SerializedName("ResponseMessage")
    private String responseMessage ;
}
