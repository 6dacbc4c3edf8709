// Stand-in for Android-PickerView's WheelView: a NumberPicker that the pickers fill with rows.
package com.bigkoo.pickerview.lib;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.NumberPicker;

import java.util.List;

/**
 * The library's WheelView is a view that draws its own rows and is driven through setAdapter and
 * setCurrentItem; this one is a platform NumberPicker.
 */
public class WheelView extends NumberPicker {

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
    }

    /**
     * Shows one row per item, by its string form; no items show one blank row. The selected row
     * stays when it is still in range.
     */
    public void setItems(List<?> items) {
        int size = items == null ? 0 : items.size();
        String[] labels = new String[Math.max(1, size)];
        labels[0] = "";
        for (int i = 0; i < size; i++) {
            labels[i] = String.valueOf(items.get(i));
        }
        int selected = Math.min(getValue(), labels.length - 1);
        setDisplayedValues(null);
        setMinValue(0);
        setMaxValue(labels.length - 1);
        setDisplayedValues(labels);
        setValue(selected);
    }
}
