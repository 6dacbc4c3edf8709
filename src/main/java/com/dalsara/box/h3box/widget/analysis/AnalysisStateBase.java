/*
 * Base view for the analysis state widgets: keeps the Context for subclasses and declares state,
 * progress and auto-progress hooks that do nothing until overridden. canAnalysis reads charging
 * and battery level on API 23 and later, yet returns true in every case.
 */
package com.dalsara.box.h3box.widget.analysis;

import android.animation.Animator;
import android.content.Context;
import android.os.BatteryManager;
import android.os.Build;
import android.widget.RelativeLayout;

import com.dalsara.box.h3box.head.StatusBarService;

public class AnalysisStateBase extends RelativeLayout {

    /**
     * Subclasses use this to load their bitmaps.
     */
    protected Context context;

    public AnalysisStateBase(Context context) {
        super(context);
        this.context = context;
    }

    public void setAnalysisState(int analysisState) {

    }

    public void setProgress(int progress, String progressText) {

    }

    public void setProgressAuto(long durationAuto, Animator.AnimatorListener animatorListener) {

    }


    public boolean canAnalysis() {
        BatteryManager manager = (BatteryManager) context.getSystemService(Context.BATTERY_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Charging and battery level are queried but do not block the analysis
            if (StatusBarService.isCharging() == 1) {
            }
            if (manager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY) < 10) {
            }
        }
        return true;
    }
}
