/*
 * Describes one loyalty card as Gson reads it from JSON, with each field bound to the key in its
 * annotation and left null when that key is absent. Every value, the balance and expiry included,
 * is kept as a String, so any arithmetic, comparison or date handling must parse it first.
 * Implementing Serializable lets an instance be put into a Bundle or Intent extra as a whole.
 */
package com.elrilin.mgc_gas_app.absher.CustCardsModel;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class CustCard implements Serializable {

    @SerializedName("AllowRedeem")
    private String allowRedeem;
    @SerializedName("CardExpiry")
    private String cardExpiry;
    @SerializedName("CardNo")
    private String cardNo;
    @SerializedName("CardStatus")
    private String cardStatus;
    @SerializedName("CardType")
    private String cardType;
    /**
     * Compared as text, balances sort wrongly: "900" comes after "1000" because '9' is greater
     * than '1', so parse both to numbers before comparing or subtracting.
     */
    @SerializedName("PurseBalance")
    private String purseBalance;
    @SerializedName("PurseNo")
    private String purseNo;
    @SerializedName("Srl")
    private String srl;

    public String getAllowRedeem() {
        return allowRedeem;
    }

    public void setAllowRedeem(String allowRedeem) {
        this.allowRedeem = allowRedeem;
    }

    public String getCardExpiry() {
        return cardExpiry;
    }

    public void setCardExpiry(String cardExpiry) {
        this.cardExpiry = cardExpiry;
    }

    public String getCardNo() {
        return cardNo;
    }

    public void setCardNo(String cardNo) {
        this.cardNo = cardNo;
    }

    public String getCardStatus() {
        return cardStatus;
    }

    public void setCardStatus(String cardStatus) {
        this.cardStatus = cardStatus;
    }

    public String getCardType() {
        return cardType;
    }

    public void setCardType(String cardType) {
        this.cardType = cardType;
    }

    public String getPurseBalance() {
        return purseBalance;
    }

    public void setPurseBalance(String purseBalance) {
        this.purseBalance = purseBalance;
    }

    public String getPurseNo() {
        return purseNo;
    }

    public void setPurseNo(String purseNo) {
        this.purseNo = purseNo;
    }

    public String getSrl() {
        return srl;
    }

    public void setSrl(String srl) {
        this.srl = srl;
    }
}
