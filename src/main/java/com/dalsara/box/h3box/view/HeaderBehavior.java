/*
 * Shows a CoordinatorLayout child only while the view whose id is the targetId attribute sits at
 * one exact vertical position set by the offsetY attribute (Integer.MAX_VALUE when unset), and
 * hides it otherwise.
 */
package com.dalsara.box.h3box.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.design.widget.CoordinatorLayout;
import android.util.AttributeSet;
import android.view.View;

import com.dalsara.box.h3box.R;

public class HeaderBehavior extends CoordinatorLayout.Behavior<View>{
    private int targetId;
    private int offsetY;

    public HeaderBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.HeaderView);
        targetId = array.getResourceId(R.styleable.HeaderView_targetId, 0);
        offsetY = array.getDimensionPixelOffset(R.styleable.HeaderView_offsetY, Integer.MAX_VALUE);
        array.recycle();
    }

    @Override
    public boolean layoutDependsOn(CoordinatorLayout parent, View child, View dependency) {
        return (dependency.getId() == targetId);
    }

    @Override
    public boolean onDependentViewChanged(CoordinatorLayout parent, View child, View dependency) {
        // Exact equality: with offsetY 200 and a dependency 150 high, the child shows only at y
        // 50. Returning false reports that the child's size and position are unchanged.
        child.setVisibility(dependency.getY() ==(offsetY - dependency.getHeight()) ? View.VISIBLE : View.INVISIBLE);
        return false;
    }
}
