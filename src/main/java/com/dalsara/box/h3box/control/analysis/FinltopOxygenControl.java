/*
 * Runs a blood-oxygen measurement. Each device OxygenMessage adds wave samples to waveData and a
 * reading that is shown, checked and averaged. Meanwhile a 100 ms ticker on tickHandler draws the
 * wave into a LineChartView and reports progress. The first accepted message calls analysisStart()
 * and starts the ticker 1200 ms later; each tick draws five samples once they have arrived, and
 * the ticker calls finltopAnalysisCompleted() after 1500. Completion uploads through the parent
 * only when enough readings were effective and the averaged oxygen and pulse are in range;
 * otherwise it shows an error dialog. started() resets buffers, counters and chart for each run.
 */
package com.dalsara.box.h3box.control.analysis;

import android.content.Context;
import android.os.Handler;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalsara.box.core.entity.AnalysisType;
import com.dalsara.box.core.entity.Oxygen;
import com.dalsara.box.h3box.R;
import com.dalsara.box.h3box.activity.ViewStateActivity;
import com.dalsara.box.h3box.control.LineChartView;
import com.dalsara.box.h3box.dialog.BaseDialog;
import com.dalsara.box.h3box.dialog.OnDialogResultListener;
import com.dalsara.box.h3box.dialog.StateDialogFragment;
import com.dalsara.box.h3box.dialog.StateDialogUtil;
import com.dalsara.box.h3box.fragment.AnalysisFragment;
import com.dalsara.box.h3box.util.TipUtil;
import com.dalsara.datalink.message.LinkMessage;
import com.dalsara.datalink.protocol.OxygenMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * Description：血氧检测
 */

public class FinltopOxygenControl extends FinltopLayoutControl {

  /**
   * Ticker period in uptime milliseconds; with stepSize 5 and sampleLimit 1500, a full run is 300
   * drawing ticks, at least 30 seconds.
   */
  private int tickInterval = 100;
  /**
   * Number of wave samples a run draws; waveData reaching this size also asks for the end of the
   * run in setAnalysisData().
   */
  private int sampleLimit = 1500;
  /**
   * sampleCount counts accepted messages, effectiveCount counts effective readings, and errorCount
   * counts link errors for isError().
   */
  private int sampleCount,effectiveCount,errorCount;
  /**
   * The drawing position wraps every 120 samples, the same value as chartSize given to the chart.
   */
  private int wavePeriod = 120;
  private int chartSize = 120;
  /**
   * Uptime of the next planned tick; 0 means the ticker has not yet run in this run.
   */
  private long startUptime = 0;
  private int stepSize = 5;
  private LineChartView chartView;
  private List<Integer> waveData;
  /**
   * Holds at most the last two effective readings, which are averaged for the result.
   */
  private List<Oxygen> oxygenSamples;
  private TextView tempText;
  private String tipMessage;
  private boolean lockDialogShown;
  private boolean valueValid;
  private int progress = 0;
  private boolean firstTick=true;

  private Runnable progressRunnable = () -> parent.setProgress(progress, "");

  private Handler tickHandler = new Handler();
  /**
   * Index one past the samples drawn so far; it starts at stepSize and grows by stepSize on each
   * drawing tick.
   */
  private int sampleIndex = stepSize;
  private Runnable tickRunnable = new Runnable() {
    @Override public void run() {
      if (startUptime == 0) {
        startUptime = SystemClock.uptimeMillis();
        parent.setTipState(AnalysisFragment.TIP_STATE_RESULT);
      }
      // The next tick is planned from the previous planned time, not from now, so a late tick does
      // not push later ones back. It is posted before the limit check, and removeCallbacks below
      // cancels it when the run ends.
      tickHandler.postAtTime(this, startUptime + tickInterval);
      startUptime += tickInterval;
      if (sampleIndex > sampleLimit) {
        tickHandler.removeCallbacks(tickRunnable);
        finltopAnalysisCompleted();
      } else if (sampleIndex <= waveData.size()) {
        drawWave(sampleIndex - stepSize);
        sampleIndex += stepSize;
        // Example: sampleIndex 755 gives 755*100/1500 = 50; the UI is only updated when the whole
        // percent changes.
        int p = sampleIndex * 100 / sampleLimit;
        if (progress != p) {
          progress = p;
          parent.getActivity().runOnUiThread(progressRunnable);
        }
      }
    }
  };

  public FinltopOxygenControl(Context context, AnalysisFragment parant) {
    super(context, parant);
    this.analysisType = AnalysisType.Oxygen;
    initResources();
    waveData = new ArrayList<>();
    oxygenSamples = new ArrayList<>();
    stopSecond = 50000;
    analysisTime = 30000;
    parent.getAnalysisControlLayout().setVisibility(View.GONE);
    // With attachToRoot true, inflate returns the control layout itself, so findViewById searches
    // it, including the newly inflated content, for the chart container.
    RelativeLayout viewGroup = (RelativeLayout) (LayoutInflater.from(context)
        .inflate(R.layout.finltop_oxygen_control, parent.getAnalysisControlLayout(), true)
        .findViewById(R.id.preinstall_oxygen_control_lineChart));
    chartView = new LineChartView(context, chartSize, 128F);
    RelativeLayout.LayoutParams relParams =
        new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT);
    chartView.setLayoutParams(relParams);
    viewGroup.addView(chartView);
    chartView.setPaintColor(0x400080FF);
  }

  private void initResources() {
    analysisResource.put("analysisPicBtn", R.mipmap.analysis_oxygen);
    String[] tips = { "请先将手指伸入血氧","夹，再点击开始检测" };
    analysisResource.put("analysisTips", tips);
    analysisResource.put(TIP_RESULT, R.layout.control_oxygen_tip_result);
  }

  @Override protected void started() {
    super.started();
    initContext();
    errorCount=0;
    // The link error count and the lock dialog flag are reset per run here rather than in
    // initContext().
    lockDialogShown=false;
  }

  public void initContext() {
    waveData.clear();
    effectiveCount = sampleCount = 0;
    parent.clearGifImageView();

    parent.getAnalysisControlLayout().setVisibility(View.VISIBLE);
    if (chartView == null) {
      RelativeLayout viewGroup = (RelativeLayout) (LayoutInflater.from(context)
          .inflate(R.layout.finltop_oxygen_control, parent.getAnalysisControlLayout(), true)
          .findViewById(R.id.preinstall_oxygen_control_lineChart));
      chartView = new LineChartView(context, chartSize, 128F);
      RelativeLayout.LayoutParams relParams =
          new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
              ViewGroup.LayoutParams.MATCH_PARENT);
      chartView.setLayoutParams(relParams);
      viewGroup.addView(chartView);
      chartView.setPaintColor(0x400080FF);
    } else {
      chartView.clear();
    }
    // A ticker left from a run that ended early is dropped; the first message starts this run's.
    tickHandler.removeCallbacks(tickRunnable);
    startUptime = 0;
    sampleIndex = stepSize;
    firstTick = true;
    // The live value text is looked up and reset to --% only when the fragment has a result view;
    // otherwise tempText keeps its earlier value, which may be null.
    if(parent.getResultView() != null) {
      tempText = parent.getResultView().findViewById(R.id.preinstall_base_control_temptext);
      tempText.setText("--%");
    }
    parent.setTipState(AnalysisFragment.TIP_STATE_CONNECTED);
  }

  @Override protected void setAnalysisData(LinkMessage linkMessage) {
    super.setAnalysisData(linkMessage);
    if (linkMessage instanceof OxygenMessage) {
      // A full buffer asks for the end of the run instead of storing more samples.
      if(waveData.size() >= sampleLimit) {
        actionHandler.removeCallbacks(endRunnable);
        actionHandler.post(endRunnable);
      } else if (analysisState == STATE_ANALYSING ||
          analysisState == STATE_ANALYSING_EXIT || analysisState == STATE_STARTED) {
        if (((OxygenMessage) linkMessage).wave != null) {
          waveData.addAll(((OxygenMessage) linkMessage).wave);
        }
         Oxygen oxygen = new Oxygen();
        oxygen.setOxygen(((OxygenMessage) linkMessage).oxygen);
        oxygen.setPulse(((OxygenMessage) linkMessage).pulse);
        sampleCount ++;

        // An invalid reading resets the streak only while it is 30 or less, so averaging needs 31
        // effective readings in a row; after that, invalid readings no longer reset it.
        if (oxygen.effective()) {
          effectiveCount ++;
          oxygenSamples.add(oxygen);
          if (oxygenSamples.size() > 2) {
            oxygenSamples.remove(0);
          }
        } else if (effectiveCount <= 30){
          effectiveCount = 0;
          oxygenSamples.clear();
        }

        // Example: last two readings with oxygen 97 and 99 give 98; this average becomes
        // currentData, which completion uploads.
        if (effectiveCount > 30 && oxygenSamples.size() == 2) {
          valueValid = true;
          Oxygen average = new Oxygen();
          average.setOxygen((oxygenSamples.get(0).getOxygen()
              + oxygenSamples.get(1).getOxygen()) / 2);
          average.setPulse((oxygenSamples.get(0).getPulse()
              + oxygenSamples.get(1).getPulse()) / 2);
          currentData = average;
          if (tempText != null) {
            tempText.setText(average.rangeOxygen() ? average.formatOxygen() + "%" : "--%");
          }
        } else {
          if (tempText != null) {
            tempText.setText(oxygen.rangeOxygen() ? oxygen.formatOxygen() + "%" : "--%");
            // valueValid is updated only when the value text exists; oxygen above 100 sets the tip
            // shown in the lock dialog.
            if (oxygen.getOxygen() > 100) {
              tipMessage = "请将手指充分伸入血氧夹";
              valueValid = false;
            } else {
              valueValid = true;
            }
          }
        }

          if (!valueValid) {
            // lockDialogShown keeps one lock dialog open through a stretch of invalid values; a
            // valid value dismisses it and allows a new one later.
            if (!lockDialogShown) {
              new StateDialogFragment(context,
                      StateDialogUtil.getLockBundle(tipMessage))
                      .show((ViewStateActivity) parent.getActivity());
              lockDialogShown = true;
            }

          } else {
            lockDialogShown = false;
            ((ViewStateActivity) parent.getActivity()).dismiss();
          }

          // Only the first accepted message of a run starts timing and the ticker; the 1200 ms
          // delay lets wave samples collect before drawing begins.
          if (firstTick){
            analysisStart();
            tickHandler.postDelayed(tickRunnable,1200);
            firstTick=false;
          }

        if(waveData.size() >= sampleLimit) {
          actionHandler.removeCallbacks(endRunnable);
          actionHandler.post(endRunnable);
        }
      }
    } else {
      otherData(linkMessage);
    }
  }

  /**
   * sampleIndex here is the first of the five new samples. Away from a wrap, two earlier samples
   * are included: start 125 gives position 5 and samples 123 to 129 drawn from position 4. At a
   * multiple of 120 the chart restarts at position 0 with only the five new samples. The ticker's
   * size check keeps sampleIndex + stepSize within waveData.size().
   */
  private void drawWave(int sampleIndex) {
    int position = sampleIndex % wavePeriod;
    if (position > 0) {
      chartView.draw(position - 1, 1,
          waveData.subList(sampleIndex - 2, sampleIndex + stepSize),
          position + stepSize + 1, true);
    } else {
      chartView.draw(position, 0,
          waveData.subList(sampleIndex, sampleIndex + stepSize),
          position + stepSize + 1, true);
    }
  }

  /**
   * Each link error raises the count, so linkError() moves to an error state only from the fifth
   * link error of a run.
   */
  @Override protected boolean isError() {
    errorCount ++;
    return errorCount > 4;
  }

  @Override protected void finltopAnalysisCompleted() {
    // Completion is ignored until the ticker has drawn up to sampleLimit, so an earlier call does
    // not end the run.
    if(sampleIndex >= sampleLimit) {
      // Fewer than 15 effective readings in the run is reported as an invalid measurement and
      // nothing is uploaded.
      if (effectiveCount < 15) {
        setAnalysisState(STATE_RESULT_ERROR);
        TipUtil.tipError(parent.getActivity(),true,context.getResources()
            .getString(R.string.control_tip_value_error_title),"确定","",R.string.control_oxygen_invalid, new OnDialogResultListener() {
          @Override
          public void onPositiveResult(BaseDialog dialog) {
            dialog.dismiss();
          }
          @Override
          public void onNegativeResult(BaseDialog dialog) {
            dialog.dismiss();
          }
        });
      } else {
        if (effectiveCount > 30 && oxygenSamples.size() == 2) {
          Oxygen oxygen = new Oxygen();
          oxygen.setOxygen((oxygenSamples.get(0).getOxygen()
              + oxygenSamples.get(1).getOxygen()) / 2);
          oxygen.setPulse((oxygenSamples.get(0).getPulse()
              + oxygenSamples.get(1).getPulse()) / 2);
          currentData = oxygen;
        }

        // Both oxygen and pulse must be in range before the base completion uploads; otherwise the
        // value error dialog is shown.
        if (currentData != null
                && ((Oxygen) currentData).rangeOxygen()
            && ((Oxygen) currentData).rangePulse()) {           //检测有数据，自动上传
            super.finltopAnalysisCompleted();
        } else {
          setAnalysisState(STATE_RESULT_ERROR);
          TipUtil.tipError(parent.getActivity(),true,context.getResources().getString(R.string.control_tip_value_error_title),"确定","",R.string.control_oxygen_value_error, new OnDialogResultListener() {
            @Override public void onPositiveResult(BaseDialog baseDialog) {
              baseDialog.dismiss();
            }
            @Override public void onNegativeResult(BaseDialog baseDialog) {
              baseDialog.dismiss();
            }
          });
        }
      }
    }
  }

  @Override protected void prepareAnalysisData() {
    super.prepareAnalysisData();
    // The placeholders are filled in result() with base URL, analysis id, app edition and account
    // status.
    resultPage = "{0}/webpage/health/detectDetailsxy.html?analysisId={1}&app={2}&user={3}&check=01";
  }

  @Override protected void setErrorInfo(String code, String info) {
    if (chartView != null) {
      chartView.clear();
    }
    super.setErrorInfo(code, info);
  }

  @Override
  public void onStop() {
    super.onStop();
    if (chartView != null) {
      chartView.clear();
    }
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // Stops the ticker so it does not fire after the control is destroyed.
    tickHandler.removeCallbacks(tickRunnable);
  }

  @Override
  public void setAnalysisState(int state) {
    super.setAnalysisState(state);
  }

  @Override public int canBack() {
    int r = 0;
    // In an active run whose ticker has not passed sampleLimit, back is blocked with 1; otherwise
    // the parent's rules apply.
    if(analysisState >= STATE_STARTED && analysisState < STATE_ANALYZED && sampleIndex <= sampleLimit) {
      r = 1;
    } else {
      r = super.canBack();
    }
    return r;
  }

  @Override
  public void onPause() {
    super.onPause();
    if (chartView != null) {
      chartView.setVisibility(View.INVISIBLE);
    }
  }
}
