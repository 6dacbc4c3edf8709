// Stand-in for Android-PickerView 3.x's TimePickerView: date and time wheels in the app's layout.
package com.bigkoo.pickerview;

import android.content.Context;
import android.view.View;

import com.bigkoo.pickerview.lib.WheelView;
import com.bigkoo.pickerview.listener.CustomListener;
import com.bigkoo.pickerview.view.BasePickerView;

import java.util.Calendar;
import java.util.Date;

/**
 * The wheels are the views with ids year, month, day, hour, min and second; setType hides the
 * ones switched off. The year wheel spans the range dates, and the picked time is held inside
 * the range.
 */
public class TimePickerView extends BasePickerView {

    public interface OnTimeSelectListener {
        void onTimeSelect(Date date, View v);
    }

    private static final String[] WHEEL_IDS = {"year", "month", "day", "hour", "min", "second"};
    private static final int[] FIELDS = {Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH, Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND};

    private final OnTimeSelectListener listener;
    private final WheelView[] wheels = new WheelView[6];
    private final Calendar startDate, endDate;
    // Fields whose wheel is missing keep the value of the initial date.
    private final Calendar date;

    TimePickerView(Builder builder) {
        super(builder.context, builder.layoutRes, builder.customListener, builder.isDialog);
        listener = builder.listener;
        startDate = builder.startDate;
        endDate = builder.endDate;
        date = clamp((Calendar) builder.date.clone());
        // Only the year wheel follows the range here, and months always run from 1 to 12. The
        // library narrows the month and day wheels in the range's first and last year, so here a
        // pick outside the range is only pulled back by clamp when it is returned.
        int[] min = {startDate.get(Calendar.YEAR), 1, 1, 0, 0, 0};
        int[] max = {endDate.get(Calendar.YEAR), 12, 31, 23, 59, 59};
        for (int i = 0; i < wheels.length; i++) {
            WheelView wheel = findWheel(WHEEL_IDS[i], builder.contentSize, builder.textColorCenter, false);
            wheels[i] = wheel;
            if (wheel != null) {
                wheel.setMinValue(min[i]);
                wheel.setMaxValue(max[i]);
                wheel.setValue(date.get(FIELDS[i]) + (i == 1 ? 1 : 0));
                wheel.setVisibility(builder.type[i] ? View.VISIBLE : View.GONE);
                if (i < 2) {
                    wheel.setOnValueChangedListener((picker, oldVal, newVal) -> updateDays());
                }
            }
        }
        updateDays();
    }

    private void updateDays() {
        if (wheels[2] != null) {
            Calendar month = (Calendar) date.clone();
            month.set(Calendar.DAY_OF_MONTH, 1);
            for (int i = 0; i < 2; i++) {
                if (wheels[i] != null) {
                    month.set(FIELDS[i], wheels[i].getValue() - i);
                }
            }
            wheels[2].setMaxValue(month.getActualMaximum(Calendar.DAY_OF_MONTH));
        }
    }

    private Calendar selected() {
        Calendar picked = (Calendar) date.clone();
        picked.set(Calendar.DAY_OF_MONTH, 1);
        for (int i = 0; i < wheels.length; i++) {
            if (wheels[i] != null) {
                // The month wheel counts from 1.
                picked.set(FIELDS[i], wheels[i].getValue() - (i == 1 ? 1 : 0));
            } else {
                picked.set(FIELDS[i], date.get(FIELDS[i]));
            }
        }
        return picked;
    }

    private Calendar clamp(Calendar calendar) {
        if (calendar.before(startDate)) {
            return (Calendar) startDate.clone();
        }
        return calendar.after(endDate) ? (Calendar) endDate.clone() : calendar;
    }

    /**
     * Hands the selected time to the builder's listener.
     */
    public void returnData() {
        // Always hands a null view, whereas the library passes the view that was clicked to
        // confirm.
        listener.onTimeSelect(clamp(selected()).getTime(), null);
    }

    public static class Builder {
        private final Context context;
        private final OnTimeSelectListener listener;
        private int layoutRes;
        private CustomListener customListener;
        private boolean isDialog;
        private Calendar date = Calendar.getInstance();
        private Calendar startDate;
        private Calendar endDate;
        private boolean[] type = {true, true, true, true, true, true};
        private int contentSize = 18;
        private int textColorCenter = 0xff2a2a2a;

        public Builder(Context context, OnTimeSelectListener listener) {
            this.context = context;
            this.listener = listener;
            startDate = Calendar.getInstance();
            startDate.set(1900, Calendar.JANUARY, 1, 0, 0, 0);
            endDate = Calendar.getInstance();
            endDate.set(2100, Calendar.DECEMBER, 31, 23, 59, 59);
        }

        public Builder setDate(Calendar date) {
            this.date = date;
            return this;
        }

        public Builder setRangDate(Calendar startDate, Calendar endDate) {
            this.startDate = startDate;
            this.endDate = endDate;
            return this;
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

        /**
         * Which of year, month, day, hour, minute and second are shown.
         */
        public Builder setType(boolean[] type) {
            this.type = type;
            return this;
        }

        public Builder setContentSize(int sp) {
            contentSize = sp;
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

        public TimePickerView build() {
            return new TimePickerView(this);
        }
    }
}
