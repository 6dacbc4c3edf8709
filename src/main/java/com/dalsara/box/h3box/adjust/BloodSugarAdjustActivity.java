/*
 * Runs a calibration screen for a blood-sugar device. One path sets a signed ADC offset with a
 * stepper, and the other sets a temperature entered as text. Each change stores its value and an
 * action name in fields, then sends an opening command. When the device answers with a blood-sugar
 * state message, the callback reads those fields and sends the value-carrying command. Temperature
 * readings that come back as test messages are logged and followed by another command. Input stays
 * disabled until the control reports "connect".
 */
package com.dalsara.box.h3box.adjust;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dalsara.box.core.callback.Callback;
import com.dalsara.box.core.entity.AnalysisType;
import com.dalsara.box.core.util.MathUtil;
import com.dalsara.box.h3box.R;
import com.dalsara.box.h3box.activity.BaseActivity;
import com.dalsara.box.h3box.control.analysis.AdjustControl;
import com.dalsara.box.h3box.entity.PressActionModeCallback;
import com.dalsara.box.h3box.view.AddAndSubView;
import com.dalsara.datalink.message.LinkMessage;
import com.dalsara.datalink.protocol.StateBloodSugarMessage;
import com.dalsara.datalink.protocol.TestMessage;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;

public class BloodSugarAdjustActivity extends BaseActivity {

    private LinearLayout minusLayout;
    private LinearLayout temperatureLayout;
    private TextView showView;
    private EditText temperatureEdit;
    private Button temperatureButton;
    private Button backButton;
    private ScrollView scrollView;

    private AddAndSubView addSubView;
    /**
     * Holds the temperature in tenths of a degree, or the flag 1000. The state handler reads it
     * when the action is "TempAdjust".
     */
    private int temperatureValue;
    /**
     * Two hex digits appended to the ADAdjust value command. Set only by the stepper listener.
     */
    private String adjustHexValue;
    /**
     * Chooses which follow-up the state handler sends. Nothing in this class clears it, so each
     * later blood-sugar state message repeats the last action.
     */
    private String pendingAction;
    private AdjustControl adjustControl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_adjust_bloodsugar);
        minusLayout = (LinearLayout) findViewById(R.id.activity_adjust_bloodsugar_minus);
        temperatureLayout = (LinearLayout) findViewById(R.id.activity_adjust_bloodsugar_temperature_l);
        showView = (TextView) findViewById(R.id.activity_adjust_bloodsugar_show);
        temperatureEdit = (EditText) findViewById(R.id.activity_adjust_bloodsugar_temperature);
        temperatureEdit.setCustomSelectionActionModeCallback(new PressActionModeCallback());
        temperatureButton = (Button) findViewById(R.id.activity_adjust_bloodsugar_button);
        temperatureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onTemperatureSubmit(v);
            }
        });
        backButton = (Button) findViewById(R.id.activity_adjust_bloodsugar_back);
        scrollView = (ScrollView) findViewById(R.id.activity_adjust_bloodsugar_scrollView);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        addSubView = new AddAndSubView(this, 5);
        minusLayout.addView(addSubView);
        // The stepper range -128..127 is the range of one signed byte, which the two-hex-digit
        // encoding below relies on.
        addSubView.setMinValue(-128);
        addSubView.setMaxValue(127);
        addSubView.setNum(0);
        addSubView.setOnNumChangeListener(new AddAndSubView.OnNumChangeListener() {
            @Override
            public void onNumChange(View view, int num) {
                // Both limits are excluded, so stepping to -128 or 127 sends nothing. A positive
                // value such as 5 gives "5", which is padded to "05".
                if (num > -128 && num < 127) {
                    // negative values are sent as the low byte of their two's-complement hex form
                    adjustHexValue = num < 0 ? Integer.toHexString(num).substring(Integer.toHexString(num).length() - 2) :
                            StringUtils.leftPad(Integer.toHexString(num), 2, "0");
                    pendingAction = "ADAdjust";
                    // Only the opening command goes out here. The offset itself is sent from the
                    // "state" case once the device answers.
                    adjustControl.measure("53430eFFFF05FFFFF006DB");
                }
            }
        });

        // This must come after addSubView is created, because setControlsEnabled touches it. The
        // "connect" event turns the controls back on.
        setControlsEnabled(false);

        Callback callback = new Callback() {
            @Override
            public void run(Object event) {
                // String.valueOf turns a null event into "null", which matches no case and is
                // ignored.
                switch (String.valueOf(event)) {
                    case "connect":
                        appendLog("…………设备连接成功…………");
                        setControlsEnabled(true);
                        break;
                    case "state":
                        // The callback gets only an event name, so the message itself is read from
                        // the control.
                        LinkMessage stateMessage = adjustControl.getLinkMessage();
                        if(stateMessage instanceof StateBloodSugarMessage){
                            if("ADAdjust".equals(pendingAction)){
                                // The command posted here runs one second later, after the value
                                // command sent on the next line.
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        adjustControl.measure("53430EFFFF04FFFFF106");
                                    }
                                }, 1000);
                                adjustControl.measure("53430eFFFF06FFFF0106DB"+adjustHexValue);
                            } else if("TempAdjust".equals(pendingAction)){
                                // 1000 is a flag set by onTemperatureSubmit and is sent without a
                                // value payload.
                                if(temperatureValue == 1000){
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            adjustControl.measure("53430eFFFF05FFFF0106DD");
                                        }
                                    }, 1000);
                                } else {
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            // The value is in tenths of a degree, padded to four
                                            // hex digits. For example, 25.5 becomes 255, which is
                                            // sent as "00ff"; -5.5 keeps the low digits, "ffc9".
                                            adjustControl.measure("53430eFFFF07FFFF0106DD"+StringUtils.right(StringUtils.leftPad(Integer.toHexString(temperatureValue),4,"0"),4));
                                        }
                                    }, 1000);
                                }
                            }
                        }
                        break;
                    case "start":
                        break;
                    case "value":
                        LinkMessage linkMessage = adjustControl.getLinkMessage();
                        if(linkMessage instanceof TestMessage){
                            if(((TestMessage) linkMessage).analysisType == AnalysisType.BloodSugar.value()){
                                String other = ((TestMessage) linkMessage).other;
                                if(!StringUtils.isEmpty(other)){
                                    // A four-digit reply with start 0xdd is a signed temperature
                                    // in tenths. For example, "00ff" is 255, shown as 25.5.
                                    if(other.length() == 4 && ((TestMessage) linkMessage).start == 0xdd){
                                        // The short cast restores the sign. For example, "ffc9"
                                        // parses to 65481, becomes -55 as a short, and is shown as
                                        // -5.5.
                                        appendLog("温度："+ MathUtil.round((short) Integer.parseInt(other,16)/10.0,1));
                                        // After a temperature reading is logged, the same command
                                        // that follows an ADAdjust is sent.
                                        adjustControl.measure("53430EFFFF04FFFFF106");
                                    } else if(other.length() == 4 && ((TestMessage) linkMessage).start == 0xdb){
                                    }
                                }
                            }
                        }
                        break;
                    case "stop":
                        break;
                }
            }
        };

        // The listeners above read adjustControl only when they run, so creating it after them
        // works.
        adjustControl = new AdjustControl(BloodSugarAdjustActivity.this, callback);
        adjustControl.start();

        appendLog("…………血糖校准…………");
        appendLog("…………开始连接设备…………");
    }

    private void setControlsEnabled(boolean enabled){
        temperatureButton.setEnabled(enabled);
        addSubView.setEnabled(enabled);
    }

    private void appendLog(String content){
        // runOnUiThread lets callbacks on any thread log. Each entry ends in CRLF and scrolls the
        // view to the bottom.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showView.append(content+"\r\n");
                scrollView.fullScroll(ScrollView.FOCUS_DOWN);
            }
        });
    }

    /**
     * Empty input, or input that is no number, is ignored. Exactly 100 skips the range check and is
     * stored as the flag 1000, which no temperature in range gives. Other values must lie within
     * -10..50 inclusive and are truncated to tenths, so 25.57 becomes 255. Out-of-range input only
     * logs a warning.
     */
    private void onTemperatureSubmit(View view){
        String temperatureStr = temperatureEdit.getText().toString();
        if(NumberUtils.isCreatable(temperatureStr)){
            float temperature = Float.parseFloat(temperatureStr);
            if(temperature == 100){
                temperatureValue = 1000;
                pendingAction = "TempAdjust";
                adjustControl.measure("53430eFFFF05FFFFF006DD");
            } else if(temperature > 50 || temperature < -10){
                appendLog("请不要在恶劣环境下使用该设备");
            } else {
                // The cast truncates toward zero, so -5.55 gives -55. The state handler later
                // sends that as "ffc9".
                temperatureValue = (int)(temperature*10);
                pendingAction = "TempAdjust";
                adjustControl.measure("53430eFFFF05FFFFF006DD");
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the control that was started in onCreate.
        adjustControl.onDestroy();
    }
}
