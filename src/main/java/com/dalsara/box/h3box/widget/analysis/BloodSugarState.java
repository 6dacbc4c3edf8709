/*
 * Shows blood-sugar stages as a status text with either a spinner or a linear progress bar. Its
 * own codes 60–64, not AnalysisFragment's, select the text and which indicator is visible. The
 * analysis code plays a fixed bar animation created once in the constructor, and the error code
 * ends it.
 */
package com.dalsara.box.h3box.widget.analysis;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dalsara.box.h3box.R;

public class BloodSugarState extends AnalysisStateBase {


    /**
     * These codes belong to this widget only; callers pass them to setAnalysisState.
     */
    public static final int STATE_PREPARE = 60;
    public static final int STATE_INSERT = 61;
    public static final int STATE_STAXIS = 62;
    public static final int STATE_ANALYSIS = 63;
    public static final int STATE_ERROR = 64;

    private TextView stateText;
    private View spinkit;
    private ProgressBar progressBar;
    private ObjectAnimator animator;

    public BloodSugarState(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.bloodsugar_state, this, true);
        stateText = findViewById(R.id.bloodsugar_state_text);
        spinkit = findViewById(R.id.bloodsugar_state_spinkit);
        progressBar = findViewById(R.id.bloodsugar_state_progress);

        initAnimator();
    }

    private void initAnimator() {
        // Sweeps the bar's progress from 0 to 200 over 5200 ms after a 100 ms delay, about 26 ms
        // per unit.
        animator = ObjectAnimator.ofInt(progressBar, "progress", 0, 200);
        animator.setDuration(5200);
        animator.setStartDelay(100);
    }

    @Override
    public void setAnalysisState(int analysisState) {
        super.setAnalysisState(analysisState);
        // Codes outside 60–64 match no case and leave the view unchanged.
        switch (analysisState) {
            case STATE_PREPARE:
                stateText.setText(R.string.bloodsugar_state_prepare);
                spinkit.setVisibility(VISIBLE);
                progressBar.setVisibility(GONE);
                break;
            case STATE_INSERT:
                stateText.setText(R.string.bloodsugar_state_insert);
                spinkit.setVisibility(VISIBLE);
                progressBar.setVisibility(GONE);
                break;
            case STATE_STAXIS:
                stateText.setText(R.string.bloodsugar_state_staxis);
                spinkit.setVisibility(VISIBLE);
                progressBar.setVisibility(GONE);
                break;
            case STATE_ANALYSIS:
                spinkit.setVisibility(GONE);
                progressBar.setVisibility(VISIBLE);
                stateText.setText(R.string.bloodsugar_state_analysis);
                // The one animator is reused, so each entry into the analysis state replays the
                // same 0..200 sweep.
                animator.start();
                break;
            case STATE_ERROR:
                spinkit.setVisibility(GONE);
                progressBar.setVisibility(GONE);
                stateText.setText(R.string.bloodsugar_state_error);
                // end sets progress to the final 200 while the bar is hidden, so that value shows
                // only if the bar is made visible again.
                animator.end();
                break;
        }
    }


}
