/*
 * Handles uncaught exceptions by logging the crash, reporting it to the remote error log and
 * restarting the app. startLooperThread returns false only for a null throwable, so any non-null
 * one takes the restart branch. That branch waits two seconds and schedules the app's launch
 * activity through AlarmManager one second ahead. It then calls the application's finishActivity.
 */
package com.dalsara.box.h3box.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.dalsara.box.core.util.App;
import com.dalsara.box.core.util.L;
import com.dalsara.box.core.util.PhoneUtil;

public class UnCeHandler implements Thread.UncaughtExceptionHandler {
    public static final String TAG = "CatchExcep";
    public static String PACKAGENAME = "com.dalsara.box.h3box";
    // 系统默认的UncaughtException处理类
    private Thread.UncaughtExceptionHandler defaultHandler;

    /**
     * This captures whichever handler is the default at construction time, so the previous handler
     * is kept only if this runs before the instance is installed.
     */
    public UnCeHandler() {
        // 获取系统默认的UncaughtException处理器
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
    }

    /**
     * 当UncaughtException发生时回转函数
     */
    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        L.e("uncaughtException", ex.getMessage());
        ex.printStackTrace();
        ErrorUtils.sendErrorinfo(String.valueOf(PhoneUtil.getPadId()), "000", "崩溃信息：" + ex.getMessage());
        // 如果未处理异常，调用系统的异常处理类进行异常处理
        if (!startLooperThread(ex) && (defaultHandler != null)) {
            defaultHandler.uncaughtException(thread, ex);
        } else {
            try {
                // The two-second pause gives the asynchronous error report started above time to
                // run before the restart is scheduled.
                Thread.sleep(2000);
            } catch (InterruptedException e) {
            }
            // 一秒后重新启动应用
            L.d("restart");
            Intent intent = App.getInstance().getPackageManager().getLaunchIntentForPackage(App.getInstance().getPackageName());
            // FLAG_CANCEL_CURRENT cancels any earlier pending intent with request code 0 for an
            // equal intent before creating this one.
            PendingIntent pendingIntent = PendingIntent.getActivity(App.getInstance(), 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
            AlarmManager alarmManager = (AlarmManager) App.getApplication().getSystemService(Context.ALARM_SERVICE);
            // RTC fires at wall-clock time now plus 1000 ms and does not wake a sleeping device.
            alarmManager.set(AlarmManager.RTC, System.currentTimeMillis() + 1000, pendingIntent);
            App.getApplication().finishActivity();
        }
    }

    /**
     * 启动一个带Looper的线程
     *
     * @param ex
     * @return true ：表示处理了；false ：表示没有处理。
     */
    private boolean startLooperThread(final Throwable ex) {
        if (ex == null) {
            return false;
        }

        new Thread() {
            @Override
            public void run() {
                Looper.prepare();
                Looper.loop();

            }
        }.start();
        return true;
    }
}
