package com.dalsara.box.h3box.adjust;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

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
    private DeviceSimulator device;

    @Before
    public void pointAtDevice() {
        StandIns.pointAppAtThem();
        device = StandIns.device();
        device.setRate(10); device.setVerbose(true);
    }

    private static String log(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void waitForLog(Activity a, int id, String text) {
        StandIns.waitFor(() -> log(a, id).contains(text), 10000);
    }

    @Test
    public void bloodPressureStaticAndAgingTests() {
        ActivityController<BloodPressureAdjustActivity> c = Robolectric.buildActivity(BloodPressureAdjustActivity.class).setup();
        BloodPressureAdjustActivity a = c.get();
        int show = R.id.activity_adjust_bloodpressure_show;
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
        c.pause().stop().destroy();
    }

    @Test
    public void temperatureResistanceOffset() {
        device.setTemperature(3652, 500);
        ActivityController<TemperatureAdjustActivity> c = Robolectric.buildActivity(TemperatureAdjustActivity.class).setup();
        TemperatureAdjustActivity a = c.get();
        int show = R.id.activity_adjust_temperature_show;
        waitForLog(a, show, "温度：36.52电阻：500");
        ((EditText) a.findViewById(R.id.activity_adjust_temperature_aging_edit)).setText("-300");
        a.findViewById(R.id.activity_adjust_temperature_aging_start).performClick();
        waitForLog(a, show, "\n200\r\n");
        waitForLog(a, show, "温度：36.52电阻：200");
        c.pause().stop().destroy();
    }

    @Test
    public void glucoseMeterOffsetAndTemperature() {
        List<String> replies = new ArrayList<>();
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                TestMessage m = (TestMessage) intent.getSerializableExtra(LinkMessage.DATA);
                replies.add(Integer.toHexString(m.start) + ":" + m.other);
            }
        }, new IntentFilter(TestMessage.ACTION));
        ActivityController<BloodSugarAdjustActivity> c = Robolectric.buildActivity(BloodSugarAdjustActivity.class).setup();
        BloodSugarAdjustActivity a = c.get();
        int show = R.id.activity_adjust_bloodsugar_show;
        waitForLog(a, show, "设备连接成功");
        ViewGroup stepper = (ViewGroup) ((ViewGroup) a.findViewById(R.id.activity_adjust_bloodsugar_minus)).getChildAt(0);
        stepper.getChildAt(0).performClick();
        StandIns.waitFor(() -> replies.contains("db:ffff"), 5000);
        ((EditText) a.findViewById(R.id.activity_adjust_bloodsugar_temperature)).setText("25.5");
        a.findViewById(R.id.activity_adjust_bloodsugar_button).performClick();
        waitForLog(a, show, "温度：25.5");
        ((EditText) a.findViewById(R.id.activity_adjust_bloodsugar_temperature)).setText("-5.5");
        a.findViewById(R.id.activity_adjust_bloodsugar_button).performClick();
        waitForLog(a, show, "温度：-5.5");
        c.pause().stop().destroy();
    }
}
