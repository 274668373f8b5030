package com.elrilin.mgc_gas_app.absher;

import com.google.gson.annotations.SerializedName;

/**
 * Gson model of the CustomerLogin answer; ResponseCode 0 means the login succeeded.
 */
public class AbsherCustomerLoginResult {
    @SerializedName("ResponseCode")
    private int responseCode;

    public int getResponseCode() {
        return responseCode;
    }
}
