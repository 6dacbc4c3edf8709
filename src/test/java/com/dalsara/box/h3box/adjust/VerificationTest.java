/*
 * Runs each device-type verification activity in turn against one simulated device, whose readings
 * are preset before each screen opens. A shared helper builds an activity, waits for its start
 * button to become enabled, clicks it, and polls until a chosen view shows the expected reading.
 * Each controller is torn down before the next screen is built over the same simulator. The ECG
 * part also reads private fields by reflection to check its live-wave callback and paging
 * position, so renaming those fields breaks this test.
 */
package com.dalsara.box.h3box.adjust;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalsara.box.h3box.R;
import com.dalsara.box.h3box.StandIns;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import stub.device.DeviceSimulator;

/**
 * One verification per device type against the device stand-in: start, the reading shown, stop;
 * the ECG recording is then paged by swipes.
 */
@RunWith(RobolectricTestRunner.class)
public class VerificationTest {
    private DeviceSimulator device;

    @Before
    public void pointAtDevice() {
        StandIns.pointAppAtThem();
        device = StandIns.device();
        device.setRate(10);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Opens the screen, waits for the link, clicks start and waits until the view shows the text. */
    private <T extends Activity> ActivityController<T> run(Class<T> type, int start, int view, String shown) {
        ActivityController<T> c = Robolectric.buildActivity(type).setup();
        T a = c.get();
        // An enabled start button is taken as the sign that the screen is ready to measure.
        StandIns.waitFor(() -> a.findViewById(start).isEnabled(), 5000);
        a.findViewById(start).performClick();
        // The long 15 s limit covers the whole measurement, not just the link.
        StandIns.waitFor(() -> shown.equals(text(a, view)), 15000);
        return c;
    }

    private static void swipe(View view, float from, float to) {
        // A two-event gesture: down at x=from and up at x=to, 100 ms later at the same height;
        // from < to is a rightward swipe.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, from, 50, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 100, MotionEvent.ACTION_UP, to, 50, 0));
    }

    @Test
    public void eachTypeMeasuresAgainstTheDevice() {
        device.setBloodPressure(121, 79, 66);
        // The screen shows the pair as diastolic/systolic: with 121 over 79 set, it reads 79/121.
        ActivityController<BloodPressureTestActivity> bp = run(BloodPressureTestActivity.class,
                R.id.activity_test_bloodpressure_start, R.id.activity_test_bloodpressure_spo, "79/121");
        assertEquals("66", text(bp.get(), R.id.activity_test_bloodpressure_mbp));
        StandIns.waitFor(() -> text(bp.get(), R.id.activity_test_bloodpressure_show).contains("检测结束"), 3000);
        assertTrue(text(bp.get(), R.id.activity_test_bloodpressure_show).contains("压力："));
        bp.pause().stop().destroy();

        device.setOxygen(97, 70);
        ActivityController<OxygenAdjustActivity> spo2 = run(OxygenAdjustActivity.class,
                R.id.activity_adjust_oxygen_start, R.id.activity_adjust_oxygen_spo, "97");
        assertEquals("70", text(spo2.get(), R.id.activity_adjust_oxygen_mbp));
        spo2.pause().stop().destroy();

        // 3652 is shown as 36.5, that is 36.52 cut to one decimal place.
        device.setTemperature(3652, 500);
        ActivityController<TemperatureTestActivity> temp = run(TemperatureTestActivity.class,
                R.id.activity_test_temperature_start, R.id.activity_test_temperature_spo, "36.5");
        temp.pause().stop().destroy();

        // 63 is shown as 6.3, one decimal place.
        device.setBloodSugar(63);
        ActivityController<BloodSugarTestActivity> sugar = run(BloodSugarTestActivity.class,
                R.id.activity_test_bloodsugar_start, R.id.activity_test_bloodsugar_spo, "6.3");
        String log = text(sugar.get(), R.id.activity_test_bloodsugar_show);
        assertTrue(log, log.contains("请采血到试纸条！") && log.contains("开始检测"));
        sugar.pause().stop().destroy();

        // The ECG button is both the start control and the view being watched, because its own
        // label switches to the stop text once measuring begins.
        ActivityController<ElectrocardioAdjustActivity> ecg = run(ElectrocardioAdjustActivity.class,
                R.id.activity_adjust_electrocardio_onkeytest, R.id.activity_adjust_electrocardio_onkeytest, "停止测试");
        // the live wave runs a while before the stop
        long until = System.currentTimeMillis() + 1500;
        // This polls wall-clock time only to let the wave run about 1.5 s; the 3 s cap is above
        // that.
        StandIns.waitFor(() -> System.currentTimeMillis() > until, 3000);
        ecg.get().findViewById(R.id.activity_adjust_electrocardio_onkeytest).performClick();
        StandIns.waitFor(() -> "一键测试".equals(text(ecg.get(), R.id.activity_adjust_electrocardio_onkeytest)), 5000);
        Handler handler = ReflectionHelpers.getField(ecg.get(), "handler");
        assertFalse("the live wave ends with the measurement", handler.hasCallbacks(ReflectionHelpers.getField(ecg.get(), "tickRunnable")));
        // after the stop, swipes page through the recording 26 samples a step, up to its end
        ViewGroup chartLayout = ecg.get().findViewById(R.id.activity_adjust_electrocardio_chartlayout);
        // The chart is taken as the layout's last child, which is where the swipes must land.
        View chart = chartLayout.getChildAt(chartLayout.getChildCount() - 1);
        int end = ReflectionHelpers.getField(ecg.get(), "alignedPosition");
        assertTrue(String.valueOf(end), end >= 26 && end % 26 == 0);
        // A rightward swipe steps back one page, from end to end-26.
        swipe(chart, 100, 300);
        assertEquals(end - 26, (int) ReflectionHelpers.getField(ecg.get(), "alignedPosition"));
        // Two leftward swipes from end-26 come back to end, not end+26, which shows that paging
        // stops at the recording's end.
        swipe(chart, 300, 100);
        swipe(chart, 300, 100);
        assertEquals(end, (int) ReflectionHelpers.getField(ecg.get(), "alignedPosition"));
        // a second measurement draws from its own first sample; leaving during it ends its wave
        ecg.get().findViewById(R.id.activity_adjust_electrocardio_onkeytest).performClick();
        StandIns.waitFor(() -> "停止测试".equals(text(ecg.get(), R.id.activity_adjust_electrocardio_onkeytest))
                && (int) ReflectionHelpers.getField(ecg.get(), "sampleCount") > 0, 5000);
        // nextIndex may lead sampleCount by at most 25, less than one 26-sample step, which shows
        // drawing restarted at the new run's first sample instead of the old end.
        int drawn = ReflectionHelpers.getField(ecg.get(), "nextIndex");
        assertTrue(String.valueOf(drawn), drawn <= (int) ReflectionHelpers.getField(ecg.get(), "sampleCount") + 25);
        ecg.pause().stop().destroy();
        // The handler object read earlier is checked again after destroy.
        assertFalse(handler.hasCallbacks(ReflectionHelpers.getField(ecg.get(), "tickRunnable")));
    }
}
