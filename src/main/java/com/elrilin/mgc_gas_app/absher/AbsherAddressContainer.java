/*
 * The Gson wrapper for a reply whose "LoyalityAddresses" array becomes a list of AbsherAddress. If
 * the key is absent, the list stays null.
 */
package com.elrilin.mgc_gas_app.absher;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class AbsherAddressContainer {

    @SerializedName("LoyalityAddresses")
    private ArrayList<AbsherAddress> LstAbsherAddress;

    public ArrayList<AbsherAddress> getLstAbsherAddress() {
        return LstAbsherAddress;
    }

    public void setLstAbsherAddress(ArrayList<AbsherAddress> lstAbsherAddress) {
        LstAbsherAddress = lstAbsherAddress;
    }
}
