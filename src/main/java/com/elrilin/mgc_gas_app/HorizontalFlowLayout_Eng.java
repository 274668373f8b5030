package com.elrilin.mgc_gas_app;

import android.content.Context;
import android.util.AttributeSet;

/**
 * HorizontalFlowLayout filling its rows left to right, for the English station details.
 */
public class HorizontalFlowLayout_Eng extends HorizontalFlowLayout {

    public HorizontalFlowLayout_Eng(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    boolean IsRightToLeft() {
        return false;
    }
}
