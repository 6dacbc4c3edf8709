// Stand-in for Android-PickerView's BasePickerView: holds the custom layout and shows it in a dialog or over the activity.
package com.bigkoo.pickerview.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.bigkoo.pickerview.lib.WheelView;
import com.bigkoo.pickerview.listener.CustomListener;

/**
 * The layout is the app's own; its wheels are found by id name, as this library has no R.
 */
public class BasePickerView {
    protected ViewGroup contentContainer;
    private final Context context;
    private final boolean isDialog;
    private Dialog dialog;

    protected BasePickerView(Context context, int layoutRes, CustomListener customListener, boolean isDialog) {
        this.context = context;
        this.isDialog = isDialog;
        contentContainer = new FrameLayout(context);
        View content = LayoutInflater.from(context).inflate(layoutRes, contentContainer);
        if (customListener != null) {
            customListener.customLayout(content);
        }
    }

    protected WheelView findWheel(String idName, int textSizeSp, int textColorCenter, boolean cyclic) {
        WheelView wheel = (WheelView) contentContainer.findViewById(context.getResources().getIdentifier(idName, "id", context.getPackageName()));
        if (wheel != null) {
            wheel.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, textSizeSp, context.getResources().getDisplayMetrics()));
            wheel.setTextColor(textColorCenter);
            wheel.setWrapSelectorWheel(cyclic);
        }
        return wheel;
    }

    /**
     * In a dialog, or else at the bottom of the activity's content view.
     */
    public void show() {
        if (isDialog) {
            if (dialog == null) {
                dialog = new Dialog(context);
                dialog.setContentView(contentContainer);
            }
            dialog.show();
        } else if (contentContainer.getParent() == null) {
            // Added at once without the slide-in animation that the library's picker plays.
            ViewGroup content = ((Activity) context).findViewById(android.R.id.content);
            content.addView(contentContainer, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        }
    }

    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        } else if (contentContainer.getParent() != null) {
            ((ViewGroup) contentContainer.getParent()).removeView(contentContainer);
        }
    }
}
