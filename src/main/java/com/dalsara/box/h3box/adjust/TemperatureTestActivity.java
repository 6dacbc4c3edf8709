/*
 * Drives a temperature measurement screen: it connects through AdjustControl on create, sends a
 * start or stop command string when a button is pressed, and reacts to the string events the
 * control reports through one callback. After each click both buttons stay disabled until the
 * matching event enables one again, so start and stop alternate only as the device answers. A
 * reading arrives as a "value" event, after which the latest message is fetched from the control
 * and shown in two fields and in the scrolling log.
 */
package com.dalsara.box.h3box.adjust;

import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dalsara.box.core.callback.Callback;
import com.dalsara.box.core.entity.Temperature;
import com.dalsara.box.core.util.MathUtil;
import com.dalsara.box.h3box.R;
import com.dalsara.box.h3box.activity.BaseActivity;
import com.dalsara.box.h3box.control.analysis.AdjustControl;
import com.dalsara.datalink.message.LinkMessage;
import com.dalsara.datalink.protocol.TemperatureMessage;

public class TemperatureTestActivity extends BaseActivity {

    TextView temperatureView;
    TextView resistanceView;
    Button startButton;
    Button stopButton;

    ScrollView logScroll;
    TextView logView;
    private AdjustControl adjustControl;
    /**
     * True between the "start" and "stop" events.
     */
    private boolean measuring;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_temperature);

        temperatureView = (TextView) findViewById(R.id.activity_test_temperature_spo);
        resistanceView = (TextView) findViewById(R.id.activity_test_temperature_mbp);
        startButton = (Button) findViewById(R.id.activity_test_temperature_start);
        stopButton = (Button) findViewById(R.id.activity_test_temperature_stop);
        logScroll = (ScrollView) findViewById(R.id.activity_test_temperature_scrollView);
        logView = (TextView) findViewById(R.id.activity_test_temperature_show);
        findViewById(R.id.activity_test_temperature_finish).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The command string is passed to the control as given; both buttons are disabled
                // until the "start" event enables the stop button.
                adjustControl.measure("53430EFFFF05FFFFF004FF");
                appendLog("…………开始温度测试…………");
                setButtonsEnabled(false);
            }
        });
        stopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stopping has no log line; the "stop" event enables the start button again.
                adjustControl.measure("53430EFFFF04FFFFF104");
                setButtonsEnabled(false);
            }
        });

        logView.setMovementMethod(ScrollingMovementMethod.getInstance());
        appendLog("…………温度测试…………");
        appendLog("…………开始连接设备…………");
        // Both buttons wait disabled until the "connect" event enables start.
        setButtonsEnabled(false);

        // 创建回调
        Callback callback = o -> {
            // String.valueOf turns a null event into "null", which matches no case, so such events
            // are ignored instead of throwing.
            switch (String.valueOf(o)) {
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

                case "value":
                    // The event carries no data; the reading is fetched from the control, and any
                    // message that is not a TemperatureMessage is skipped.
                    LinkMessage msg = adjustControl.getLinkMessage();

                    if (msg instanceof TemperatureMessage) {
                        Temperature temperature = new Temperature();
                        // The displayed temperature is the raw value divided by 10 and rounded,
                        // while the log divides by 100 to two places: a raw 3685 shows as 369 on
                        // screen and as 36.85 in the log.
                        temperature.setTemperature(Math.round(((TemperatureMessage) msg).temperature / 10f ));
                        temperature.setResistance(((TemperatureMessage) msg).resistance);
                        temperatureView.setText(temperature.formatTemperature());
                        resistanceView.setText(temperature.formatResistance());

                        appendLog("温度："+
                                MathUtil.round((((TemperatureMessage) msg).temperature/100.00),2)
                                +"电阻："+ ((TemperatureMessage) msg).resistance);
                    }
                    break;
            }
        };

        // Created last, after the callback exists; the click handlers and the "value" case read
        // this field, so they depend on it being set here.
        adjustControl = new AdjustControl(this, callback);
        adjustControl.start();
    }

    /**
     * Posts to the UI thread, so callers on any thread may log. Past 400 lines the first half of
     * the characters is dropped: a 1000-character log keeps indices 500 to 999, then the new line
     * is appended and the view scrolls to the bottom.
     */
    private void appendLog(final String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                int count = logView.getLineCount();
                if (count > 400) {
                    int len = logView.getText().length();
                    logView.setText(logView.getText().subSequence(len / 2, len));
                }
                logView.append(message + "\r\n");

                logScroll.fullScroll(ScrollView.FOCUS_DOWN);
            }
        });
    }

    private void setButtonsEnabled(boolean enable) {
        startButton.setEnabled(enable);
        stopButton.setEnabled(enable);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Hands the screen's destruction on to the control.
        adjustControl.onDestroy();
    }
}
