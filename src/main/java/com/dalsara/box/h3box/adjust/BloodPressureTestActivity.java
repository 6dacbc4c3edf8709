/*
 * Runs a single blood-pressure measurement through AdjustControl and shows the result. Start sends
 * a measure command. The device's "start" and "stop" events enable the stop or start button, and
 * "state" events log the current pressure. A "value" event shows diastolic/systolic and pulse,
 * then sends the stop command 500 ms later. The log keeps itself near 400 lines by dropping half
 * its text.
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
import com.dalsara.box.core.entity.BloodPressure;
import com.dalsara.box.h3box.R;
import com.dalsara.box.h3box.activity.BaseActivity;
import com.dalsara.box.h3box.control.analysis.AdjustControl;
import com.dalsara.datalink.message.LinkMessage;
import com.dalsara.datalink.protocol.BloodPressureMessage;
import com.dalsara.datalink.protocol.StateBloodPressureMessage;

import java.text.MessageFormat;

public class BloodPressureTestActivity extends BaseActivity {
    /**
     * pressureView shows the reading as diastolic/systolic, and pulseView shows the pulse.
     */
    TextView showView, pressureView, pulseView;
    Button startButton, stopButton;
    private AdjustControl adjustControl;
    private boolean measuring;
    ScrollView scrollView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_bloodpressure);
        pressureView = findViewById(R.id.activity_test_bloodpressure_spo);
        pulseView = findViewById(R.id.activity_test_bloodpressure_mbp);
        startButton = findViewById(R.id.activity_test_bloodpressure_start);
        stopButton = findViewById(R.id.activity_test_bloodpressure_stop);
        scrollView = findViewById(R.id.activity_test_bloodpressure_scrollView);
        showView = findViewById(R.id.activity_test_bloodpressure_show);
        findViewById(R.id.activity_test_bloodpressure_finish).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // After this, both buttons stay disabled until the device answers with a start or
                // stop event.
                adjustControl.measure("53430EFFFF05FFFFF003FF");
                appendLog("…………开始血压测试…………");
                setButtonsEnabled(false);
            }
        });
        stopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                adjustControl.measure("53430EFFFF04FFFFF103");
                setButtonsEnabled(false);
            }
        });
        showView.setMovementMethod(ScrollingMovementMethod.getInstance());
        appendLog("…………血压测试…………");
        appendLog("…………开始连接设备…………");
        // Only the "connect" event enables the first start.
        setButtonsEnabled(false);

        Callback activityCallback = event -> {
            switch (String.valueOf(event)) {
                case "connect":
                    appendLog("…………设备连接成功…………");
                    startButton.setEnabled(true);
                    break;
                case "start":
                    measuring = true;
                    stopButton.setEnabled(true);
                    break;
                case "stop":
                    measuring = false;
                    startButton.setEnabled(true);
                    break;
                // A value event ends the measurement: the reading is shown and logged, and the
                // stop command goes out 500 ms later without the user pressing stop.
                case "value":
                    LinkMessage value = adjustControl.getLinkMessage();
                    if (value instanceof BloodPressureMessage) {
                        BloodPressure bloodPressure = new BloodPressure();
                        bloodPressure.setDiastolic(((BloodPressureMessage) value).diastolic);
                        bloodPressure.setSystolic(((BloodPressureMessage) value).systolic);
                        bloodPressure.setPulse(((BloodPressureMessage) value).pulse);
                        // Diastolic is placed first, then systolic, in both the view and the log.
                        pressureView.setText(MessageFormat.format("{0}/{1}", bloodPressure.formatDiastolic(), bloodPressure.formatSystolic()));
                        pulseView.setText(bloodPressure.formatPulse());
                        appendLog("血压：" + MessageFormat.format("{0}/{1}", bloodPressure.formatDiastolic(), bloodPressure.formatSystolic()) + "心率：" + bloodPressure.formatPulse());
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                adjustControl.measure("53430EFFFF04FFFFF103");
                                appendLog("…………检测结束…………");
                            }
                        }, 500);
                    }
                    break;
                case "state":
                    LinkMessage linkMessage = adjustControl.getLinkMessage();
                    // Under "state", messages of other types are ignored.
                    if (linkMessage instanceof StateBloodPressureMessage) {
                        appendLog("压力：" + ((StateBloodPressureMessage) linkMessage).pressure);
                    }
                    break;
            }
        };

        adjustControl = new AdjustControl(this, activityCallback);
        adjustControl.start();
    }

    private void appendLog(final String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // Once the text view has more than 400 lines, the first half of its characters is
                // dropped, e.g. 12 000 characters keep the last 6 000. The cut can fall mid-line,
                // and getLineCount counts laid-out lines, so wrapped lines count too.
                if (showView.getLineCount() > 400) {
                    int length = showView.getText().length();
                    showView.setText(showView.getText().subSequence(length / 2, length));
                }
                showView.append(message + "\r\n");
                scrollView.fullScroll(View.FOCUS_DOWN);
            }
        });
    }

    private void setButtonsEnabled(boolean enabled) {
        startButton.setEnabled(enabled);
        stopButton.setEnabled(enabled);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Sends the stop command before releasing adjustControl, so a measurement still running is
        // told to stop when the screen closes.
        adjustControl.measure("53430EFFFF04FFFFF103");
        adjustControl.onDestroy();
    }
}
