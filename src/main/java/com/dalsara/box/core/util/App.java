/*
 * Holds one process-wide Context that init must set before getInstance or getApplication is
 * called; both throw NullPointerException while it is unset.
 */
package com.dalsara.box.core.util;

import android.content.Context;

import com.dalsara.box.core.HxkApplication;

/**
 * <b>@description: application应用上下文 <br>
 */

public class App {

    private static Context context;

    private App() {
    }

    /**
     * 刷新应用上下文
     *
     * @param context app上下文
     */
    public static void init(Context context) {
        App.context = context;
    }

    public static Context getInstance() {
        if (context == null) {
            throw new NullPointerException("the context is null,please init AppContextUtil in Application first.");
        }
        return context;
    }

    public static HxkApplication getApplication() {
        if (context == null) {
            throw new NullPointerException("the context is null,please init AppContextUtil in Application first.");
        }
        // The cast requires init to have received the HxkApplication instance, not an activity or
        // other context.
        return (HxkApplication) context;
    }
}
