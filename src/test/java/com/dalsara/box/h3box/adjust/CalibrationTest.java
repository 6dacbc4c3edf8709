/*
 * Runs the calibration screens against the DeviceSimulator from StandIns. Each test sets the
 * device up before any screen is built and checks progress through the text each screen appends to
 * its log view. Each screen is torn down before the next one connects. Glucose replies are also
 * captured from the local broadcasts of TestMessage, so the offsets the meter was sent can be
 * checked as values as well as log text.
 */
package com.dalsara.box.h3box.adjust;


import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.dalsara.box.h3box.R;
import com.dalsara.box.h3box.StandIns;
import com.dalsara.datalink.message.LinkMessage;
import com.dalsara.datalink.protocol.TestMessage;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stub.device.DeviceSimulator;

/**
 * Both calibrations against the device stand-in: the blood pressure static and aging tests, the
 * temperature resistance offset, and the glucose meter's AD offset and ambient temperature.
 */
@RunWith(RobolectricTestRunner.class)
public class CalibrationTest {
    /**
     * Set up again before each test.
     */
    private DeviceSimulator device;

    @Before
    public void pointAtDevice() {
        StandIns.pointAppAtThem();
        device = StandIns.device();
        // Set before any screen connects, so every screen in the test uses the same rate.
        device.setRate(10);
    }

    private static String log(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * A substring check on the growing log, so text from an earlier step also satisfies it. Later
     * waits need text that only the new step produces.
     */
    private static void waitForLog(Activity a, int id, String text) {
        StandIns.waitFor(() -> log(a, id).contains(text), 10000);
    }

    /**
     * The value is sent exactly as typed, whether or not it is a number, so refusals can be
     * tested.
     */
    private static void enter(Activity a, int edit, String value, int button) {
        ((EditText) a.findViewById(edit)).setText(value);
        a.findViewById(button).performClick();
    }

    /** The glucose meter screen, with the device's test replies collected as "start:other". */
    private static ActivityController<BloodSugarAdjustActivity> glucoseMeter(List<String> replies) {
        // Registered before the screen is built, so no reply can arrive before the list is
        // collecting. The start field is written in hex and the other field as it is.
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                TestMessage m = (TestMessage) intent.getSerializableExtra(LinkMessage.DATA);
                replies.add(Integer.toHexString(m.start) + ":" + m.other);
            }
        }, new IntentFilter(TestMessage.ACTION));
        ActivityController<BloodSugarAdjustActivity> c = Robolectric.buildActivity(BloodSugarAdjustActivity.class).setup();
        // Returns only once the meter is connected, so the steps that follow reach it.
        waitForLog(c.get(), R.id.activity_adjust_bloodsugar_show, "设备连接成功");
        return c;
    }

    /** Taps the AD-offset stepper's minus (0) or plus (2). */
    private static void step(Activity a, int button) {
        ((ViewGroup) ((ViewGroup) a.findViewById(R.id.activity_adjust_bloodsugar_minus)).getChildAt(0)).getChildAt(button).performClick();
    }

    /** Static and aging tests, a resistance offset, an AD offset, and the meter's temperature set and read (100). */
    @Test
    public void calibratesPressureTemperatureAndGlucoseMeter() {
        ActivityController<BloodPressureAdjustActivity> bp = Robolectric.buildActivity(BloodPressureAdjustActivity.class).setup();
        BloodPressureAdjustActivity a = bp.get();
        int show = R.id.activity_adjust_bloodpressure_show;
        // Start stays disabled until the screen is ready for the device.
        StandIns.waitFor(() -> a.findViewById(R.id.activity_adjust_bloodpressure_static_start).isEnabled(), 5000);
        a.findViewById(R.id.activity_adjust_bloodpressure_static_start).performClick();
        waitForLog(a, show, "静态压力测试:气压 300");
        a.findViewById(R.id.activity_adjust_bloodpressure_static_stop).performClick();
        waitForLog(a, show, "静态压力测试:退出");
        StandIns.waitFor(() -> a.findViewById(R.id.activity_adjust_bloodpressure_aging_start).isEnabled(), 5000);
        a.findViewById(R.id.activity_adjust_bloodpressure_aging_start).performClick();
        waitForLog(a, show, "老化次数 1");
        a.findViewById(R.id.activity_adjust_bloodpressure_aging_stop).performClick();
        waitForLog(a, show, "老化测试:退出");
        // The pressure screen is torn down before the temperature screen is built.
        bp.pause().stop().destroy();

        // The log then reads the first value as hundredths: 3652 shows as 36.52.
        device.setTemperature(3652, 500);
        ActivityController<TemperatureAdjustActivity> temp = Robolectric.buildActivity(TemperatureAdjustActivity.class).setup();
        int tshow = R.id.activity_adjust_temperature_show;
        waitForLog(temp.get(), tshow, "温度：36.52电阻：");
        enter(temp.get(), R.id.activity_adjust_temperature_aging_edit, "300", R.id.activity_adjust_temperature_aging_start);
        // 300 was entered and 800 is expected: 500, the second value passed to setTemperature,
        // plus 300.
        waitForLog(temp.get(), tshow, "\n800\r\n");
        // The next reading carries the new resistance.
        waitForLog(temp.get(), tshow, "温度：36.52电阻：800");
        temp.pause().stop().destroy();

        List<String> replies = new ArrayList<>();
        ActivityController<BloodSugarAdjustActivity> sugar = glucoseMeter(replies);
        step(sugar.get(), 2);
        // One plus step from a fresh screen sends an AD offset of 1, which appears as 0001.
        StandIns.waitFor(() -> replies.contains("db:0001"), 5000);
        enter(sugar.get(), R.id.activity_adjust_bloodsugar_temperature, "25.5", R.id.activity_adjust_bloodsugar_button);
        waitForLog(sugar.get(), R.id.activity_adjust_bloodsugar_show, "温度：25.5");
        enter(sugar.get(), R.id.activity_adjust_bloodsugar_temperature, "100", R.id.activity_adjust_bloodsugar_button);
        // split drops trailing empty strings, so more than two pieces means 25.5 appears at least
        // twice with text after it. The value entered last reads the temperature back instead of
        // setting it.
        StandIns.waitFor(() -> log(sugar.get(), R.id.activity_adjust_bloodsugar_show).split("温度：25.5").length > 2, 5000);
        // 10 degrees is set like any other, not taken for the read flag
        enter(sugar.get(), R.id.activity_adjust_bloodsugar_temperature, "10", R.id.activity_adjust_bloodsugar_button);
        waitForLog(sugar.get(), R.id.activity_adjust_bloodsugar_show, "温度：10.0");
        sugar.pause().stop().destroy();
    }

    /** Negative values go out as two's complement of the frame's width; values out of range or no number are refused. */
    @Test
    public void negativeValuesFitTheirFrameAndOutOfRangeOnesAreRefused() {
        device.setTemperature(3652, 500);
        ActivityController<TemperatureAdjustActivity> temp = Robolectric.buildActivity(TemperatureAdjustActivity.class).setup();
        int tshow = R.id.activity_adjust_temperature_show;
        waitForLog(temp.get(), tshow, "设备连接成功");
        enter(temp.get(), R.id.activity_adjust_temperature_aging_edit, "4001", R.id.activity_adjust_temperature_aging_start);
        // 4001 is refused with a prompt to check the resistance.
        waitForLog(temp.get(), tshow, "请核查电阻值");
        enter(temp.get(), R.id.activity_adjust_temperature_aging_edit, "-", R.id.activity_adjust_temperature_aging_start);
        // The same prompt must appear twice, so a lone "-" is refused as well.
        StandIns.waitFor(() -> log(temp.get(), tshow).split("请核查电阻值").length > 2, 5000);
        enter(temp.get(), R.id.activity_adjust_temperature_aging_edit, "-300", R.id.activity_adjust_temperature_aging_start);
        // -300 lowers the same 500 to 200.
        waitForLog(temp.get(), tshow, "\n200\r\n");
        temp.pause().stop().destroy();

        List<String> replies = new ArrayList<>();
        ActivityController<BloodSugarAdjustActivity> sugar = glucoseMeter(replies);
        int show = R.id.activity_adjust_bloodsugar_show;
        step(sugar.get(), 0);
        // One minus step sends -1, which in a 16-bit frame is 0xffff.
        StandIns.waitFor(() -> replies.contains("db:ffff"), 5000);
        enter(sugar.get(), R.id.activity_adjust_bloodsugar_temperature, "50.5", R.id.activity_adjust_bloodsugar_button);
        // 50.5 is refused with a warning about harsh conditions.
        waitForLog(sugar.get(), show, "请不要在恶劣环境下使用该设备");
        // a lone sign is no number and is left like an empty field
        enter(sugar.get(), R.id.activity_adjust_bloodsugar_temperature, "-", R.id.activity_adjust_bloodsugar_button);
        enter(sugar.get(), R.id.activity_adjust_bloodsugar_temperature, "-5.5", R.id.activity_adjust_bloodsugar_button);
        // A negative temperature is accepted and logged with its sign.
        waitForLog(sugar.get(), show, "温度：-5.5");
        sugar.pause().stop().destroy();
    }
}
