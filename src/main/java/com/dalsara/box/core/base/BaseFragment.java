/*
 * Gives every subclass a context field that holds the host activity from onAttach onward; before
 * attachment it is null.
 */
package com.dalsara.box.core.base;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;

/**
 * <b>@description: Fragment基类，持有宿主Activity作为context <br>
 */
public class BaseFragment extends Fragment {

    protected Context context;

    /**
     * The Activity form is the one called on every API level; context is the host activity.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.context = activity;
    }
}
