/*
 * Runs one full inspection for user 71 on the main portal, with the simulated device's readings
 * set first and a shadow camera for the tongue photo. next triggers the following item through a
 * bridge call, waits for the AnalysisFragment to get a view and checks that it is in inspection
 * mode. measure also sets the simulator's rate and waits with the looper at that speed. Each item
 * waits for its result page before the next starts, and the test ends by reading the report and
 * the record kept in SPUtils.
 */
package com.dalsara.box.h3box.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;

import com.dalsara.box.core.entity.AnalysisType;
import com.dalsara.box.core.entity.BaseData;
import com.dalsara.box.core.entity.CompleteInspection;
import com.dalsara.box.core.util.SPUtils;
import com.dalsara.box.h3box.R;
import com.dalsara.box.h3box.Screens;
import com.dalsara.box.h3box.StandIns;
import com.dalsara.box.h3box.camera.PhotoCamera;
import com.dalsara.box.h3box.fragment.AnalysisFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import stub.device.DeviceSimulator;

/**
 * A whole inspection on the portal: each result page's script calls apppage.show(4) (started()
 * after the tongue) for the next item, until apppage.complete() and the report.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = PhotoCamera.class)
public class MainActivityInspectionTest {

    private static final long USER = 71;
    private MainActivity portal;
    private DeviceSimulator device;

    @After
    public void close() {
        Screens.close();
    }

    /**
     * Settling before the bridge call lets the previous page finish; settling after it lets the
     * new fragment's posted setup run before the caller uses it.
     */
    private AnalysisFragment next(AnalysisType expected, Runnable bridge) {
        Screens.settle();
        bridge.run();
        // The fragment is looked up again on each check, since each item brings a new one.
        StandIns.waitFor(() -> Screens.fragment(portal) != null && Screens.fragment(portal).getView() != null, 5000);
        Screens.settle();
        AnalysisFragment screen = Screens.fragment(portal);
        assertEquals(expected.value(), screen.getArguments().getInt("AnalysisType"));
        assertTrue(screen.getArguments().getBoolean("InspectionType"));
        return screen;
    }

    private void measure(AnalysisType type, int speed, String result) {
        device.setRate(speed);
        Screens.start(next(type, () -> portal.pageInterface.show(4)));
        // The looper speed matches the device rate, so the app's clock keeps pace with the
        // simulator's frames.
        StandIns.waitFor(() -> Screens.page(portal).contains(result), 20000, speed);
    }

    @Test
    public void wholeInspectionEndsInItsReport() {
        StandIns.pointAppAtThem();
        PhotoCamera.install();
        device = StandIns.device();
        device.setBloodPressure(120, 80, 72);
        device.setHeartRate(75);
        device.setTemperature(3652, 500);
        device.setOxygen(98, 72);
        device.setBloodSugar(56);
        portal = Screens.portal(MainActivity.class, USER);

        Screens.start(next(AnalysisType.Tongue, () -> portal.pageInterface.show(4)));
        PhotoCamera.shoot(portal);
        StandIns.waitFor(() -> Screens.page(portal).contains("舌象结果"), 10000);
        // Read after the first item, once the current inspection exists; the report link must
        // carry this id.
        long checkId = CompleteInspection.getCurrent(USER).getId();

        device.setRate(4);
        // Blood pressure is started with started() rather than show(4), and its wait runs the
        // looper at normal speed.
        Screens.start(next(AnalysisType.BloodPressure, () -> portal.pageInterface.started()));
        StandIns.waitFor(() -> Screens.page(portal).contains("血压结果"), 15000);
        measure(AnalysisType.Electrocardio, 10, "心电结果");

        // six times as fast at most, so a loaded machine's late frames don't fire the 3 s link watchdog
        device.setRate(6);
        AnalysisFragment temperature = next(AnalysisType.Temperature, () -> portal.pageInterface.show(4));
        Screens.start(temperature);
        // The wait below allows 60 s of real time, about six minutes of looper time at speed 6.
        View stop = temperature.getView().findViewById(R.id.preinstall_base_control_temp_stop);
        StandIns.waitFor(() -> stop.getVisibility() == View.VISIBLE, 60000, 6);
        stop.performClick();
        Screens.settle();
        Screens.clickDialog("确  定");
        StandIns.waitFor(() -> Screens.page(portal).contains("体温结果"), 5000);

        measure(AnalysisType.Oxygen, 10, "血氧结果");

        // Body fat is skipped and the skip confirmed; blood sugar then needs no bridge call, since
        // the confirmation brings it up itself.
        AnalysisFragment bodyFat = next(AnalysisType.BodyFat, () -> portal.pageInterface.show(4));
        Screens.click(bodyFat.getView(), "跳过");
        Screens.settle();
        Screens.clickDialog("确  定");
        AnalysisFragment sugar = next(AnalysisType.BloodSugar, () -> { });
        // The timing button and the typed code must both be set before the next button is pressed.
        Screens.click(sugar.getView(), "晚餐后");
        ((EditText) sugar.getView().findViewById(R.id.control_bloodsugar_info_code)).setText("12");
        Screens.click(sugar.getView(), "下一步");
        StandIns.waitFor(() -> Screens.page(portal).contains("血糖结果"), 20000);

        Screens.settle();
        // After complete(), the same show(4) call opens the report instead of another item.
        portal.pageInterface.complete();
        portal.pageInterface.show(4);
        StandIns.waitFor(() -> Screens.page(portal).contains("全套检测报告"), 5000);
        String report = Screens.page(portal);
        assertTrue(report, report.contains("utReport.html?cId=" + checkId + "&check=03"));
        for (String item : new String[]{"舌象", "血压", "心电", "体温", "血氧", "血糖"}) {
            assertTrue(item, report.contains(">" + item + "</a>"));
        }
        // the day's record, kept for the user, holds every item: body fat skipped as -1
        CompleteInspection kept = (CompleteInspection) SPUtils.getValue(USER + "completeInspection");
        // The record was read under the user id joined to the name, here "71completeInspection".
        assertEquals(checkId, kept.getId());
        assertTrue(kept.isComplete());
        assertEquals(-1, kept.getProcessId(AnalysisType.BodyFat));
        for (AnalysisType type : new AnalysisType[]{AnalysisType.BloodPressure, AnalysisType.Electrocardio,
                AnalysisType.Temperature, AnalysisType.Oxygen, AnalysisType.BloodSugar}) {
            assertTrue(type.name(), ((BaseData) kept.getProcessId(type)).getAnalysisId() != null);
        }
        assertTrue(kept.getProcessId(AnalysisType.Tongue) instanceof String);
    }
}
