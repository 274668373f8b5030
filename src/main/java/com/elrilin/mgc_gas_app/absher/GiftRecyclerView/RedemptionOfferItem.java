/*
 * One redemption offer as parsed by Gson from a PosItemLstRecord entry, plus a quantity that the
 * list row sets from its counter. Each annotated field is bound by its JSON key wherever it is
 * declared, so the four fields placed after the accessors parse like the rest, and missing keys
 * leave fields null. All values are Strings, so points, prices and dates need parsing before
 * arithmetic or comparison.
 */
package com.elrilin.mgc_gas_app.absher.GiftRecyclerView;

import com.google.gson.annotations.SerializedName;

public class RedemptionOfferItem {
    @SerializedName("ArabicPosDescr")
    private String arabicPosDescr;
    @SerializedName("ItemInfo")
    private String itemInfo;
    @SerializedName("ItemListStatus")
    private String itemListStatus;
    @SerializedName("ItemPicFile")
    private String itemPicFile;
    @SerializedName("ItemUrl")
    private String itemUrl;
    @SerializedName("ListDiscBasis")
    private String listDiscBasis;
    @SerializedName("ListDiscValue")
    private String listDiscValue;
    @SerializedName("ListFinalPrice")
    private String listFinalPrice;
    @SerializedName("ListFromDate")
    private String listFromDate;
    @SerializedName("ListToDate")
    private String listToDate;
    /**
     * Carries no annotation, so Gson fills it only from a JSON key named "qty". RecyclerAdapter
     * stores the counter's text here and feeds it back to the counter on each bind.
     */
    private String qty;


    public String getQty() {
        return qty;
    }

    public void setQty(String qty) {
        this.qty = qty;
    }

    public String getArabicPosDescr() {
        return arabicPosDescr;
    }

    public void setArabicPosDescr(String arabicPosDescr) {
        this.arabicPosDescr = arabicPosDescr;
    }

    public String getItemInfo() {
        return itemInfo;
    }

    public void setItemInfo(String itemInfo) {
        this.itemInfo = itemInfo;
    }

    public String getItemListStatus() {
        return itemListStatus;
    }

    public void setItemListStatus(String itemListStatus) {
        this.itemListStatus = itemListStatus;
    }

    public String getItemPicFile() {
        return itemPicFile;
    }

    public void setItemPicFile(String itemPicFile) {
        this.itemPicFile = itemPicFile;
    }

    /**
     * Passed to AQuery as the row's image address.
     */
    public String getItemUrl() {
        return itemUrl;
    }

    public void setItemUrl(String itemUrl) {
        this.itemUrl = itemUrl;
    }

    public String getListDiscBasis() {
        return listDiscBasis;
    }

    public void setListDiscBasis(String listDiscBasis) {
        this.listDiscBasis = listDiscBasis;
    }

    public String getListDiscValue() {
        return listDiscValue;
    }

    public void setListDiscValue(String listDiscValue) {
        this.listDiscValue = listDiscValue;
    }

    public String getListFinalPrice() {
        return listFinalPrice;
    }

    public void setListFinalPrice(String listFinalPrice) {
        this.listFinalPrice = listFinalPrice;
    }

    public String getListFromDate() {
        return listFromDate;
    }

    public void setListFromDate(String listFromDate) {
        this.listFromDate = listFromDate;
    }

    public String getListToDate() {
        return listToDate;
    }

    public void setListToDate(String listToDate) {
        this.listToDate = listToDate;
    }

    /**
     * Shown verbatim in the points label: "250" appears as "Points: 250". To check it against a
     * balance, parse both as numbers, since "90" sorts above "250" as text.
     */
    public String getPointsNeedToRedeem() {
        return pointsNeedToRedeem;
    }

    public void setPointsNeedToRedeem(String pointsNeedToRedeem) {
        this.pointsNeedToRedeem = pointsNeedToRedeem;
    }

    /**
     * Used as the row text when the language is not "ar"; getArabicPosDescr is used otherwise.
     */
    public String getPosDescr() {
        return posDescr;
    }

    public void setPosDescr(String posDescr) {
        this.posDescr = posDescr;
    }

    public String getPosSrl() {
        return posSrl;
    }

    public void setPosSrl(String posSrl) {
        this.posSrl = posSrl;
    }

    public String getUseForLoyRedm() {
        return useForLoyRedm;
    }

    public void setUseForLoyRedm(String useForLoyRedm) {
        this.useForLoyRedm = useForLoyRedm;
    }

    @SerializedName("PointsNeedToRedeem")
    private String pointsNeedToRedeem;
    @SerializedName("PosDescr")
    private String posDescr;
    @SerializedName("PosSrl")
    private String posSrl;
    @SerializedName("UseForLoyRedm")
    private String useForLoyRedm;
}
