/*
 * Model for one promotion. Gson fills the id and the Arabic and English title and body from their
 * P_-prefixed JSON keys. imgUrl has no annotation.
 */
package com.elrilin.mgc_gas_app.absher.PromoRecyclerView;

import com.google.gson.annotations.SerializedName;

public class PromoItem {

    @SerializedName("P_ID")
    private String pId;

    /**
     * RecyclerAdapter reads each Ar/En pair and shows only one side, chosen by the current
     * language.
     */
    @SerializedName("P_TitleAr")
    private String pTitleAr;

    @SerializedName("P_TitleEn")
    private String pTitleEn;

    @SerializedName("P_BodyAr")
    private String pBodyAr;

    @SerializedName("P_BodyEn")
    private String pBodyEn;

    private String imgUrl;




    public String getpId() {
        return pId;
    }

    public void setpId(String pId) {
        this.pId = pId;
    }

    public String getpTitleAr() {
        return pTitleAr;
    }

    public void setpTitleAr(String pTitleAr) {
        this.pTitleAr = pTitleAr;
    }

    public String getpTitleEn() {
        return pTitleEn;
    }

    public void setpTitleEn(String pTitleEn) {
        this.pTitleEn = pTitleEn;
    }

    public String getpBodyAr() {
        return pBodyAr;
    }

    public void setpBodyAr(String pBodyAr) {
        this.pBodyAr = pBodyAr;
    }

    public String getpBodyEn() {
        return pBodyEn;
    }

    public void setpBodyEn(String pBodyEn) {
        this.pBodyEn = pBodyEn;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }
}
