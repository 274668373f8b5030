/*
 * Holds one row's two layouts and its station name, address and distance TextViews for reuse.
 */
package com.elrilin.mgc_gas_app;

import android.widget.LinearLayout;
import android.widget.TextView;

class ViewHolderOption {
    LinearLayout LL_1;
    TextView txv_StationName;
    TextView txv_StationAddress;
    TextView txv_StationDist;
    LinearLayout LL_2;

    ViewHolderOption() {}

}
