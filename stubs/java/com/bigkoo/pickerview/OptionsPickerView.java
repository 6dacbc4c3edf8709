// Stand-in for Android-PickerView 3.x's OptionsPickerView: three linked option wheels in the app's layout.
package com.bigkoo.pickerview;

import android.content.Context;
import android.view.View;

import com.bigkoo.pickerview.lib.WheelView;
import com.bigkoo.pickerview.listener.CustomListener;
import com.bigkoo.pickerview.view.BasePickerView;

import java.util.List;

/**
 * The wheels are the views with ids options1, options2 and options3. The second wheel shows the
 * list under the first one's row, the third the list under the first two.
 */
public class OptionsPickerView<T> extends BasePickerView {

    public interface OnOptionsSelectListener {
        void onOptionsSelect(int options1, int options2, int options3, View v);
    }

    private final OnOptionsSelectListener listener;
    private final WheelView wheel1, wheel2, wheel3;
    private List<List<T>> items2;
    private List<List<List<T>>> items3;

    public OptionsPickerView(Builder builder) {
        super(builder.context, builder.layoutRes, builder.customListener, builder.isDialog);
        listener = builder.listener;
        wheel1 = findWheel("options1", builder.contentTextSize, builder.textColorCenter, builder.cyclic[0]);
        wheel2 = findWheel("options2", builder.contentTextSize, builder.textColorCenter, builder.cyclic[1]);
        wheel3 = findWheel("options3", builder.contentTextSize, builder.textColorCenter, builder.cyclic[2]);
        wheel1.setOnValueChangedListener((picker, oldVal, newVal) -> fillSecond());
        wheel2.setOnValueChangedListener((picker, oldVal, newVal) -> fillThird());
    }

    public void setPicker(List<T> options1Items, List<List<T>> options2Items, List<List<List<T>>> options3Items) {
        items2 = options2Items;
        items3 = options3Items;
        wheel1.setItems(options1Items);
        fillSecond();
    }

    public void setSelectOptions(int option1, int option2, int option3) {
        wheel1.setValue(option1);
        fillSecond();
        wheel2.setValue(option2);
        fillThird();
        wheel3.setValue(option3);
    }

    /**
     * Hands the selected rows to the builder's listener.
     */
    public void returnData() {
        // The view argument is always null here, whereas the library passes the view that was
        // clicked to confirm the pick.
        listener.onOptionsSelect(wheel1.getValue(), wheel2.getValue(), wheel3.getValue(), null);
    }

    private void fillSecond() {
        int first = wheel1.getValue();
        wheel2.setItems(items2 != null && first < items2.size() ? items2.get(first) : null);
        fillThird();
    }

    private void fillThird() {
        int first = wheel1.getValue(), second = wheel2.getValue();
        boolean present = items3 != null && first < items3.size() && second < items3.get(first).size();
        wheel3.setItems(present ? items3.get(first).get(second) : null);
    }

    public static class Builder {
        private final Context context;
        private final OnOptionsSelectListener listener;
        private int layoutRes;
        private CustomListener customListener;
        private boolean isDialog;
        private boolean[] cyclic = {false, false, false};
        private int contentTextSize = 18;
        private int textColorCenter = 0xff2a2a2a;

        public Builder(Context context, OnOptionsSelectListener listener) {
            this.context = context;
            this.listener = listener;
        }

        public Builder setLayoutRes(int layoutRes, CustomListener customListener) {
            this.layoutRes = layoutRes;
            this.customListener = customListener;
            return this;
        }

        public Builder isDialog(boolean isDialog) {
            this.isDialog = isDialog;
            return this;
        }

        public Builder setCyclic(boolean cyclic1, boolean cyclic2, boolean cyclic3) {
            cyclic = new boolean[]{cyclic1, cyclic2, cyclic3};
            return this;
        }

        public Builder setContentTextSize(int sp) {
            contentTextSize = sp;
            return this;
        }

        public Builder setTextColorCenter(int color) {
            textColorCenter = color;
            return this;
        }

        // The wheels show no labels, fixed row spacing, one text colour and the platform divider.
        public Builder isCenterLabel(boolean centerLabel) {
            return this;
        }

        public Builder setLineSpacingMultiplier(float multiplier) {
            return this;
        }

        public Builder setDividerColor(int color) {
            return this;
        }

        public Builder setTextColorOut(int color) {
            return this;
        }
    }
}
