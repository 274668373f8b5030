/*
 * Gson model for the outer response: the JSON key "Data" is mapped onto a ListPromoItems wrapper,
 * read back through its getter.
 */
package com.elrilin.mgc_gas_app.absher.PromoRecyclerView;

import com.google.gson.annotations.SerializedName;

public class Data {

    @SerializedName("Data")
    private ListPromoItems listPromoItems ;

    public ListPromoItems getListPromoItems() {
        return listPromoItems;
    }

    public void setListPromoItems(ListPromoItems listPromoItems) {
        this.listPromoItems = listPromoItems;
    }
}
