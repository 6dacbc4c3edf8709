/*
 * Application subclass that initializes App at startup, keeps the current User in memory, and
 * tracks each live activity through lifecycle callbacks. An activity is added to the list when it
 * is created and removed when it is destroyed. finishActivity walks that list to finish each
 * activity and then kills the process, so it ends the whole app rather than one screen.
 */
package com.dalsara.box.core;

import android.app.Activity;
import android.os.Bundle;

import com.dalsara.box.core.entity.User;
import com.dalsara.box.core.util.App;
import com.dalsara.box.core.util.L;

import java.util.ArrayList;

import org.xwalk.core.XWalkApplication;

public class HxkApplication extends XWalkApplication {
    private static final String TAG = HxkApplication.class.getSimpleName();
    /**
     * Held only in memory: null until setCurrentUser is called, and lost when the process ends.
     */
    private User currentUser;
    /**
     * Kept in creation order by the callbacks below.
     */
    ArrayList<Activity> activities = new ArrayList<>();

    @Override
    public void onCreate() {
        super.onCreate();
        // App is initialized before the callbacks are registered, so it is ready before the first
        // activity is created.
        App.init(this);
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                activities.add(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {

            }

            @Override
            public void onActivityResumed(Activity activity) {

            }

            @Override
            public void onActivityPaused(Activity activity) {

            }

            @Override
            public void onActivityStopped(Activity activity) {

            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                activities.remove(activity);
            }
        });
    }

    public User getCurrentUser() {
        return currentUser;
    }

    public void setCurrentUser(User currentUser) {
        this.currentUser = currentUser;
    }


    public void finishActivity() {
        // finish only requests destruction, so the removal in onActivityDestroyed runs later and
        // does not change the list during this loop.
        for (Activity a : activities) {
            if (a != null) {
                L.d(a.getComponentName().toString());
                a.finish();
            }
        }
        android.os.Process.killProcess(android.os.Process.myPid());
    }
}
