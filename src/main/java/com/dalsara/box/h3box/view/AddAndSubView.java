/*
 * Builds its three children in code: a minus button, a centred number text and a plus button. Each
 * tap calls changeNum with the current number plus or minus one. changeNum drops values outside
 * the bounds; otherwise it stores and shows the number and tells the listener. setNum shows a
 * number without checking bounds or calling the listener, so callers can set a start value or
 * restore one silently.
 */
package com.dalsara.box.h3box.view;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A number between a minus and a plus button. Each tap moves it by one, within the bounds, and
 * reports the new number to the listener.
 */
public class AddAndSubView extends LinearLayout {

    private final TextView numText;
    private final Button subButton;
    private final Button addButton;
    private int num;
    /**
     * The range is unbounded until setMinValue or setMaxValue is called. Bounds set later do not
     * clamp the number already shown.
     */
    private int minValue = Integer.MIN_VALUE;
    private int maxValue = Integer.MAX_VALUE;
    private OnNumChangeListener onNumChangeListener;

    public AddAndSubView(Context context, int num) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        subButton = new Button(context);
        subButton.setText("-");
        numText = new TextView(context);
        numText.setGravity(Gravity.CENTER);
        numText.setMinWidth(120);
        addButton = new Button(context);
        addButton.setText("+");
        addView(subButton);
        addView(numText);
        addView(addButton);
        // this.num is read at tap time, so each tap steps from the latest number, including one
        // set through setNum.
        subButton.setOnClickListener(v -> changeNum(v, this.num - 1));
        addButton.setOnClickListener(v -> changeNum(v, this.num + 1));
        setNum(num);
    }

    private void changeNum(View view, int num) {
        // Example: with maxValue 5 and num 5, plus yields 6, which is dropped; the view stays at 5
        // and the listener hears nothing.
        if (num < minValue || num > maxValue) {
            return;
        }
        setNum(num);
        if (onNumChangeListener != null) {
            onNumChangeListener.onNumChange(view, num);
        }
    }

    public void setNum(int num) {
        this.num = num;
        numText.setText(String.valueOf(num));
    }

    public void setMinValue(int minValue) {
        this.minValue = minValue;
    }

    public void setMaxValue(int maxValue) {
        this.maxValue = maxValue;
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // The buttons are enabled separately, because disabling the parent layout does not disable
        // its children.
        subButton.setEnabled(enabled);
        addButton.setEnabled(enabled);
    }

    public void setOnNumChangeListener(OnNumChangeListener onNumChangeListener) {
        this.onNumChangeListener = onNumChangeListener;
    }

    public interface OnNumChangeListener {
        void onNumChange(View view, int num);
    }
}
