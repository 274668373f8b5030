/*
 * Sends Absher-related account requests to one JSON endpoint and passes each outcome to an
 * IAbsherBusinessService. Each public method builds a GET URL from the json_url string resource.
 * The URL carries op=7, a pipe-joined param list and a FuncName, and AQuery runs it asynchronously
 * with the reply mapped into AbsherModel. The callback splits three ways: a non-200 HTTP status
 * gives the no_cnn message, and otherwise ResponseCode picks between execute and showErrorMSG.
 * Each of those calls carries a method-name tag and the caller's dialog. If params is shorter than
 * a method indexes, an ArrayIndexOutOfBoundsException is thrown before any request is sent.
 */
package com.elrilin.mgc_gas_app.absher;

import android.app.Dialog;
import android.content.Context;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.elrilin.mgc_gas_app.GsonTransformer;
import com.elrilin.mgc_gas_app.R;
import com.elrilin.mgc_gas_app.SplashActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class AbsherDelegate {
    /**
     * Used to read string resources and to create each AQuery, and handed back to the service's
     * execute on success.
     */
    private final Context context;
    /**
     * Receives every result; the delegate never touches the dialog itself and only passes it on.
     */
    private IAbsherBusinessService iAbsherBusinessService;

    public AbsherDelegate(final Context context, IAbsherBusinessService iAbsherBusinessService) {
        /* Activity reference*/
        this.context = context;
        this.iAbsherBusinessService = iAbsherBusinessService;
    }

    /**
     * URL-encodes one value as UTF-8, so separators inside it cannot break the query: "a|b c"
     * becomes "a%7Cb+c", while the literal pipes the callers insert between values stay as
     * separators. String.valueOf turns null into the text "null" rather than failing. Every Java
     * platform must support UTF-8, so the exception branch is not expected to run.
     */
    private static String enc(String value) {
        try {
            return URLEncoder.encode(String.valueOf(value), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Expects params of length 4: three pipe-joined values, then the FuncName. For example
     * {"x","y","z","F"} gives json_url + "op=7&param=x|y|z&FuncName=F".
     */
    public void GenerateNewOTP(final String[] params, final Dialog dialog) {
        final String url = (context.getResources().getString(R.string.json_url)) + "op=7" + "&param=" + enc(params[0]) + "|" + enc(params[1]) + "|" + enc(params[2]) + "&FuncName=" + enc(params[3]);
        AQuery aq = new AQuery(context);


        /*
        Setting up Gson and pushing it to AQuery
         */
        aq.transformer(new GsonTransformer());
        aq.ajax(url, AbsherModel.class, new AjaxCallback<AbsherModel>() {
            @Override
            public void callback(String url, AbsherModel absher, AjaxStatus status) {
                // Only HTTP 200 reads the body; any other status, including a failed connection,
                // is reported with the no_cnn resource string.
                if (status.getCode() == 200) {

                    // ResponseCode 0 means success here and leads to execute; any other code shows
                    // the server's own ResponseMessage.
                    if (absher.getResponseCode() != 0) {
                        iAbsherBusinessService.showErrorMSG(absher.getResponseMessage(), "GenerateNewOTP", dialog);

                    } else {
                        iAbsherBusinessService.execute(context, "GenerateNewOTP", dialog);
                    }
                } else {
                    iAbsherBusinessService.showErrorMSG(context.getString(R.string.no_cnn), "GenerateNewOTP", dialog);
                }

            }
        });
    }

    /**
     * Expects params of length 2: one value and the FuncName. Sets the shared
     * SplashActivity.IS_BUSY flag to true before sending.
     */
    public void GetCustomerContactInfo(final String[] params, final Dialog dialog) {
        SplashActivity.IS_BUSY = true;
        /* Defining the URL */
        final String url = (context.getResources().getString(R.string.json_url)) + "op=7" + "&param=" + enc(params[0]) + "&FuncName=" + enc(params[1]);

        /* Defining the AQuery, which receives the context*/
        AQuery aq = new AQuery(context);


        /*
        Setting up Gson and pushing it to AQuery
         */
        aq.transformer(new GsonTransformer());
        aq.ajax(url, AbsherModel.class, new AjaxCallback<AbsherModel>() {
            @Override
            public void callback(String url, AbsherModel absher, AjaxStatus status) {
                if (status.getCode() == 200) {

                    // The branches run the opposite way to the other methods: a non-zero
                    // ResponseCode leads to execute, while 0 shows the local error_registered
                    // string instead of the server text.
                    if (absher.getResponseCode() != 0) {
                        iAbsherBusinessService.execute(context, "GetCustomerContactInfo", dialog);

                    } else {
                        iAbsherBusinessService.showErrorMSG(context.getResources().getString(R.string.error_registered), "GetCustomerContactInfo", dialog);
                    }
                } else {
                    iAbsherBusinessService.showErrorMSG(context.getString(R.string.no_cnn), "GetCustomerContactInfo", dialog);

                }

            }
        });
    }

    /**
     * Expects params of length 4, built the same way as in GenerateNewOTP, and sets IS_BUSY before
     * sending.
     */
    public void ValidateOTP(final String[] params, final Dialog dialog) {
        SplashActivity.IS_BUSY = true;

        /* Defining the URL */
        final String url = (context.getResources().getString(R.string.json_url)) + "op=7" + "&param=" + enc(params[0]) + "|" + enc(params[1]) + "|" + enc(params[2]) + "&FuncName=" + enc(params[3]);

        /* Defining the AQuery, which receives the context*/
        AQuery aq = new AQuery(context);


        /*
        Setting up Gson and pushing it to AQuery
         */
        aq.transformer(new GsonTransformer());
        aq.ajax(url, AbsherModel.class, new AjaxCallback<AbsherModel>() {
            @Override
            public void callback(String url, AbsherModel absher, AjaxStatus status) {
                if (status.getCode() == 200) {

                    if (absher.getResponseCode() != 0) {
                        // Codes 9 and 10 share one message key and 11 and 12 share another. These
                        // keys go to showErrorMSG as literal strings, not resource lookups, and
                        // every other non-zero code falls back to the server message.
                        switch (absher.getResponseCode()) {
                            case 10:
                            case 9:
                                /* too many verification attempts */
                                iAbsherBusinessService.showErrorMSG("verify_code_attempts", "ValidateOTP", dialog);
                                break;
                            case 11:
                            case 12:
                                /* wrong OTP pin checking */
                                iAbsherBusinessService.showErrorMSG("verify_code_incorrect", "ValidateOTP", dialog);
                                break;
                            default:
                                iAbsherBusinessService.showErrorMSG(absher.getResponseMessage(), "ValidateOTP", dialog);
                                break;
                        }

                    } else {
                        iAbsherBusinessService.execute(context, "ValidateOTP", dialog);
                    }
                } else {
                    iAbsherBusinessService.showErrorMSG(context.getString(R.string.no_cnn), "ValidateOTP", dialog);

                }

            }
        });
    }

    /**
     * Expects params of length 11: ten pipe-joined values, then the FuncName at index 10.
     */
    public void RegisterLoyaltyCustomer(final String[] params, final Dialog dialog) {
        SplashActivity.IS_BUSY = true;
        /* Defining the URL */
        final String url = (context.getResources().getString(R.string.json_url)) + "op=7" + "&param=" + enc(params[0]) + "|" + enc(params[1]) + "|" + enc(params[2]) + "|" + enc(params[3]) + "|" + enc(params[4]) + "|" + enc(params[5]) + "|" + enc(params[6]) + "|" + enc(params[7]) + "|" + enc(params[8]) + "|" + enc(params[9]) + "&FuncName=" + enc(params[10]);

        /* Defining the AQuery, which receives the context*/
        AQuery aq = new AQuery(context);


        /*
        Setting up Gson and pushing it to AQuery
         */
        aq.transformer(new GsonTransformer());
        aq.ajax(url, AbsherModel.class, new AjaxCallback<AbsherModel>() {
            @Override
            public void callback(String url, AbsherModel absher, AjaxStatus status) {
                if (status.getCode() == 200) {

                    if (absher.getResponseCode() != 0) {
                        iAbsherBusinessService.showErrorMSG(absher.getResponseMessage(), "RegisterLoyaltyCustomer", dialog);

                    } else {
                        iAbsherBusinessService.execute(context, "RegisterLoyaltyCustomer", dialog);
                    }
                } else {
                    iAbsherBusinessService.showErrorMSG(context.getString(R.string.no_cnn), "RegisterLoyaltyCustomer", dialog);

                }

            }
        });
    }

    /**
     * Builds the same eleven-value request and handles the reply exactly as
     * RegisterLoyaltyCustomer does, including the "RegisterLoyaltyCustomer" tag passed to the
     * service. Only the FuncName in params[10] tells the two apart.
     */
    public void StandaloneLoyaltyCustomerRegn(final String[] params, final Dialog dialog) {
        SplashActivity.IS_BUSY = true;
        /* Defining the URL */
        final String url = (context.getResources().getString(R.string.json_url)) + "op=7" + "&param=" + enc(params[0]) + "|" + enc(params[1]) + "|" + enc(params[2]) + "|" + enc(params[3]) + "|" + enc(params[4]) + "|" + enc(params[5]) + "|" + enc(params[6]) + "|" + enc(params[7]) + "|" + enc(params[8]) + "|" + enc(params[9]) + "&FuncName=" + enc(params[10]);

        /* Defining the AQuery, which receives the context*/
        AQuery aq = new AQuery(context);


        /*
        Setting up Gson and pushing it to AQuery
         */
        aq.transformer(new GsonTransformer());
        aq.ajax(url, AbsherModel.class, new AjaxCallback<AbsherModel>() {
            @Override
            public void callback(String url, AbsherModel absher, AjaxStatus status) {
                if (status.getCode() == 200) {

                    if (absher.getResponseCode() != 0) {
                        iAbsherBusinessService.showErrorMSG(absher.getResponseMessage(), "RegisterLoyaltyCustomer", dialog);

                    } else {
                        iAbsherBusinessService.execute(context, "RegisterLoyaltyCustomer", dialog);
                    }
                } else {
                    iAbsherBusinessService.showErrorMSG(context.getString(R.string.no_cnn), "RegisterLoyaltyCustomer", dialog);

                }

            }
        });
    }

    /**
     * Expects params of length 4, built the same way as in GenerateNewOTP.
     */
    public void UpdateMobileNo(final String[] params, final Dialog dialog) {
        SplashActivity.IS_BUSY = true;

        /* Defining the URL */
        final String url = (context.getResources().getString(R.string.json_url)) + "op=7" + "&param=" + enc(params[0]) + "|" + enc(params[1]) + "|" + enc(params[2]) + "&FuncName=" + enc(params[3]);

        /* Defining the AQuery, which receives the context*/
        AQuery aq = new AQuery(context);


        /*
        Setting up Gson and pushing it to AQuery
         */
        aq.transformer(new GsonTransformer());
        aq.ajax(url, AbsherModel.class, new AjaxCallback<AbsherModel>() {
            @Override
            public void callback(String url, AbsherModel absher, AjaxStatus status) {
                if (status.getCode() == 200) {

                    // A non-zero code shows the local Absher_Login_Msg_Error string, and the
                    // server's ResponseMessage is not used.
                    if (absher.getResponseCode() != 0) {
                        iAbsherBusinessService.showErrorMSG(context.getString(R.string.Absher_Login_Msg_Error), "UpdateMobileNo", dialog);


                    } else {
                        iAbsherBusinessService.execute(context, "UpdateMobileNo", dialog);
                    }
                } else {
                    iAbsherBusinessService.showErrorMSG(context.getString(R.string.no_cnn), "UpdateMobileNo", dialog);

                }

            }
        });
    }

}
