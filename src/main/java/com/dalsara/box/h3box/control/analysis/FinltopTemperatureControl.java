/*
 * Runs a body-temperature measurement: it shows tip images in a carousel, filters incoming
 * temperature readings and keeps the highest value, and finally checks that value before handing
 * off to the base completion step. prepareAnalysis() starts a 5-minute progress animation; its
 * start callback resets the view through initContext() and arms a 3-minute timer, and its end
 * callback calls stop(). started() resets the filter and the peak floor and posts the 30-second
 * timeout. Each TemperatureMessage goes through setAnalysisData(), which updates the displayed
 * peak and, through refreshStopButton(), the early-stop button. finltopAnalysisCompleted() then
 * judges the stored peak.
 */
package com.dalsara.box.h3box.control.analysis;

import android.animation.Animator;
import android.content.Context;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.dalsara.box.core.entity.AnalysisType;
import com.dalsara.box.core.entity.Temperature;
import com.dalsara.box.core.util.DoubleClickUtils;
import com.dalsara.box.core.util.ListUtil;
import com.dalsara.box.h3box.R;
import com.dalsara.box.h3box.activity.ViewStateActivity;
import com.dalsara.box.h3box.dialog.BaseDialog;
import com.dalsara.box.h3box.dialog.DialogBundle;
import com.dalsara.box.h3box.dialog.OnDialogResultListener;
import com.dalsara.box.h3box.dialog.PromptDialogFragment;
import com.dalsara.box.h3box.dialog.StateDialogFragment;
import com.dalsara.box.h3box.dialog.StateDialogUtil;
import com.dalsara.box.h3box.entity.AnalysisImage;
import com.dalsara.box.h3box.fragment.AnalysisFragment;
import com.dalsara.box.h3box.http.RetrofitManager;
import com.dalsara.box.h3box.http.SymptomService;
import com.dalsara.box.h3box.util.AverageFilter;
import com.dalsara.box.h3box.util.TipUtil;
import com.dalsara.box.h3box.view.StringLoopAdapter;
import com.dalsara.datalink.message.LinkMessage;
import com.dalsara.datalink.protocol.TemperatureMessage;
import com.jude.rollviewpager.RollPagerView;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 体温检测
 */
public class FinltopTemperatureControl extends FinltopLayoutControl {

    /**
     * Carousel sources: either image URLs from the server request in the constructor or three
     * built-in names added by initContext() when the list is empty.
     */
    List<String> loopItems = new ArrayList<>();

    /**
     * 轮播控件
     */
    private RollPagerView rollPager;
    /**
     * 温度
     */
    private TextView tempText;

    /**
     * 停止按钮
     */
    private View stopButton;

    /**
     * 探头未插入提示是否已显示
     */
    private boolean probeNotInserted;

    /**
     * 已经超过限制时间
     */
    private boolean timeLimitReached;

    /**
     * 体温超时,
     */
    private Runnable timeoutTask = new Runnable() {

        // Posted by started() 30 * 1000 = 30000 ms after the run begins. Only stop() and onDestroy
        // remove it, so it runs even after readings have arrived.
        @Override
        public void run() {
            FinltopTemperatureControl.this.parent.setAnalysisState(AnalysisFragment.ANALYSIS_STATE_ANALYSIS_CANEXIT);
            FinltopTemperatureControl.this.setAnalysisState(STATE_ANALYSING_EXIT);
        }
    };

    /**
     * Makes sure the error tip in finltopAnalysisCompleted() opens at most once per run; the
     * progress animation's start callback clears it again.
     */
    private boolean tipShown = false;

    /**
     * 分析峰值温度
     */
    private int peakTemperature;

    /**
     * 数据过滤器
     */
    private AverageFilter temperatureFilter;

    public FinltopTemperatureControl(Context context, AnalysisFragment parent) {
        super(context, parent);
        this.initResources();
        analysisType = AnalysisType.Temperature;
        // stopSecond becomes 350000 and analysisTime 30000, the same figure as the timeout delay
        // posted in started().
        stopSecond = 50000 * 7;
        analysisTime = 30 * 1000;

        // 隐藏分析控制区域
        parent.getAnalysisControlLayout().setVisibility(View.GONE);
        // With attachToRoot true, inflate() returns the control layout itself, so the carousel is
        // found inside that layout after the new content is added.
        rollPager = (RollPagerView) LayoutInflater.from(context).inflate(R.layout.finltop_bloodpressure_control,
                parent.getAnalysisControlLayout(), true).findViewById(R.id.finltop_bloodpressure_control_convenient);
        // Runs on a new thread and delivers its result on the main thread; failures are only
        // printed, and the carousel then keeps its built-in tips.
        RetrofitManager.builder().getService(SymptomService.class, true, true).queryImageInterface(this.analysisType
                .charSequence()).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(result ->
        {
            // Replaces the list only when the server returned images and the carousel is not
            // playing. If every returned image has an empty URL, the list ends up empty and
            // initContext() falls back to the built-in names.
            if (!ListUtil.isEmpty(result.getResultModel()) && !rollPager.isPlaying()) {
                loopItems.clear();
                for (AnalysisImage image : result.getResultModel()) {
                    if (StringUtils.isNotEmpty(image.getImageUrl())) {
                        loopItems.add(image.getImageUrl());
                    }
                }
            }
        }, Throwable::printStackTrace);
    }

    private void initResources() {
        this.analysisResource.put("analysisPicBtn", R.mipmap.analysis_temperature);
        String[] analysisTips = {"请先插入体温笔并夹", "好，再点击开始检测"};
        this.analysisResource.put("analysisTips", analysisTips);
        this.analysisResource.put(TIP_RESULT, R.layout.control_temperature_tip_result);
    }

    /**
     * Runs at the start of each progress animation. It makes the control area visible, resets the
     * temperature text to "--.-°C", hides the stop button and installs a fresh click listener and
     * carousel adapter, so calling it again is harmless.
     */
    public void initContext() {
        parent.clearGifImageView();
        parent.getAnalysisControlLayout().setVisibility(View.VISIBLE);
        // The built-in names are used only when the server request has not filled the list.
        if (loopItems == null || loopItems.isEmpty()) {
            loopItems.add("temperature_tips_1");
            loopItems.add("temperature_tips_02");
            loopItems.add("temperature_tips_13");
        }
        if (parent.getResultView() != null) {
            tempText = (TextView) parent.getResultView().findViewById(R.id.preinstall_base_control_temptext);
            tempText.setText("--.-°C");
            stopButton = parent.getResultView().findViewById(R.id.preinstall_base_control_temp_stop);
            stopButton.setVisibility(View.GONE);
            stopButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (!DoubleClickUtils.isFastDoubleClick()) {
                        // Stopping early needs confirmation because the shown peak may still be
                        // rising. Clicks that DoubleClickUtils reports as fast double clicks are
                        // ignored, and only the positive answer calls stop().
                        Bundle bundle = new DialogBundle(null).setClickDismiss(false).setMessage("当前体温值可能与最终结果<br>存在偏差，是否确认查看？").getBundle();
                        new PromptDialogFragment(FinltopTemperatureControl.this.context, bundle, new OnDialogResultListener() {
                            @Override
                            public void onPositiveResult(BaseDialog dialog) {
                                dialog.dismiss();
                                FinltopTemperatureControl.this.stop();
                            }

                            @Override
                            public void onNegativeResult(BaseDialog dialog) {
                                dialog.dismiss();
                            }
                        }).show(((ViewStateActivity) FinltopTemperatureControl.this.context).getBase());
                    }
                }
            });
        }
        // The adapter is built on the shared loopItems list, so the carousel shows whatever that
        // list holds at this moment.
        rollPager.setHintView(null);
        rollPager.setAdapter(new StringLoopAdapter(rollPager, loopItems));
    }

    @Override
    protected void started() {
        super.started();
        // 开始分析
        parent.setTipState(AnalysisFragment.TIP_STATE_RESULT);
        // The state is reset after analysisStart(). The filter starts empty, and the peak floor of
        // 240 means only filtered values above 240 can become the displayed peak.
        analysisStart();
        probeNotInserted = false;
        temperatureFilter = new AverageFilter(4, true);
        peakTemperature = 240;
        actionHandler.postDelayed(timeoutTask, 30 * 1000);
    }

    @Override
    public boolean analysis(Object obj) {
        // Clearing currentData when the base accepts the request makes setAnalysisData() start a
        // fresh Temperature and keeps refreshStopButton() hiding the button until a new peak
        // arrives.
        if (super.analysis(obj)) {
            // 重置峰值温度
            currentData = null;
            return true;
        }
        return false;
    }

    @Override
    protected void prepareAnalysis() {
        super.prepareAnalysis();
        // 设置体温准备时间
        parent.setProgressAuto(5 * 60 * 1000, new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                FinltopTemperatureControl.this.initContext();
                FinltopTemperatureControl.this.rollPager.resume();
                FinltopTemperatureControl.this.timeLimitReached = false;
                // Posted under this control's token, so a restart drops the earlier run's copy.
                FinltopTemperatureControl.this.actionHandler.removeCallbacksAndMessages(FinltopTemperatureControl.this);
                // Fires 3 * 60 * 1000 = 180000 ms after the animation starts. After that the stop
                // button may appear, but only once a peak of at least 350 has been recorded.
                FinltopTemperatureControl.this.actionHandler.postAtTime(new Runnable() {

                    @Override
                    public void run() {
                        FinltopTemperatureControl.this.timeLimitReached = true;
                        FinltopTemperatureControl.this.refreshStopButton();
                    }
                }, FinltopTemperatureControl.this, SystemClock.uptimeMillis() + 3 * 60 * 1000);
                FinltopTemperatureControl.this.tipShown = false;
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                FinltopTemperatureControl.this.stop();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }
        });
    }

    /**
     * Shows the button only when all three hold: the time limit has passed, a reading exists and
     * the stored temperature is at least 350 (the 35-degree mark in the existing comment). In
     * every other case the button is hidden, provided the view was found.
     */
    private void refreshStopButton() {
        // 达到35度 显示停止按钮
        if (this.timeLimitReached && stopButton != null && this.currentData != null && ((Temperature) this.currentData).getTemperature()
                >= 350) {
            stopButton.setVisibility(View.VISIBLE);
        } else if (stopButton != null) {
            stopButton.setVisibility(View.GONE);
        }
    }

    @Override
    protected void setAnalysisData(LinkMessage linkMessage) {
        super.setAnalysisData(linkMessage);
        if (linkMessage instanceof TemperatureMessage) {
            Temperature data = new Temperature();
            // The raw value is divided by 10 and rounded to an int. For example, 3655 gives 365.5,
            // which rounds to 366.
            data.setTemperature(Math.round(((TemperatureMessage) linkMessage).temperature / 10f));
            data.setResistance(((TemperatureMessage) linkMessage).resistance);
            // A value of exactly 240 together with a resistance below 20000 shows the insert-probe
            // dialog. probeNotInserted keeps the dialog from opening again, and the first reading
            // that does not match closes it.
            if (data.getTemperature() == 240 && data.getResistance() < 20000) {
                if (!probeNotInserted) {
                    DialogBundle bundle = new DialogBundle(StateDialogUtil.getBundle("请将体温笔充分插入体温插口"));
                    new StateDialogFragment(this.context, bundle.getBundle()).show((ViewStateActivity) this.parent.getActivity());
                    probeNotInserted = true;
                }
            } else {
                if (probeNotInserted) {
                    ((ViewStateActivity) this.parent.getActivity()).dismiss();
                    probeNotInserted = false;
                }
            }
            // Created lazily, so a reading that fails the range check still leaves a non-null
            // currentData for the completion check.
            if (this.currentData == null) {
                this.currentData = new Temperature();
            }
            // Only readings that pass rangeTemperature() reach the filter, so out-of-range samples
            // never affect the average or the peak.
            if (data.rangeTemperature()) {
                // 过滤并保留最高温度
                int temperatureTemp = temperatureFilter.filter(data.getTemperature());
                // The peak only ever increases. For example, starting from 240, a filtered 362 is
                // stored and shown, while a later 360 is ignored and leaves the text and the
                // button unchanged.
                if (peakTemperature < temperatureTemp) {
                    peakTemperature = temperatureTemp;
                    ((Temperature) currentData).setTemperature(temperatureTemp);
                    // 显示最高温度
                    if (tempText != null) {
                        // A stored peak that fails rangeTemperature() is shown as "--.-°C" rather
                        // than as a number.
                        tempText.setText(((Temperature) currentData).rangeTemperature() ? (((Temperature) currentData)
                                .formatTemperature() + "°C") : "--.-°C");
                    }
                    refreshStopButton();
                }
            }
        } else {
            // Messages of other types are not parsed here and go to otherData().
            otherData(linkMessage);
        }
    }

    @Override
    public void exit() {
        super.exit();
        // The completed flag is set only after the base exit logic has run.
        completed = true;
    }

    @Override
    protected void prepareAnalysisData() {
        super.prepareAnalysisData();
        // MessageFormat pattern whose placeholders {0} to {3} are filled by position and select
        // the temperature detail page.
        this.resultPage = "{0}/webpage/health/detectDetailstw.html?analysisId={1}&app={2}&user={3}&check=01";
    }

    @Override
    protected void finltopAnalysisCompleted() {
        // A missing reading or a stored temperature of 0 counts as no measurement. The run is
        // marked as a result error and the invalid-temperature tip is shown instead of completing.
        if (this.currentData == null || ((Temperature) this.currentData).getTemperature() == 0) {
            setAnalysisState(STATE_RESULT_ERROR);
            if (!this.tipShown) {
                this.tipShown = true;
                TipUtil.tipError(parent.getActivity(), true, this.context.getResources().getString(R.string.control_tip_value_error_title),
                        "确定", "", R.string.control_temperature_invalid, new OnDialogResultListener() {

                            @Override
                            public void onPositiveResult(BaseDialog dialog) {
                                dialog.dismiss();
                            }

                            @Override
                            public void onNegativeResult(BaseDialog dialog) {
                                dialog.dismiss();
                            }
                        });
            }
        } else if (!((Temperature) this.currentData).tipTemperature()) {
            // Reached when a value exists but tipTemperature() rejects it. The run again becomes a
            // result error, this time with the value-error tip.
            setAnalysisState(STATE_RESULT_ERROR);
            if (!this.tipShown) {
                this.tipShown = true;
                TipUtil.tipError(parent.getActivity(), true, this.context.getResources().getString(R.string.control_tip_value_error_title),
                        "确定", "", R.string.control_temperature_value_error
                        , new OnDialogResultListener() {

                            @Override
                            public void onPositiveResult(BaseDialog dialog) {
                                dialog.dismiss();
                            }

                            @Override
                            public void onNegativeResult(BaseDialog dialog) {
                                dialog.dismiss();
                            }
                        });
            }
        } else {
            // Only a reading that passes both checks reaches the base completion.
            super.finltopAnalysisCompleted();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The state is set to over after the base teardown.
        setAnalysisState(STATE_OVER);
    }
}
