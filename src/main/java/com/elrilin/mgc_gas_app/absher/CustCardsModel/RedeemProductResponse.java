/*
 * Carries the result of a product redemption as parsed by Gson: response code and message, an auth
 * code, an online transaction id, and the awarded, redeemed and remaining point figures. Every
 * value is a String and any key absent from the JSON leaves its field null.
 */
package com.elrilin.mgc_gas_app.absher.CustCardsModel;

import com.google.gson.annotations.SerializedName;

public class RedeemProductResponse {
    @SerializedName("AuthCode")
    private String authCode;

    @SerializedName("AwardPoints")
    private String awardPoints;

    @SerializedName("OnlineTrxID")
    private String onlineTrxID;

    /**
     * Remaining points arrive as text; parse before use, and note that Integer.parseInt on a null
     * value from a missing key throws NumberFormatException.
     */
    @SerializedName("PointsBal")
    private String pointsBal;

    @SerializedName("ResponseCode")
    private String responseCode;

    @SerializedName("ResponseMessage")
    private String responseMessage;

    public String getAuthCode() {
        return authCode;
    }

    public void setAuthCode(String authCode) {
        this.authCode = authCode;
    }

    public String getAwardPoints() {
        return awardPoints;
    }

    public void setAwardPoints(String awardPoints) {
        this.awardPoints = awardPoints;
    }

    public String getOnlineTrxID() {
        return onlineTrxID;
    }

    public void setOnlineTrxID(String onlineTrxID) {
        this.onlineTrxID = onlineTrxID;
    }

    public String getPointsBal() {
        return pointsBal;
    }

    public void setPointsBal(String pointsBal) {
        this.pointsBal = pointsBal;
    }

    public String getRedeemPoints() {
        return redeemPoints;
    }

    public void setRedeemPoints(String redeemPoints) {
        this.redeemPoints = redeemPoints;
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

    /**
     * Declared below the accessors, but Gson binds it by its annotation, so its place in the class
     * does not affect parsing.
     */
    @SerializedName("RedeemPoints")
    private String redeemPoints;
}
