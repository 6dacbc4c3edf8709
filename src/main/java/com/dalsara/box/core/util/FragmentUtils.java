/*
 * Switches the fragment shown in a container. The new fragment is created by reflection from its
 * class and tagged with the class's simple name. It either replaces the container's content, or it
 * is added on top after the current one is hidden. Every switch goes on the back stack under that
 * same tag, so Back reverses it.
 */
package com.dalsara.box.core.util;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;

/**
 * <b>@description: Fragment切换工具类 <br>
 * Each fragment is tagged with its class's simple name, the tag ViewStateActivity looks it up by,
 * and every switch goes on the back stack.
 */
public class FragmentUtils {

    /**
     * Shows a new instance of to in the container in place of whatever it holds.
     */
    public static void switchFragment(FragmentManager manager, int containerId, Fragment from, Class<? extends Fragment> to, Bundle args) {
        // Replace mode is the default, so the old fragment's view is torn down.
        switchFragment(manager, containerId, from, to, args, true);
    }

    /**
     * With replace false, from is only hidden, so it is still there behind the new fragment; an
     * earlier fragment of class to is always removed.
     */
    public static void switchFragment(FragmentManager manager, int containerId, Fragment from, Class<? extends Fragment> to, Bundle args, boolean replace) {
        String tag = to.getSimpleName();
        Fragment fragment;
        try {
            // Class.newInstance calls the no-arg constructor. A fragment without an accessible one
            // fails here, before any transaction starts.
            fragment = to.newInstance();
        } catch (InstantiationException | IllegalAccessException e) {
            throw new IllegalArgumentException(tag + " needs a public no-arg constructor", e);
        }
        fragment.setArguments(args);
        FragmentTransaction transaction = manager.beginTransaction();
        if (replace) {
            transaction.replace(containerId, fragment, tag);
        } else {
            // The lookup uses the same tag, so in add mode at most one fragment of class to stays
            // in the manager.
            Fragment old = manager.findFragmentByTag(tag);
            if (old != null) {
                transaction.remove(old);
            }
            // from is not hidden when it is the same old fragment that this transaction already
            // removes.
            if (from != null && from != old) {
                transaction.hide(from);
            }
            transaction.add(containerId, fragment, tag);
        }
        // commit schedules the transaction to run later on the main thread, not at once. The back
        // stack entry carries the tag as its name.
        transaction.addToBackStack(tag).commit();
    }
}
