/*
 * Bench screen for a blood pressure unit's static-pressure and aging tests, driven by
 * AdjustControl through string events. The buttons start disabled; the "connect" event sends an
 * initial command and enables both start buttons. Starting a test while no measurement runs sends
 * that same initial command and parks the test command in pendingCommand, which the "start" event
 * sends 3 seconds later; while measuring, the test command goes out directly. "value" events carry
 * TestMessage replies that are logged and enable the matching stop button, and "stop" re-enables
 * the start buttons.
 */
package com.dalsara.box.h3box.adjust;

import android.os.Bundle;
import android.os.Handler;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dalsara.box.core.callback.Callback;
import com.dalsara.box.core.entity.AnalysisType;
import com.dalsara.box.h3box.R;
import com.dalsara.box.h3box.activity.BaseActivity;
import com.dalsara.box.h3box.control.analysis.AdjustControl;
import com.dalsara.datalink.message.LinkMessage;
import com.dalsara.datalink.protocol.TestMessage;

import org.apache.commons.lang3.StringUtils;

public class BloodPressureAdjustActivity extends BaseActivity {
    private TextView resultView;
    private ScrollView scrollView;
    private Button staticStartButton;
    private Button staticStopButton;
    private Button agingStartButton;
    private Button agingStopButton;
    private Button backButton;
    private AdjustControl adjustControl;
    /**
     * True between the device's "start" and "stop" events; it decides whether a test command is
     * sent at once or waits in pendingCommand.
     */
    private boolean measuring;
    /**
     * Holds the test command waiting for the "start" event. It is emptied when sent and at each
     * new start request, so a command from an earlier request is not carried over.
     */
    String pendingCommand;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_adjust_bloodpressure);
        resultView = findViewById(R.id.activity_adjust_bloodpressure_show);
        scrollView = findViewById(R.id.activity_adjust_bloodpressure_scrollView);
        backButton = findViewById(R.id.activity_adjust_bloodpressure_back);
        staticStartButton = findViewById(R.id.activity_adjust_bloodpressure_static_start);
        staticStopButton = findViewById(R.id.activity_adjust_bloodpressure_static_stop);
        agingStartButton = findViewById(R.id.activity_adjust_bloodpressure_aging_start);
        agingStopButton = findViewById(R.id.activity_adjust_bloodpressure_aging_stop);

        resultView.setMovementMethod(ScrollingMovementMethod.getInstance());
        staticStartButton.setOnClickListener(this::startStaticTest);
        staticStopButton.setOnClickListener(this::stopStaticTest);
        agingStartButton.setOnClickListener(this::startAgingTest);
        agingStopButton.setOnClickListener(this::stopAgingTest);
        backButton.setOnClickListener(view -> finish());
        appendLog("…………血压测试…………");
        appendLog("…………开始连接设备…………");
        // All four buttons stay disabled until the "connect" event.
        setButtonsEnabled(false);

        // Events are matched by their string form, and unlisted events are ignored.
        Callback activityCallback = event -> {
            switch (String.valueOf(event)) {
                case "connect":
                    appendLog("…………设备连接成功…………");
                    adjustControl.measure("53430eFFFF05FFFFF00300");
                    staticStartButton.setEnabled(true);
                    agingStartButton.setEnabled(true);
                    break;
                case "start":
                    measuring = true;
                    // The queued command goes out 3000 ms after the start event, and
                    // pendingCommand is then emptied.
                    new Handler().postDelayed(() -> {
                        adjustControl.measure(pendingCommand);
                        pendingCommand = "";
                    }, 3000);
                    break;
                case "stop":
                    measuring = false;
                    staticStartButton.setEnabled(true);
                    agingStartButton.setEnabled(true);
                    break;
                case "value":
                    LinkMessage value = adjustControl.getLinkMessage();
                    // Only TestMessages for the blood-pressure analysis type are read; an empty
                    // other field ends the callback early.
                    if (value instanceof TestMessage &&
                            ((TestMessage) value).analysisType == AnalysisType.BloodPressure.value()) {
                        String content = ((TestMessage) value).other;
                        if (StringUtils.isEmpty(content)) {
                            return;
                        }
                        // A 10-character reply holds two 4-digit hex fields after a 2-character
                        // prefix. For example, "0001F4000A" gives pressure 0x01F4 = 500 and 0x000A
                        // = 10. That second number is logged as frequency for the static test
                        // (start 1) or as aging count for the aging test (start 2). parseInt
                        // throws NumberFormatException on non-hex digits.
                        if (content.length() == 10) {
                            if (((TestMessage) value).start == 1) {
                                String pressure = content.substring(2, 6);
                                String frequency = content.substring(6, 10);
                                appendLog("静态压力测试:气压 " + Integer.parseInt(pressure, 16) + "     频率 " + Integer.parseInt(frequency, 16));
                            } else if (((TestMessage) value).start == 2) {
                                String pressure = content.substring(2, 6);
                                String frequency = content.substring(6, 10);
                                appendLog("老化测试:气压 " + Integer.parseInt(pressure, 16) + "     老化次数 " + Integer.parseInt(frequency, 16));
                            }
                        } else if (content.length() == 2) {
                            if ("00".equals(content)) {
                                if (((TestMessage) value).start == 1) {
                                    appendLog("静态压力测试:退出");
                                } else if (((TestMessage) value).start == 2) {
                                    appendLog("老化测试:退出");
                                }
                            } else if ("01".equals(content)) {
                                if (((TestMessage) value).start == 1) {
                                    appendLog("静态压力测试:开始");
                                    staticStopButton.setEnabled(true);
                                } else if (((TestMessage) value).start == 2) {
                                    appendLog("老化测试:开始");
                                    agingStopButton.setEnabled(true);
                                }
                            }
                        }
                    }
                    break;
            }
        };

        adjustControl = new AdjustControl(this, activityCallback);
        adjustControl.start();


    }

    /**
     * Goes through runOnUiThread so callbacks on other threads can log. Each line ends with CRLF,
     * and the scroll view is moved to the bottom.
     */
    private void appendLog(final String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                resultView.append(message + "\r\n");
                scrollView.fullScroll(View.FOCUS_DOWN);
            }
        });
    }

    private void setButtonsEnabled(boolean enabled) {
        staticStartButton.setEnabled(enabled);
        staticStopButton.setEnabled(enabled);
        agingStartButton.setEnabled(enabled);
        agingStopButton.setEnabled(enabled);
    }

    /**
     * When idle, the test command is held back until the device reports "start"; when measuring,
     * it goes out now. In both cases all buttons stay disabled until the device's next events
     * re-enable them.
     */
    private void startStaticTest(View view) {
        pendingCommand = "";
        if (measuring) {
            adjustControl.measure("53430eFFFF06FFFF01030101");
        } else {
            pendingCommand = "53430eFFFF06FFFF01030101";
            adjustControl.measure("53430eFFFF05FFFFF00300");
        }
        appendLog("…………开始静态压力测试…………");
        setButtonsEnabled(false);
    }

    /**
     * Sends the stop command also used by stopAgingTest and onDestroy; the start buttons come back
     * with the "stop" event.
     */
    private void stopStaticTest(View view) {
        adjustControl.measure("53430EFFFF04FFFFF103");
        setButtonsEnabled(false);
    }

    /**
     * Follows the same flow as startStaticTest, using the aging test command.
     */
    private void startAgingTest(View view) {
        pendingCommand = "";
        if (measuring) {
            adjustControl.measure("53430eFFFF06FFFF01030201");
        } else {
            pendingCommand = "53430eFFFF06FFFF01030201";
            adjustControl.measure("53430eFFFF05FFFFF00300");
        }
        appendLog("…………开始老化测试…………");
        setButtonsEnabled(false);
    }

    private void stopAgingTest(View view) {
        adjustControl.measure("53430EFFFF04FFFFF103");
        setButtonsEnabled(false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The stop command is wrapped so that a failure there still lets adjustControl.onDestroy
        // run.
        try {
            adjustControl.measure("53430EFFFF04FFFFF103");
        } catch (Exception e) {
            e.printStackTrace();
        }
        adjustControl.onDestroy();
    }
}
