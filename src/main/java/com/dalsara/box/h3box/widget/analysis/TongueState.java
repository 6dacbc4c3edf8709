/*
 * Tongue-shot variant of the analysis widget, with the same layout and 99-max round bar as
 * AnalysisState but fixed shot, tongue and reshot images. It handles only four AnalysisFragment
 * codes and does not call the base setAnalysisState, so prepare, started and can-exit codes leave
 * the view as it was. The auto-progress animator is built by setProgressAuto as in AnalysisState.
 * It is started on the analysing code and ended on the start, analysed and error codes.
 */
package com.dalsara.box.h3box.widget.analysis;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ImageView;

import com.dalsara.box.core.util.BitmapUtil;
import com.dalsara.box.h3box.R;
import com.dalsara.box.h3box.fragment.AnalysisFragment;
import com.dalsara.box.h3box.widget.common.RoundProgressBar;

public class TongueState extends AnalysisStateBase {
    private ImageView imageView;
    private RoundProgressBar progressBar;
    private ObjectAnimator animator;

    public TongueState(Context context) {
        super(context);
        // Inflates the same analysis_state layout as AnalysisState, so the same image and bar ids
        // are looked up.
        LayoutInflater.from(context).inflate(R.layout.analysis_state, this, true);
        imageView = findViewById(R.id.analysis_fragment_img);
        progressBar = findViewById(R.id.analysis_fragment_roundbar);
        progressBar.setMax(99);
    }

    @Override
    public void setAnalysisState(int analysisState) {
        switch (analysisState) {
            case AnalysisFragment.ANALYSIS_STATE_START:
                setEnabled(true);
                imageView.setImageBitmap(BitmapUtil.readBitMap(context, R.mipmap.analysis_shot));
                progressBar.setValue(99);
                // Ending a leftover run jumps the bar to its final 99, the same value set just
                // before.
                if (animator != null && animator.isRunning()) animator.end();
                break;
            case AnalysisFragment.ANALYSIS_STATE_ANALYSISING:
                setEnabled(false);
                imageView.setImageBitmap(BitmapUtil.readBitMap(context, R.mipmap.analysis_tongue));
                // The isStarted guard keeps repeated analysing updates from restarting a run
                // already under way.
                if (animator != null && !animator.isStarted()) animator.start();
                break;
            case AnalysisFragment.ANALYSIS_STATE_ANALYSISED:
                setEnabled(false);
                imageView.setImageBitmap(BitmapUtil.readBitMap(context, R.mipmap.analysis_tongue));
                // Ends a run in progress, as the other finished states do.
                if (animator != null && animator.isRunning()) animator.end();
                break;
            case AnalysisFragment.ANALYSIS_STATE_ERROR:
                setEnabled(true);
                imageView.setImageBitmap(BitmapUtil.readBitMap(context, R.mipmap.analysis_reshot));
                progressBar.setValue(99);
                // Uses end rather than the cancel used in AnalysisState, so listeners see only
                // onAnimationEnd, as for a completed run.
                if (animator != null && animator.isRunning()) animator.end();
                break;
        }
    }


    @Override
    public boolean canAnalysis() {
        return true;
    }

    @Override
    public void setProgressAuto(long durationAuto, Animator.AnimatorListener animatorListener) {
        super.setProgressAuto(durationAuto, animatorListener);
        // A zero duration clears the animator, so every guarded animator call in setAnalysisState
        // is skipped.
        if (durationAuto == 0) {
            animator = null;
            return;
        }
        // Sweeps the bar's value from 1 to 99. For example, 4900 ms over 98 steps is about one
        // step per 50 ms.
        animator = ObjectAnimator.ofInt(progressBar, "value", 1, 99);
        animator.removeAllListeners();
        animator.setDuration(durationAuto);
        if (animatorListener != null) animator.addListener(animatorListener);
    }
}
