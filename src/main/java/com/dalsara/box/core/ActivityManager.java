/*
 * Keeps one process-wide list of activities that register through addActivity. Any code can then
 * close every open screen of a given class with finishActivity. Entries leave the list only
 * through finishActivity.
 */
package com.dalsara.box.core;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * <b>@description: Activity管理，按类关闭登记过的页面 <br>
 */
public class ActivityManager {

    private static ActivityManager manager;

    private List<Activity> activities = new ArrayList<>();

    private ActivityManager() {
    }

    public static ActivityManager getManager() {
        // Made on first use without locking, so calls are expected on one thread.
        if (manager == null) {
            manager = new ActivityManager();
        }
        return manager;
    }

    public void addActivity(Activity activity) {
        activities.add(activity);
    }

    /**
     * Finishes and forgets every registered instance of the class; one screen may be open twice.
     */
    public void finishActivity(Class<?> cls) {
        Iterator<Activity> iterator = activities.iterator();
        while (iterator.hasNext()) {
            Activity activity = iterator.next();
            // The class must match exactly, so an instance of a subclass is not closed.
            if (activity.getClass().equals(cls)) {
                activity.finish();
                // Removing through the iterator avoids ConcurrentModificationException while the
                // loop runs.
                iterator.remove();
            }
        }
    }
}
