/*
 * Wraps a CountDownTimer so that its tick and finish events go to a TimeCallBack given at
 * construction; with a null callback the timer runs but reports nothing.
 */
package com.dalsara.box.h3box.view;

import android.os.CountDownTimer;

public class TimeCount extends CountDownTimer {
    private TimeCallBack callback;

    /**
     * millisInFuture is the total duration in milliseconds and countDownInterval the spacing
     * between onTick calls.
     */
    public TimeCount(long millisInFuture, long countDownInterval, TimeCallBack timeCallBack) {
        super(millisInFuture, countDownInterval);
        callback = timeCallBack;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        if (callback != null) {
            callback.onTick(millisUntilFinished);
        }
    }

    @Override
    public void onFinish() {
        if (callback != null) {
            callback.onFinish();
        }
    }

    public interface TimeCallBack {
        void onTick(long millisUntilFinished);

        void onFinish();
    }
}
