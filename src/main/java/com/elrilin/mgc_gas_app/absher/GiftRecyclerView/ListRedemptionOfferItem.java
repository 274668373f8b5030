/*
 * Wraps the Gson-parsed PosItemLstRecord array of offers; the list stays null when that key is
 * missing, and RecyclerAdapter calls size() on it.
 */
package com.elrilin.mgc_gas_app.absher.GiftRecyclerView;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class ListRedemptionOfferItem {
    @SerializedName("PosItemLstRecord")
    private ArrayList<RedemptionOfferItem> redemptionOfferItems = null;

    public ArrayList<RedemptionOfferItem> getRedemptionOfferItems() {
        return redemptionOfferItems;
    }

    public void setRedemptionOfferItems(ArrayList<RedemptionOfferItem> redemptionOfferItems) {
        this.redemptionOfferItems = redemptionOfferItems;
    }
}
