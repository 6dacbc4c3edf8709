/*
 * Runs a blood-sugar test screen over the same adjust control. The start button sends a command
 * carrying the lot code as hex. Device events then drive the screen: "connect" enables start,
 * "start" prepares a five-second countdown, and "state" steps prompt for a strip or blood and, at
 * step 5, start the countdown. A "value" event with a blood-sugar message shows the formatted
 * reading. On exit, one more command is sent before the control is torn down.
 */
package com.dalsara.box.h3box.adjust;

import android.os.Bundle;
import android.os.Handler;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dalsara.box.core.callback.Callback;
import com.dalsara.box.core.entity.BloodSugar;
import com.dalsara.box.h3box.R;
import com.dalsara.box.h3box.activity.BaseActivity;
import com.dalsara.box.h3box.control.analysis.AdjustControl;
import com.dalsara.box.h3box.entity.PressActionModeCallback;
import com.dalsara.box.h3box.view.TimeCount;
import com.dalsara.datalink.message.LinkMessage;
import com.dalsara.datalink.protocol.BloodsugarMessage;
import com.dalsara.datalink.protocol.StateBloodSugarMessage;

import org.apache.commons.lang3.StringUtils;

public class BloodSugarTestActivity extends BaseActivity {

    TextView bloodSugarView;
    Button startButton;
    Button stopButton;
    ScrollView scrollView;
    TextView logView;

    private EditText codeEdit;

    private TimeCount timeCount;
    private AdjustControl adjustControl;
    private boolean measuring;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_bloodsugar);
        bloodSugarView = (TextView) findViewById(R.id.activity_test_bloodsugar_spo);
        codeEdit = (EditText) findViewById(R.id.activity_test_bloodsugar_code);
        codeEdit.setCustomSelectionActionModeCallback(new PressActionModeCallback());
        startButton = (Button) findViewById(R.id.activity_test_bloodsugar_start);
        stopButton = (Button) findViewById(R.id.activity_test_bloodsugar_stop);
        scrollView = (ScrollView) findViewById(R.id.activity_test_bloodsugar_scrollView);
        logView = (TextView) findViewById(R.id.activity_test_bloodsugar_show);

        // The default lot code shows as "16", the decimal form of 0x10. The start handler turns it
        // back into the hex "10".
        codeEdit.setText(String.valueOf(0x10));

        findViewById(R.id.activity_test_bloodsugar_finish).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isNumeric accepts only digits, so empty text, a sign or a decimal point sends
                // nothing.
                if(StringUtils.isNumeric(codeEdit.getText().toString())){
                    int lotCode = Integer.valueOf(codeEdit.getText().toString());
                    // leftPad only pads. For example, 5 gives "05", but a code above 255 gives
                    // three or more hex digits, such as 300 giving "12c".
                    adjustControl.measure("53430EFFFF05FFFFF006"+StringUtils.leftPad(Integer.toHexString(lotCode),2,"0"));
                    appendLog("…………开始血糖测试…………");
                }
            }
        });

        stopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        logView.setMovementMethod(ScrollingMovementMethod.getInstance());

        appendLog("…………血糖测试…………");
        appendLog("…………开始连接设备…………");
        // Both buttons start disabled. "connect" enables start, and "start" enables stop.
        setButtonsEnabled(false);

        Callback callback = (event) -> {
            switch (String.valueOf(event)) {
                case "connect":
                    appendLog("…………设备连接成功…………");
                    startButton.setEnabled(true);
                    break;
                case "start":
                    measuring = true;
                    stopButton.setEnabled(true);
                    // The timer ticks every second for five seconds and logs the whole seconds
                    // left. It is started only by state step 5.
                    timeCount = new TimeCount(5000, 1000, new TimeCount.TimeCallBack() {
                        @Override
                        public void onTick(long millisUntilFinished) {
                            appendLog(String.valueOf(millisUntilFinished/1000));
                        }

                        @Override
                        public void onFinish() {
                            appendLog("计时完成");
                        }
                    });
                    break;
                case "stop":
                    measuring = false;
                    startButton.setEnabled(true);
                    break;
                case "value":
                    LinkMessage linkMessage = adjustControl.getLinkMessage();
                    if (linkMessage instanceof BloodsugarMessage) {
                        BloodSugar bloodSugarModel = new BloodSugar();
                        // The raw value from the message is formatted by the BloodSugar model,
                        // both for the display and for the log.
                        bloodSugarModel.setBloodSugar(((BloodsugarMessage) linkMessage).value);
                        bloodSugarView.setText(bloodSugarModel.formatBloodSugar());
                        appendLog(bloodSugarModel.formatBloodSugar());
                        // The end marker is logged half a second after the reading.
                        new Handler().postDelayed(()-> {
                            appendLog("…………检测结束…………");
                        }, 500);
                    }
                    break;
                case "state":
                    LinkMessage stateMessage = adjustControl.getLinkMessage();
                    if(stateMessage instanceof StateBloodSugarMessage){
                        // Step 5 starts the countdown built in the "start" case.
                        if(5 == ((StateBloodSugarMessage) stateMessage).step){
                            appendLog("开始检测");
                            timeCount.start();
                        }
                        if(3 == ((StateBloodSugarMessage) stateMessage).step){
                            // At step 3, the strip prompt appears only when check is 0.
                            if(((StateBloodSugarMessage) stateMessage).check == 0){
                                appendLog("请插入试纸条！");
                            }
                        } else if(4 == ((StateBloodSugarMessage) stateMessage).step){
                            appendLog("请采血到试纸条！");
                        }
                    }
                    break;
            }
        };

        adjustControl = new AdjustControl(BloodSugarTestActivity.this, callback);
        adjustControl.start();
    }
    private void appendLog(String content){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // keep the log view from growing without bound
                if(logView.getLineCount() > 400){
                    // Above 400 lines, the first half of the characters is dropped. For example,
                    // 10,000 characters keeps 5,000..9,999, which can cut the first kept line.
                    int lenght = logView.getText().length();
                    logView.setText(logView.getText().subSequence(lenght/2,lenght));
                }
                logView.append(content+"\r\n");
                scrollView.fullScroll(ScrollView.FOCUS_DOWN);
            }
        });
    }

    private void setButtonsEnabled(boolean enabled){
        startButton.setEnabled(enabled);
        stopButton.setEnabled(enabled);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // This command is sent before adjustControl.onDestroy, while the control is still running.
        adjustControl.measure("53430EFFFF04FFFFF106");
        adjustControl.onDestroy();
    }
}
