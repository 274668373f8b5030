package com.elrilin.mgc_gas_app.absher.CustCardsModel;

/**
 * Gson model of the "CustLoyRecord" object of the loyalty cards answer; none of its fields is
 * read, so it declares none.
 */
public class CustLoyRecord {
}
