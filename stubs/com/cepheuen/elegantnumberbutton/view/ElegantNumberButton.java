// Stand-in for ElegantNumberButton (com.cepheuen.elegant-number-button, on no reachable registry): a row of
// "-", the number and "+", built in code. The number starts at 0 and doesn't go below it; "-" and "+" change it and
// call the button's own OnClickListener with this view.
package com.cepheuen.elegantnumberbutton.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ElegantNumberButton extends LinearLayout {
    private final TextView numberView;
    private int currentNumber;
    private OnClickListener listener;

    public ElegantNumberButton(Context context) {
        this(context, null);
    }

    /**
     * The attrs reach LinearLayout only. The library reads custom attributes such as the initial
     * and final number from XML, but this stub does not, and it sets no upper limit.
     */
    public ElegantNumberButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        Button subtract = new Button(context);
        subtract.setText("-");
        numberView = new TextView(context);
        numberView.setGravity(Gravity.CENTER);
        numberView.setText(String.valueOf(currentNumber));
        Button add = new Button(context);
        add.setText("+");
        addView(subtract, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(numberView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        addView(add, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        subtract.setOnClickListener(v -> step(-1));
        add.setOnClickListener(v -> step(1));
    }

    private void step(int delta) {
        setNumber(String.valueOf(currentNumber + delta));
        if (listener != null)
            listener.onClick(this);
    }

    public String getNumber() {
        return String.valueOf(currentNumber);
    }

    public void setNumber(String number) {
        currentNumber = Math.max(0, Integer.parseInt(number));
        numberView.setText(String.valueOf(currentNumber));
    }

    public void setOnClickListener(OnClickListener onClickListener) {
        listener = onClickListener;
    }

    public interface OnClickListener {
        void onClick(View view);
    }
}
