package com.elrilin.mgc_gas_app;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

/**
 * Lays its children out in rows, right to left, starting a new row when the next child does not
 * fit; Frg_Station fills it with the station's products and services in Arabic.
 */
public class HorizontalFlowLayout extends RelativeLayout {

    public HorizontalFlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * HorizontalFlowLayout_Eng returns false to fill its rows left to right.
     */
    boolean IsRightToLeft() {
        return true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int Width = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE
                : MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        int X = 0, Y = 0, RowHeight = 0, MaxX = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE)
                continue;
            measureChildWithMargins(child, widthMeasureSpec, 0, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), 0);
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            int ChildWidth = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            int ChildHeight = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
            // A child that does not fit starts the next row; a row always takes at least one child.
            if (X > 0 && X + ChildWidth > Width) {
                X = 0;
                Y += RowHeight;
                RowHeight = 0;
            }
            X += ChildWidth;
            MaxX = Math.max(MaxX, X);
            RowHeight = Math.max(RowHeight, ChildHeight);
        }
        setMeasuredDimension(resolveSize(MaxX + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(Y + RowHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int Width = r - l - getPaddingLeft() - getPaddingRight();
        int X = 0, Y = 0, RowHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE)
                continue;
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            int ChildWidth = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            int ChildHeight = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
            if (X > 0 && X + ChildWidth > Width) {
                X = 0;
                Y += RowHeight;
                RowHeight = 0;
            }
            // X runs from the row's start, which is the right edge for right to left.
            int Left = IsRightToLeft() ? getPaddingLeft() + Width - X - ChildWidth : getPaddingLeft() + X;
            int Top = getPaddingTop() + Y;
            child.layout(Left + lp.leftMargin, Top + lp.topMargin,
                    Left + lp.leftMargin + child.getMeasuredWidth(), Top + lp.topMargin + child.getMeasuredHeight());
            X += ChildWidth;
            RowHeight = Math.max(RowHeight, ChildHeight);
        }
    }
}
