/*
 * Calibrates ECG: a button sends a start or stop command through AdjustControl, and the control's
 * callback reports connect, start, stop and value events. Incoming wave samples are scaled by the
 * chosen gain and collected in ecgData. During measurement a handler tick draws them on the chart
 * in 25-sample segments every 50 ms. After a stop, a horizontal swipe on the chart redraws the
 * recording, passed through EcgFilter in 500-sample blocks. The gain is picked when measurement is
 * started, and each start event resets sampleCount, ecgData and nextIndex.
 */
package com.dalsara.box.h3box.adjust;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.finltop.ecgfilter.EcgFilter;
import com.dalsara.box.core.callback.Callback;
import com.dalsara.box.h3box.R;
import com.dalsara.box.h3box.activity.BaseActivity;
import com.dalsara.box.h3box.control.LineChartView;
import com.dalsara.box.h3box.control.analysis.AdjustControl;
import com.dalsara.datalink.message.LinkMessage;
import com.dalsara.datalink.protocol.EcgMessage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.commons.lang3.ArrayUtils;

/**
 * 心电校准
 */
public class ElectrocardioAdjustActivity extends BaseActivity {
    private static final String TAG = ElectrocardioAdjustActivity.class.getSimpleName();
    AdjustControl adjustControl;
    private Context context;

    private RadioGroup filterGroup, gainGroup;
    private Button onKeyTestButton;
    private TextView showView;
    private LineChartView chartView;
    private View contentLayout;
    private ScrollView scrollView;
    /**
     * Samples already multiplied by gain. They are cleared on each start event, and the value
     * event keeps their count equal to sampleCount.
     */
    private List<Integer> ecgData;
    private boolean measuring;

    private int sampleCount, gain;
    private int pageSize = 1700;//每屏心电图数据长度
    private int drawOffset = 201;//画布左侧留空
    private int chartCapacity = 2000;
    /**
     * Milliseconds between ticks; with stepSize 25 the chart advances 500 samples per second.
     */
    private int tickInterval = 50;
    private int stepSize = 25;//移动线长度
    private int alignedPosition;

    private float touchDownX = 0;
    private float touchUpX = 0;
    private float swipeDistance = 0;
    private boolean swipeRight;

    /**
     * Exclusive end index of the next segment to draw; a segment is drawn only once ecgData holds
     * that many samples.
     */
    private int nextIndex = stepSize;
    private long lastTickTime = 0;
    private Handler handler = new Handler();
    /**
     * Reschedules itself at absolute uptime steps of tickInterval so that delays don't pile up: a
     * first run at 1000 posts the next run for 1050, then 1100, and so on. When data lags, a tick
     * draws nothing and nextIndex waits, so the same segment is tried again on the next tick.
     */
    private Runnable tickRunnable = new Runnable() {
        @Override
        public void run() {
            if (lastTickTime == 0) {
                lastTickTime = SystemClock.uptimeMillis();
            }
            handler.postAtTime(tickRunnable, lastTickTime + tickInterval);
            lastTickTime += tickInterval;
            if (nextIndex <= ecgData.size()) {
                drawSegment(nextIndex - stepSize);
                nextIndex += stepSize;
            }
        }
    };

    /**
     * Filtered copy of ecgData, rebuilt on each accepted swipe.
     */
    private List<Integer> filteredData = new ArrayList<>();
    private int filterParamA = 4;
    private int filterParamB = 3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_adjust_electrocardio);
        context = this;
        filterGroup = findViewById(R.id.activity_adjust_electrocardio_radiogroup1);
        gainGroup = findViewById(R.id.activity_adjust_electrocardio_radiogroup2);
        onKeyTestButton = findViewById(R.id.activity_adjust_electrocardio_onkeytest);
        RelativeLayout chartLayout = findViewById(R.id.activity_adjust_electrocardio_chartlayout);
        // The chart holds chartCapacity points; its origin is moved to -700 below.
        chartView = new LineChartView(context, chartCapacity, 1400.0F);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        chartView.setLayoutParams(params);
        chartLayout.addView(chartView);
        this.contentLayout = findViewById(R.id.activity_adjust_electrocardio_linearlayout);
        onKeyTestButton.setOnClickListener(view -> onKeyTestClick(view));

        showView = findViewById(R.id.activity_adjust_electrocardio_show);
        scrollView = findViewById(R.id.activity_adjust_electrocardio_scrollView);
        findViewById(R.id.activity_adjust_electrocardio_back).setOnClickListener(view -> finish());
        filterGroup.check(R.id.activity_adjust_electrocardio_filter_on);
        // The default selections match the gain of 2 set below until the user starts a
        // measurement.
        gainGroup.check(R.id.activity_adjust_electrocardio_gainadjustment_2);
        ecgData = new ArrayList<>();
        chartView.setOnTouchListener((v, event) -> {
            handleTouch(event);
            return true;
        });

        chartView.setyOrigin(-700);
        Callback callback = s -> {
            switch (String.valueOf(s)) {
                case "connect":
                    onKeyTestButton.setEnabled(true);
                    break;
                case "start":
                    measuring = true;
                    sampleCount = 0;
                    // Drawing starts over from the first sample on a fresh clock.
                    nextIndex = stepSize;
                    lastTickTime = 0;
                    onKeyTestButton.setText(getResources().getString(R.string.activity_adjust_electrocardio_onkeytest_stop));
                    ecgData.clear();
                    // The first tick runs 200 ms after start; the tick keeps rescheduling itself
                    // until the stop event removes it.
                    handler.postDelayed(tickRunnable, 200);
                    break;
                case "stop":
                    measuring = false;
                    handler.removeCallbacks(tickRunnable);
                    onKeyTestButton.setText(getResources().getString(R.string.activity_adjust_electrocardio_onkeytest));
                    // Rounds the sample count down to a multiple of 26, e.g. 1000 gives 988, as
                    // the starting point for swipes.
                    alignedPosition = sampleCount / 26 * 26;
                    break;
                case "value":
                    LinkMessage message = adjustControl.getLinkMessage();
                    if (message instanceof EcgMessage) {
                        if (((EcgMessage) message).ecgWave != null) {
                            for (Integer point : ((EcgMessage) message).ecgWave) {
                                // The gain applies only to samples arriving after it was chosen;
                                // each sample also increments sampleCount.
                                ecgData.add(point * gain);
                                sampleCount++;
                            }
                        }
                    }
                    break;
            }
        };
        gain = 2;
        // Stays disabled until the connect event.
        onKeyTestButton.setEnabled(false);
        adjustControl = new AdjustControl(this, callback);
        adjustControl.start();
        setChartVisible(true);
    }

    /**
     * Only a finished swipe (down, then up) acts. Direction is the sign of up minus down, so a tap
     * with no movement counts as leftward.
     */
    private void handleTouch(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            touchDownX = event.getX();
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            touchUpX = event.getX();
            swipeDistance = touchUpX - touchDownX;
            swipeRight = swipeDistance > 0;
            // Swipes are ignored while measuring, or when a step of 26 would go below 0 or past
            // sampleCount. For example, alignedPosition 988 with 1000 samples refuses a leftward
            // swipe, since 1014 > 1000.
            if (measuring
                    || (swipeRight && alignedPosition < 26)
                    || (!swipeRight && alignedPosition + 26 > sampleCount)) {
                return;
            }
            alignedPosition = alignedPosition / 26 * 26;
            alignedPosition += swipeRight ? -26 : 26;
            // With the fixed parameters 4 and 3, the filter branch is the one taken.
            if (filterParamA > 0 && filterParamB > 0) {
                filteredData.clear();
                int size = ecgData.size();
                int blockSize = 500;
                // Only whole blocks are filtered; e.g. 1234 samples give 2 blocks, and the last
                // 234 samples are left out of filteredData.
                int times = size / blockSize;
                for (int i = 0; i < times; i++) {
                    List<Integer> sublist = ecgData.subList(i * 500, (i + 1) * 500);
                    int[] ecgArray = ArrayUtils.toPrimitive(sublist.toArray(new Integer[500]));
                    EcgFilter ecgFilter = new EcgFilter();
                    ecgArray = ecgFilter.EcgFilterMain(ecgArray, 500, filterParamA, filterParamB);
                    Collections.addAll(filteredData, ArrayUtils.toObject(ecgArray));
                    // The chart is redrawn after each block, each time with all blocks filtered so
                    // far.
                    chartView.draw(drawOffset, -1, filteredData);
                }
            } else {
                chartView.draw(drawOffset, -1, ecgData);
            }
        }
    }

    /**
     * 每隔时间单位画出心电线段
     *
     * @param startIndex 本段开始位置序号
     */
    private void drawSegment(int startIndex) {
        // Position within the current 1700-sample page; segments wrap back to the left edge every
        // page.
        int x = startIndex % pageSize;
        //测量过程中，每隔时间单位，首尾相连线段显示
        if (x > 0) {
            List<Integer> subList = ecgData.subList(startIndex - 5, startIndex + stepSize);
            chartView.draw(drawOffset + x - 1, 4, subList, (x + drawOffset + stepSize + 100));
        } else {
            List<Integer> subList = ecgData.subList(startIndex, startIndex + stepSize);
            chartView.draw(drawOffset + x, 0, subList, (x + drawOffset + stepSize + 100));
        }
    }

    //一键测试按钮：测量中点击则停止，否则按所选增益与滤波开始测量
    private void onKeyTestClick(View v) {
        // The button label, set by the start and stop events, decides whether this click stops or
        // starts.
        if (getResources().getString(R.string.activity_adjust_electrocardio_onkeytest_stop).equals(onKeyTestButton.getText())) {
            adjustControl.measure("53430EFFFF04FFFFF102");
        } else if (getResources().getString(R.string.activity_adjust_electrocardio_onkeytest).equals(onKeyTestButton.getText())) {
            // The gain radio buttons map to factors 1, 4 and 2 (the default).
            if (gainGroup.getCheckedRadioButtonId() == R.id.activity_adjust_electrocardio_gainadjustment_1) {
                gain = 1;
            } else if (gainGroup.getCheckedRadioButtonId() == R.id.activity_adjust_electrocardio_gainadjustment_3) {
                gain = 4;
            } else {
                gain = 2;
            }
            // Each filter choice sends its own start command; drawing begins only when the start
            // event arrives.
            if (filterGroup.getCheckedRadioButtonId() == R.id.activity_adjust_electrocardio_filter_on) {
                adjustControl.measure("53430EFFFF05FFFFF002FF");
            } else if (filterGroup.getCheckedRadioButtonId() == R.id.activity_adjust_electrocardio_filter_off) {
                adjustControl.measure("53430EFFFF05FFFFF00200");
            } else {
                adjustControl.measure("53430EFFFF05FFFFF00201");
            }
        }
    }

    private void setChartVisible(boolean show) {
        contentLayout.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Sends the stop command before releasing the control, and removes the tick so it can't
        // fire after the activity is gone.
        adjustControl.measure("53430EFFFF04FFFFF102");
        adjustControl.onDestroy();
        handler.removeCallbacks(tickRunnable);
    }
}
