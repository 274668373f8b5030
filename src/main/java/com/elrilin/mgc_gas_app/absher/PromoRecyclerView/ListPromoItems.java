/*
 * Gson wrapper for the promotion list: the "AbsherPromotions" JSON array becomes an ArrayList of
 * PromoItem, and the field stays null when that key is absent.
 */
package com.elrilin.mgc_gas_app.absher.PromoRecyclerView;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class ListPromoItems {

    @SerializedName("AbsherPromotions")
    private ArrayList<PromoItem> listPromoItems;

    public ArrayList<PromoItem> getListPromoItems() {
        return listPromoItems;
    }

    public void setListPromoItems(ArrayList<PromoItem> listPromoItems) {
        this.listPromoItems = listPromoItems;
    }
}
