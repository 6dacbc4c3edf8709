// Stand-in for BGATitleBar: a title bar built in code with left, title and right CheckedTextViews.
package cn.bingoogolapple.titlebar;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.CheckedTextView;
import android.widget.RelativeLayout;

/**
 * The left and right views sit at the ends and the title in the centre. A click on each reaches
 * the delegate. Of the layout's attributes it reads only the texts, found by the real bar's
 * attribute names in the app's resources.
 */
public class BGATitleBar extends RelativeLayout {
    private final CheckedTextView leftCtv;
    private final CheckedTextView titleCtv;
    private final CheckedTextView rightCtv;
    private Delegate delegate;

    public BGATitleBar(Context context) {
        this(context, null);
    }

    public BGATitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        leftCtv = addCtv(RelativeLayout.ALIGN_PARENT_LEFT);
        titleCtv = addCtv(RelativeLayout.CENTER_IN_PARENT);
        rightCtv = addCtv(RelativeLayout.ALIGN_PARENT_RIGHT);
        // Title and side text sizes, white colour and padding are fixed in code, where the real
        // bar takes them from the layout's attributes.
        titleCtv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        leftCtv.setOnClickListener(v -> {
            if (delegate != null) {
                delegate.onClickLeftCtv();
            }
        });
        titleCtv.setOnClickListener(v -> {
            if (delegate != null) {
                delegate.onClickTitleCtv();
            }
        });
        rightCtv.setOnClickListener(v -> {
            if (delegate != null) {
                delegate.onClickRightCtv();
            }
        });
        String[] names = {"bgatitlebar_leftText", "bgatitlebar_titleText", "bgatitlebar_rightText"};
        CheckedTextView[] ctvs = {leftCtv, titleCtv, rightCtv};
        for (int i = 0; i < names.length && attrs != null; i++) {
            int id = getResources().getIdentifier(names[i], "attr", context.getPackageName());
            TypedArray a = context.obtainStyledAttributes(attrs, new int[]{id});
            ctvs[i].setText(a.getText(0));
            a.recycle();
        }
    }

    private CheckedTextView addCtv(int rule) {
        CheckedTextView ctv = new CheckedTextView(getContext());
        ctv.setGravity(Gravity.CENTER);
        ctv.setTextColor(Color.WHITE);
        ctv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
        ctv.setPadding(padding, 0, padding, 0);
        ctv.setCompoundDrawablePadding(padding / 2);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        params.addRule(rule);
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        addView(ctv, params);
        return ctv;
    }

    public CheckedTextView getLeftCtv() {
        return leftCtv;
    }

    public CheckedTextView getRightCtv() {
        return rightCtv;
    }

    public void setTitleText(int resId) {
        titleCtv.setText(resId);
    }

    public void setTitleText(CharSequence text) {
        titleCtv.setText(text);
    }

    public void setLeftText(int resId) {
        leftCtv.setText(resId);
    }

    public void setLeftText(CharSequence text) {
        leftCtv.setText(text);
    }

    public void setRightText(int resId) {
        rightCtv.setText(resId);
    }

    public void setRightText(CharSequence text) {
        rightCtv.setText(text);
    }

    public void setLeftDrawable(int resId) {
        leftCtv.setCompoundDrawablesWithIntrinsicBounds(resId, 0, 0, 0);
    }

    public void setRightDrawable(int resId) {
        rightCtv.setCompoundDrawablesWithIntrinsicBounds(0, 0, resId, 0);
    }

    public void hiddenLeftCtv() {
        leftCtv.setVisibility(GONE);
    }

    public void showLeftCtv() {
        leftCtv.setVisibility(VISIBLE);
    }

    public void hiddenRightCtv() {
        rightCtv.setVisibility(GONE);
    }

    public void showRightCtv() {
        rightCtv.setVisibility(VISIBLE);
    }

    public void setDelegate(Delegate delegate) {
        this.delegate = delegate;
    }

    public interface Delegate {
        void onClickLeftCtv();

        void onClickTitleCtv();

        void onClickRightCtv();

        /**
         * There is no secondary right view here, so this is never called.
         */
        void onClickRightSecondaryCtv();
    }

    public static class SimpleDelegate implements Delegate {
        @Override
        public void onClickLeftCtv() {
        }

        @Override
        public void onClickTitleCtv() {
        }

        @Override
        public void onClickRightCtv() {
        }

        @Override
        public void onClickRightSecondaryCtv() {
        }
    }
}
