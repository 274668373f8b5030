package com.elrilin.mgc_gas_app.absher;

import com.google.gson.annotations.SerializedName;

/**
 * Gson model of the CustomerLogin answer; ResponseCode 0 means the login succeeded.
 */
public class AbsherCustomerLoginResult {
    @SerializedName("ResponseCode")
    private int responseCode;
    @SerializedName("ResponseMessage")
    private String responseMessage;
    @SerializedName("UserID")
    private String userID;
    @SerializedName("UserName")
    private String userName;
    @SerializedName("ShiftID")
    private String shiftID;

    public int getResponseCode() {
        return responseCode;
    }

    public String getResponseMessage() {
        return responseMessage;
    }

    public String getUserID() {
        return userID;
    }

    public String getUserName() {
        return userName;
    }

    public String getShiftID() {
        return shiftID;
    }
}
