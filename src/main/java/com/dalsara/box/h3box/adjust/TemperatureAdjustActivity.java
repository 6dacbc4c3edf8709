/*
 * Calibrates body temperature: on connect it enables the write button and asks for a temperature
 * test, and the get button asks again. Value events log either the temperature with its resistance
 * or, for a test message whose start is 0x01, a hex field shown as decimal. The write button turns
 * the entered resistance offset into four hex digits and sends it with a write command.
 */
package com.dalsara.box.h3box.adjust;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dalsara.box.core.callback.Callback;
import com.dalsara.box.core.util.MathUtil;
import com.dalsara.box.h3box.R;
import com.dalsara.box.h3box.activity.BaseActivity;
import com.dalsara.box.h3box.control.analysis.AdjustControl;
import com.dalsara.box.h3box.entity.PressActionModeCallback;
import com.dalsara.datalink.message.LinkMessage;
import com.dalsara.datalink.protocol.TemperatureMessage;
import com.dalsara.datalink.protocol.TestMessage;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;

/***
 * 体温校准
 ***/
public class TemperatureAdjustActivity extends BaseActivity {
    private ScrollView scrollView;
    private TextView logView;
    private Button writeButton;
    private EditText offsetEdit;
    private AdjustControl adjustControl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_adjust_temperature);
        offsetEdit = findViewById(R.id.activity_adjust_temperature_aging_edit);
        offsetEdit.setCustomSelectionActionModeCallback(new PressActionModeCallback());
        writeButton = findViewById(R.id.activity_adjust_temperature_aging_start);
        writeButton.setOnClickListener(v -> onStartClick(v));
        logView = findViewById(R.id.activity_adjust_temperature_show);
        scrollView = findViewById(R.id.activity_adjust_temperature_scrollView);
        findViewById(R.id.activity_adjust_temperature_back).setOnClickListener(v -> finish());
        findViewById(R.id.activity_adjust_temperature_get).setOnClickListener(v -> {
            adjustControl.measure("53430EFFFF05FFFFF004FF");
            appendLog("\u2026\u2026\u2026\u2026开始温度测试\u2026\u2026\u2026\u2026");
        });
        Callback callback = s -> {
            switch (String.valueOf(s)) {
                case "connect":
                    appendLog("\u2026\u2026\u2026\u2026设备连接成功\u2026\u2026\u2026\u2026");
                    setStartEnabled(true);
                    adjustControl.measure("53430EFFFF05FFFFF004FF");
                    appendLog("\u2026\u2026\u2026\u2026开始温度测试\u2026\u2026\u2026\u2026");
                    break;
                case "value":
                    LinkMessage message = adjustControl.getLinkMessage();
                    if (message instanceof TemperatureMessage) {
                        // Temperature arrives in hundredths, e.g. 3652 is logged as 36.52.
                        appendLog("温度：" + MathUtil.round(((TemperatureMessage) message).temperature / 100.0, 2)
                                + "电阻：" + String.valueOf(((TemperatureMessage) message).resistance));
                    } else if (message instanceof TestMessage) {
                        if (((TestMessage) message).start == 0x01) {
                            // The other field is hex text, e.g. "01F4" is logged as 500.
                            int resistance = Integer.parseInt(((TestMessage) message).other, 16);
                            appendLog(String.valueOf(resistance));
                        }
                    }
                    break;
            }
        };
        adjustControl = new AdjustControl(this, callback);
        adjustControl.start();
        appendLog("\u2026\u2026\u2026\u2026体温校准\u2026\u2026\u2026\u2026");
        appendLog("\u2026\u2026\u2026\u2026开始连接设备\u2026\u2026\u2026\u2026");
    }

    private void setStartEnabled(boolean enabled) {
        writeButton.setEnabled(enabled);
    }

    /**
     * Runs on the UI thread, so callers on any thread can use it.
     */
    private void appendLog(String s) {
        runOnUiThread(() -> {
            logView.append(s + "\r\n");
            scrollView.fullScroll(View.FOCUS_DOWN);
        });
    }

    private void onStartClick(View view) {
        String input = offsetEdit.getText().toString();
        // Empty input sends nothing.
        if (!StringUtils.isEmpty(input)) {
            // Input that is no whole number, such as a lone "-", is refused like one out of range.
            int value = NumberUtils.toInt(input, Integer.MAX_VALUE);
            String hex = Integer.toHexString(value);
            String hexResult;
            // The accepted range is -4000 to 4000 inclusive; anything else only logs a prompt.
            if (value > 4000 || value < -4000) {
                appendLog("请核查电阻值");
                return;
            } else if (value >= 0) {
                // Non-negative values are padded to 4 hex digits, e.g. 1000 gives "3e8", then
                // "03e8".
                hexResult = StringUtils.leftPad(Integer.toHexString(value), 4, "0");
            } else {
                // Negative values keep the low 4 hex digits of the two's complement, e.g. -1000
                // gives "fffffc18", then "fc18".
                hexResult = hex.substring(hex.length() - 4);
            }
            adjustControl.measure("53430eFFFF07FFFF010401" + hexResult);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        adjustControl.onDestroy();
    }
}
