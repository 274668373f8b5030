package com.elrilin.mgc_gas_app;

import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.TypefaceSpan;

/**
 * A span that draws and measures its text with the given Typeface (the app's font on dialog
 * titles, messages and buttons).
 */
public class CustomTypefaceSpan extends TypefaceSpan {
    private final Typeface NewTypeface;

    public CustomTypefaceSpan(String family, Typeface NewTypeface) {
        super(family);
        this.NewTypeface = NewTypeface;
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        ds.setTypeface(NewTypeface);
    }

    @Override
    public void updateMeasureState(TextPaint paint) {
        paint.setTypeface(NewTypeface);
    }
}
