/*
 * Button that flips its selected state on every click, whether a real click goes through
 * performClick or code calls callOnClick.
 */
package com.dalsara.box.h3box.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.RemoteViews;

@RemoteViews.RemoteView
public class SelectedButton extends Button {
    public SelectedButton(Context context) {
        super(context);
    }

    public SelectedButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean performClick() {
        // Toggling before the super call lets the click listener read the new selected state.
        setSelected(!isSelected());
        return super.performClick();
    }

    @Override
    public boolean callOnClick() {
        setSelected(!isSelected());
        return super.callOnClick();
    }
}
