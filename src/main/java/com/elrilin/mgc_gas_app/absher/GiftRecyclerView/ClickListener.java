/*
 * Reports a row click by position, clicked view and type tag.
 */
package com.elrilin.mgc_gas_app.absher.GiftRecyclerView;

import android.view.View;

public interface ClickListener {
   void onPositionClicked(int position, View view, String type);
   void onLongClicked(int position, View view,String type );
}
