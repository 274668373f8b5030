/*
 * Holds one customer's loyalty balance reply as Gson maps it from the JSON keys named in
 * @SerializedName: auth code, customer and outlet identity, point figures, status flags and last
 * transaction and login times. It implements Serializable so AbsherCustomerActivity can put it
 * into a Bundle with putSerializable and hand it to CustomerBalanceFragment and
 * CustomerBottomSheetDialog.
 */
package com.elrilin.mgc_gas_app.absher;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Every field is a String, including the point counts and dates, so callers must parse them before
 * any arithmetic or date comparison. A key missing from the JSON leaves its field null, and a
 * numeric JSON value is read into the String as its text.
 */
public class AbsherCustBal implements Serializable {

    @SerializedName("AuthCode") private String authCode;
    @SerializedName("CustomerNo") private String customerNo;
    /**
     * AwardPoints, PointsBal and RedeemPoints are kept as the server sends them. No rule in this
     * class ties the balance to the awarded and redeemed points.
     */
    @SerializedName("AwardPoints") private String awardPoints;
    @SerializedName("PointsBal") private String pointsBal;
    @SerializedName("RedeemPoints") private String redeemPoints;
    /**
     * Stored as the raw text from the reply, and no format is checked or converted here.
     */
    @SerializedName("LastTrxDate") private String lastTrxDate;
    @SerializedName("CustomerName") private String customerName;
    @SerializedName("OutletCode") private String outletCode;
    @SerializedName("OutletName") private String outletName;
    @SerializedName("CustomerStatus") private String customerStatus;
    /**
     * Like CustomerStatus, this is an opaque status string, and this class gives no meaning to its
     * values.
     */
    @SerializedName("BlockStatus") private String blockStatus;
    @SerializedName("CustClass") private String custClass;
    @SerializedName("LastLoginDt") private String lastLoginDt;
    @SerializedName("InfoLevel") private String infoLevel;

    public String getAuthCode() {
        return authCode;
    }

    public void setAuthCode(String authCode) {
        this.authCode = authCode;
    }

    public String getCustomerNo() {
        return customerNo;
    }

    public void setCustomerNo(String customerNo) {
        this.customerNo = customerNo;
    }

    public String getAwardPoints() {
        return awardPoints;
    }

    public void setAwardPoints(String awardPoints) {
        this.awardPoints = awardPoints;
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

    public String getLastTrxDate() {
        return lastTrxDate;
    }

    public void setLastTrxDate(String lastTrxDate) {
        this.lastTrxDate = lastTrxDate;
    }

    public String getCustomerName() {
        return customerName;
    }

    public void setCustomerName(String customerName) {
        this.customerName = customerName;
    }

    public String getOutletCode() {
        return outletCode;
    }

    public void setOutletCode(String outletCode) {
        this.outletCode = outletCode;
    }

    public String getOutletName() {
        return outletName;
    }

    public void setOutletName(String outletName) {
        this.outletName = outletName;
    }

    public String getCustomerStatus() {
        return customerStatus;
    }

    public void setCustomerStatus(String customerStatus) {
        this.customerStatus = customerStatus;
    }

    public String getBlockStatus() {
        return blockStatus;
    }

    public void setBlockStatus(String blockStatus) {
        this.blockStatus = blockStatus;
    }

    public String getCustClass() {
        return custClass;
    }

    public void setCustClass(String custClass) {
        this.custClass = custClass;
    }

    public String getLastLoginDt() {
        return lastLoginDt;
    }

    public void setLastLoginDt(String lastLoginDt) {
        this.lastLoginDt = lastLoginDt;
    }

    public String getInfoLevel() {
        return infoLevel;
    }

    public void setInfoLevel(String infoLevel) {
        this.infoLevel = infoLevel;
    }
}
