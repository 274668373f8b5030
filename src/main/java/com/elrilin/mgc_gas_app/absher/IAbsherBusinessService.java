/*
 * Declares an operation run with a context, a usage tag and a dialog, plus a way to show an error
 * through the same dialog.
 */
package com.elrilin.mgc_gas_app.absher;

import android.app.Dialog;
import android.content.Context;

public interface IAbsherBusinessService {

    /**
     * String names for five operations, shared through the interface with every implementer.
     */
    public static final String GET_CUSTOMERS_CONTACT_INFO = "GetCustomerContactInfo";
    public static final String VALIDATE_OTP = "ValidateOTP";
    public static final String REGISTER_LOYALTY_CUSTOMER = "RegisterLoyaltyCustomer";
    public static final String UPDATE_MOBILE_NO = "UpdateMobileNo";
    public static final String GENERATE_NEW_OTP = "GenerateNewOTP";

    abstract void execute(Context mContext, String UsingFor, final Dialog pd);
    abstract void  showErrorMSG(String title,String msg, final Dialog pd);
}
