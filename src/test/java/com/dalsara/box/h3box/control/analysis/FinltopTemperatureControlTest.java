/*
 * Runs a temperature measurement, which unlike the others ends when the user taps stop. The
 * @Before sets the device rate and clears the type 4 error, each test sets its own temperature,
 * and start opens and starts the screen for a user. stopAndConfirm waits for the stop button,
 * reads the shown value, taps stop and confirms. The tests check the uploaded peak, the end of a
 * run on a late device error, and the probe prompt and the over-range refusal.
 */
package com.dalsara.box.h3box.control.analysis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.dalsara.box.core.entity.AnalysisType;
import com.dalsara.box.h3box.R;
import com.dalsara.box.h3box.Screens;
import com.dalsara.box.h3box.StandIns;
import com.dalsara.box.h3box.activity.BaseAnalysisActivity;
import com.dalsara.box.h3box.fragment.AnalysisFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import stub.device.DeviceSimulator;

/**
 * The device and the app's clock run six times as fast, so the 3 minutes before the stop button
 * take 30 s; faster, a loaded machine's late frames fire the app's 3 s link watchdog.
 */
@RunWith(RobolectricTestRunner.class)
public class FinltopTemperatureControlTest {

    private DeviceSimulator device;
    private BaseAnalysisActivity portal;
    private AnalysisFragment screen;

    @Before
    public void startTemperature() {
        StandIns.pointAppAtThem();
        device = StandIns.device();
        device.setRate(6);
        device.setError(4, 0);
    }

    @After
    public void closeLink() {
        Screens.close();
    }

    private void start(long userId) {
        portal = Screens.portal(userId);
        screen = Screens.open(portal, AnalysisType.Temperature, false);
        Screens.clickDialog("无上述症状，开始检测");
        Screens.start(screen);
    }

    /** Waits for the stop button, shown after 3 minutes at 35.0 °C or more, taps it and confirms. */
    private String stopAndConfirm() {
        View stop = screen.getView().findViewById(R.id.preinstall_base_control_temp_stop);
        // At rate 6 the three minutes before the button appears take 30 s, well inside the 60000
        // given to the wait.
        StandIns.waitFor(() -> stop.getVisibility() == View.VISIBLE, 60000, 6);
        // The value is read before the tap and returned, so callers assert on what the screen
        // showed at the moment of stopping.
        String shown = ((TextView) screen.getView().findViewById(R.id.preinstall_base_control_temptext)).getText().toString();
        stop.performClick();
        Screens.settle();
        Screens.clickDialog("确  定");
        return shown;
    }

    @Test
    public void peakIsShownAndUploadedAfterTheStopButton() {
        // 3652 is 36.52 °C in hundredths of a degree. The screen shows 36.5°C and the result page
        // shows 365, in tenths.
        device.setTemperature(3652, 500);
        start(41);
        assertEquals("36.5°C", stopAndConfirm());
        StandIns.waitFor(() -> Screens.page(portal).contains("体温结果"), 5000);
        String page = Screens.page(portal);
        assertTrue(page, page.contains("detectDetailstw.html?analysisId=") && page.contains("temperature</th><td>365<"));
    }

    /** A device error after the first 30 s, once the run may be left, still ends it. */
    @Test
    public void deviceErrorAfterTheFirst30sEndsTheRun() {
        device.setTemperature(3652, 500);
        start(43);
        // The control object and its analysisState field are read by reflection to follow the
        // run's state.
        Object control = ReflectionHelpers.getField(screen, "analysisControl");
        // The test first waits until the run may be left, then injects a type 4 error frame, which
        // must move the state to STATE_ANALYSING_ERROR.
        StandIns.waitFor(() -> (int) ReflectionHelpers.getField(control, "analysisState") == FinltopBaseControl.STATE_ANALYSING_EXIT, 20000, 6);
        device.sendError(4, 1);
        StandIns.waitFor(() -> (int) ReflectionHelpers.getField(control, "analysisState") == FinltopBaseControl.STATE_ANALYSING_ERROR, 5000, 6);
    }

    @Test
    public void probeOutIsFlaggedAndOver43IsRefused() {
        // 24.00 °C is low enough that the app prompts for the probe to be inserted fully.
        device.setTemperature(2400, 500);
        start(42);
        StandIns.waitFor(() -> Screens.dialogText().contains("请将体温笔充分插入体温插口"), 5000, 6);
        // 44.00 °C keeps the run going until the stop button, but it lies above the 43 °C limit,
        // so the confirmed result is refused as out of range.
        device.setTemperature(4400, 500);
        assertEquals("44.0°C", stopAndConfirm());
        StandIns.waitFor(() -> Screens.dialogText().contains("体温检测结果超出测量范围"), 5000);
    }
}
