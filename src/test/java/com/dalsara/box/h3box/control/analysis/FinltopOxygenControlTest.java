/*
 * Runs an SpO2 measurement against the simulated device: start sets ten times speed, clears the
 * type 1 error, sets saturation and pulse, then opens and starts the oxygen screen for a user. run
 * waits for the result page or a confirm dialog and records every dialog text along the way. The
 * tests check the uploaded values on the result page, that leaving stops the wave's ticker, and
 * that an impossible reading is refused.
 */
package com.dalsara.box.h3box.control.analysis;

import static org.junit.Assert.assertTrue;

import com.dalsara.box.core.entity.AnalysisType;
import com.dalsara.box.h3box.Screens;
import com.dalsara.box.h3box.StandIns;
import com.dalsara.box.h3box.activity.BaseAnalysisActivity;
import com.dalsara.box.h3box.fragment.AnalysisFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stub.device.DeviceSimulator;

/**
 * The device and the app's clock run ten times as fast, so the 30 s of pleth wave take 3 s.
 */
@RunWith(RobolectricTestRunner.class)
public class FinltopOxygenControlTest {

    /**
     * Collects every dialog text seen while polling, so a prompt that a later dialog has already
     * replaced can still be asserted after run returns.
     */
    private final StringBuilder shown = new StringBuilder();

    @After
    public void closeLink() {
        Screens.close();
    }

    private AnalysisFragment screen;

    private BaseAnalysisActivity run(long userId, int oxygen) {
        BaseAnalysisActivity portal = start(userId, oxygen);
        StandIns.waitFor(() -> {
            shown.append(Screens.dialogText());
            // The refused reading ends in a dialog with a confirm button, so waiting for that
            // button covers the failure path as well as the result page.
            return Screens.page(portal).contains("血氧结果") || Screens.dialogText().contains("确定");
        }, 15000, 10);
        return portal;
    }

    private BaseAnalysisActivity start(long userId, int oxygen) {
        StandIns.pointAppAtThem();
        DeviceSimulator device = StandIns.device();
        device.setRate(10);
        device.setError(1, 0);
        // Pulse 72 is sent in every frame and also sets the period of the simulated pleth wave.
        device.setOxygen(oxygen, 72);
        BaseAnalysisActivity portal = Screens.portal(userId);
        screen = Screens.open(portal, AnalysisType.Oxygen, false);
        Screens.clickDialog("无上述症状，开始检测");
        Screens.start(screen);
        return portal;
    }

    @Test
    public void oxygenAndPulseAreUploaded() {
        String page = Screens.page(run(31, 98));
        assertTrue(page, page.contains("detectDetailsxy.html?analysisId="));
        assertTrue(page, page.contains("oxygen</th><td>98<") && page.contains("pulse</th><td>72<"));
    }

    /** Leaving while the wave is drawn stops its ticker. */
    @Test
    public void leavingDuringTheRunStopsTheWave() {
        start(33, 97);
        Screens.closeStops(screen, "tickHandler", "tickRunnable");
    }

    @Test
    public void over100LocksTheScreenAndNoReadingIsKept() {
        // 101 percent cannot be a real saturation, so the app first asks for the finger to go
        // further in, then reports that no valid data was found.
        run(32, 101);
        assertTrue(shown.toString(), shown.indexOf("请将手指充分伸入血氧夹") >= 0);
        assertTrue(Screens.dialogText(), Screens.dialogText().contains("未检测到有效血氧数据"));
    }
}
