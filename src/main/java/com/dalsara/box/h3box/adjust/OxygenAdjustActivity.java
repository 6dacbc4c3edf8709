/*
 * Calibrates blood oxygen: start and stop buttons send commands through AdjustControl. The
 * callback's connect, start, stop and value events decide which button is enabled and what is
 * shown. Each click disables both buttons until the matching event re-enables the other one, so
 * the user waits for the device to answer before sending the next command. Readings update the
 * SpO2 and pulse fields and are appended to a scrolling log.
 */
package com.dalsara.box.h3box.adjust;

import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dalsara.box.core.callback.Callback;
import com.dalsara.box.h3box.R;
import com.dalsara.box.h3box.activity.BaseActivity;
import com.dalsara.box.h3box.control.analysis.AdjustControl;
import com.dalsara.datalink.message.LinkMessage;
import com.dalsara.datalink.protocol.OxygenMessage;

/***
 *血氧校准
 ***/
public class OxygenAdjustActivity extends BaseActivity {
    TextView spoText, pulseText, showText;
    Button startButton, stopButton;
    ScrollView scrollView;
    private AdjustControl adjustControl;
    private boolean measuring;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_adjust_oxygen);
        spoText = findViewById(R.id.activity_adjust_oxygen_spo);
        pulseText = findViewById(R.id.activity_adjust_oxygen_mbp);
        startButton = findViewById(R.id.activity_adjust_oxygen_start);
        stopButton = findViewById(R.id.activity_adjust_oxygen_stop);
        scrollView = findViewById(R.id.activity_adjust_oxygen_scrollView);
        showText = findViewById(R.id.activity_adjust_oxygen_show);
        findViewById(R.id.activity_adjust_oxygen_finish).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                adjustControl.measure("53430EFFFF05FFFFF001FF");
                appendLog("\u2026\u2026\u2026\u2026开始血氧测试\u2026\u2026\u2026\u2026");
                setButtonsEnabled(false);
            }
        });

        stopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                adjustControl.measure("53430EFFFF04FFFFF101");
                setButtonsEnabled(false);
            }
        });
        showText.setMovementMethod(ScrollingMovementMethod.getInstance());
        appendLog("\u2026\u2026\u2026\u2026血氧测试\u2026\u2026\u2026\u2026");
        appendLog("\u2026\u2026\u2026\u2026开始连接设备\u2026\u2026\u2026\u2026");
        // Both buttons stay off until the connect event enables start.
        setButtonsEnabled(false);
        Callback callback = s -> {
            switch (String.valueOf(s)) {
                case "connect":
                    appendLog("\u2026\u2026\u2026\u2026设备连接成功\u2026\u2026\u2026\u2026");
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
                case "value":
                    LinkMessage message = adjustControl.getLinkMessage();
                    if (message instanceof OxygenMessage) {
                        // Out-of-range readings show "--": SpO2 outside 10 to 100 and pulse
                        // outside 10 to 240. The log still records the raw values.
                        spoText.setText(((OxygenMessage) message).oxygen >= 10 && ((OxygenMessage) message).oxygen <= 100 ? String.valueOf(((OxygenMessage) message).oxygen) : "--");
                        pulseText.setText(((OxygenMessage) message).pulse >= 10 && ((OxygenMessage) message).pulse <= 240 ? String.valueOf(((OxygenMessage) message).pulse) : "--");
                        appendLog("血氧" + "    ：" + String.valueOf(((OxygenMessage) message).oxygen) + "脉率：" + String.valueOf(((OxygenMessage) message).pulse));
                    }
                    break;
            }
        };
        adjustControl = new AdjustControl(this, callback);
        adjustControl.start();
    }

    /**
     * Posts to the UI thread, so callers on any thread can use it.
     */
    private void appendLog(String s) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                int cnt = showText.getLineCount();
                // Past 400 lines, the first half of the text by characters is dropped, e.g. 10000
                // characters keep the last 5000, which bounds the log size.
                if (cnt > 400) {
                    int length = showText.getText().length();
                    showText.setText(showText.getText().subSequence(length / 2, length));
                }
                showText.append(s + "\r\n");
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
        // Sends the stop command whether or not a measurement is running, then releases the
        // control.
        adjustControl.measure("53430EFFFF04FFFFF101");
        adjustControl.onDestroy();
    }
}
