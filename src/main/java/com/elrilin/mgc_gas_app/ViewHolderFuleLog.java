/*
 * Holds one list row's four TextView references so each is looked up once.
 */
package com.elrilin.mgc_gas_app;

import android.widget.TextView;

class ViewHolderFuleLog{
    TextView txv_TrDate;
    TextView txv_Ltr;
    TextView txv_KM;
    TextView txv_Result;

    ViewHolderFuleLog() {}

}
