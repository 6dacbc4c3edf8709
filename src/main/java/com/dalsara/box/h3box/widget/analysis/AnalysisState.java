/*
 * Shows an analysis step as an image plus a round progress bar scaled to 99, driven by state codes
 * from AnalysisFragment. setAnalysisState picks the image, bar value and enabled flag for each
 * code, and starts or stops an optional auto-progress animator. That animator exists only after
 * setProgressAuto has been called with a non-zero duration, so state changes before that leave the
 * bar static. setProgress moves the bar directly between states.
 */
package com.dalsara.box.h3box.widget.analysis;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.support.annotation.DrawableRes;
import android.view.LayoutInflater;
import android.widget.ImageView;

import com.dalsara.box.core.util.BitmapUtil;
import com.dalsara.box.h3box.R;
import com.dalsara.box.h3box.fragment.AnalysisFragment;
import com.dalsara.box.h3box.widget.common.RoundProgressBar;

public class AnalysisState extends AnalysisStateBase {

    /**
     * Drawable shown in the started and analysing states, supplied by the caller so each analysis
     * type can show its own picture.
     */
    private int analysingRes;
    private ImageView imageView;
    private RoundProgressBar progressBar;
    private ObjectAnimator animator;

    public AnalysisState(Context context, @DrawableRes int analysing) {
        super(context);
        this.analysingRes = analysing;
        LayoutInflater.from(context).inflate(R.layout.analysis_state, this, true);
        imageView = findViewById(R.id.analysis_fragment_img);
        progressBar = findViewById(R.id.analysis_fragment_roundbar);
        // A max of 99 matches the animator's 1..99 sweep, so a completed run shows a full ring.
        progressBar.setMax(99);
    }

    @Override
    public void setAnalysisState(int analysisState) {
        super.setAnalysisState(analysisState);
        switch (analysisState) {
            case AnalysisFragment.ANALYSIS_STATE_PREPARE:
                // Prepare disables the view, clears the ring and ends any auto-progress run still
                // going.
                setEnabled(false);
                imageView.setImageBitmap(BitmapUtil.readBitMap(context, R.mipmap.analysis_prepare));
                progressBar.setValue(0);
                if (animator != null && animator.isRunning()) animator.end();
                break;
            case AnalysisFragment.ANALYSIS_STATE_START:
                // Start enables the view with a full ring.
                setEnabled(true);
                imageView.setImageBitmap(BitmapUtil.readBitMap(context, R.mipmap.analysis_start));
                progressBar.setValue(99);
                break;
            case AnalysisFragment.ANALYSIS_STATE_STARTED:
                imageView.setImageBitmap(BitmapUtil.readBitMap(context, analysingRes));
                progressBar.setValue(0);
                break;
            case AnalysisFragment.ANALYSIS_STATE_ANALYSISING:
            // Both codes share the running look; the animator is started only if not already
            // started, so repeated updates don't restart the sweep from 1.
            case AnalysisFragment.ANALYSIS_STATE_ANALYSIS_CANEXIT:
                setEnabled(false);
                imageView.setImageBitmap(BitmapUtil.readBitMap(context, analysingRes));
                if (animator != null && !animator.isStarted()) animator.start();
                break;
            case AnalysisFragment.ANALYSIS_STATE_ANALYSISED:
                setEnabled(false);
                progressBar.setValue(99);
                if (animator != null && animator.isRunning()) animator.end();
                break;
            case AnalysisFragment.ANALYSIS_STATE_ERROR:
                setEnabled(true);
                imageView.setImageBitmap(BitmapUtil.readBitMap(context, R.mipmap.analysis_restart));
                progressBar.setValue(99);
                // Uses cancel here instead of end, so listeners get onAnimationCancel before
                // onAnimationEnd and can tell an error stop from a completed run.
                if (animator != null) animator.cancel();
                break;
            // Unknown codes only disable the view; the image and bar keep their last values.
            default:
                setEnabled(false);
                break;
        }
    }

    @Override
    public void setProgress(int progress, String progressText) {
        super.setProgress(progress, progressText);
        // The text goes only to the base hook, which does nothing with it; only the number reaches
        // the bar.
        progressBar.setValue(progress);
    }

    @Override
    public void setProgressAuto(long durationAuto, Animator.AnimatorListener animatorListener) {
        super.setProgressAuto(durationAuto, animatorListener);
        // A zero duration drops the animator, turning auto progress off; later state changes then
        // skip every animator step.
        if (durationAuto == 0) {
            animator = null;
            return;
        }
        // Drives the bar through its setValue setter from 1 to 99 over durationAuto ms. For
        // example, 9800 ms spread over 98 steps is about one step per 100 ms.
        animator = ObjectAnimator.ofInt(progressBar, "value", 1, 99);
        animator.removeAllListeners();
        animator.setDuration(durationAuto);
        // With a null listener the run still plays but goes unobserved.
        if (animatorListener != null) animator.addListener(animatorListener);
    }

}
