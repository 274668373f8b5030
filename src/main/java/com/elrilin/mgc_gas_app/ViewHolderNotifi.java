/*
 * Holds one list row's date, title and body TextView references for reuse.
 */
package com.elrilin.mgc_gas_app;

import android.widget.TextView;

class ViewHolderNotifi{
    TextView txv_Date;
    TextView txv_Title;
    TextView txv_Body;


    ViewHolderNotifi() {}

}
