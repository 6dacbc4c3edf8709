/*
 * Runs an ECG measurement from start to finish against the simulated device and the test server.
 * start sets the device to ten times speed, clears any ECG error and sets the heart rate, then
 * opens the ECG screen for a user, accepts the symptom dialog and starts. run then waits for
 * either the result page or a dialog. The tests read the result page, the saved sample file and
 * the server's chart data, or the dialog text.
 */
package com.dalsara.box.h3box.control.analysis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dalsara.box.core.entity.AnalysisType;
import com.dalsara.box.core.util.FileUtils;
import com.dalsara.box.h3box.Screens;
import com.dalsara.box.h3box.StandIns;
import com.dalsara.box.h3box.activity.BaseAnalysisActivity;
import com.dalsara.box.h3box.fragment.AnalysisFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stub.device.DeviceSimulator;

/**
 * The device and the app's clock run ten times as fast, so the 30 s of samples take 3 s.
 */
@RunWith(RobolectricTestRunner.class)
public class FinltopElectrocardioControlTest {

    @After
    public void closeLink() {
        Screens.close();
    }

    /**
     * Set by start, so a test that calls only start can still reach the open screen afterwards.
     */
    private AnalysisFragment screen;

    private BaseAnalysisActivity run(long userId, int heartRate) {
        BaseAnalysisActivity portal = start(userId, heartRate);
        // Either outcome ends the wait, the result page or any dialog text, so run returns for
        // both valid and refused readings.
        StandIns.waitFor(() -> Screens.page(portal).contains("心电结果") || !Screens.dialogText().isEmpty(), 15000, 10);
        return portal;
    }

    private BaseAnalysisActivity start(long userId, int heartRate) {
        StandIns.pointAppAtThem();
        DeviceSimulator device = StandIns.device();
        device.setRate(10);
        device.setError(2, 0);
        device.setHeartRate(heartRate);
        BaseAnalysisActivity portal = Screens.portal(userId);
        // The screen is kept in the field because closeStops needs it after start returns.
        screen = Screens.open(portal, AnalysisType.Electrocardio, false);
        Screens.clickDialog("无上述症状，开始检测");
        Screens.start(screen);
        return portal;
    }

    @Test
    public void samplesAreAnalysedSavedAndUploaded() throws Exception {
        String page = Screens.page(run(21, 75));
        // The analysis id from the detail link is used below to query the server for the same
        // run's chart data.
        Matcher id = Pattern.compile("detectDetailsxd\\.html\\?analysisId=(\\d+)&").matcher(page);
        assertTrue(page, id.find() && page.contains("heartRate</th><td>75<"));
        // The file name ends in the user id, 21 here, so only this run's file matches, and exactly
        // one must have been saved.
        File[] saved = new File(FileUtils.getSavePath()).listFiles((dir, name) -> name.matches("02_\\d+_21\\.ewt"));
        assertEquals(1, saved.length);
        // The simulator sends 100 samples per frame and five frames per device second, so its 30 s
        // give 15000 samples. The file and the server must each hold all of them.
        assertEquals(15000, Files.readAllLines(saved[0].toPath()).size());
        try (InputStream in = new URL(StandIns.SERVER.getBaseUrl() + "rest/health/queryEcgChartDataByAnalysisId/" + id.group(1)).openStream()) {
            // The \A delimiter makes Scanner return the whole response as a single token.
            String points = new Scanner(in, StandardCharsets.UTF_8.name()).useDelimiter("\\A").next();
            assertEquals(15000, points.split(",").length);
        }
    }

    /** Leaving while the wave is drawn stops its drawing. */
    @Test
    public void leavingDuringTheRunStopsTheWave() {
        start(24, 75);
        // Only start has run, so the wave is still being drawn when closeStops leaves the screen
        // and inspects the two named fields.
        Screens.closeStops(screen, "handler", "tickRunnable");
    }

    @Test
    public void flatLineIsInvalidAndTwentyBeatsAMinuteOutOfRange() {
        // With heart rate 0 the simulator sets its wave time to 0, and every sample rounds to 512,
        // a flat line.
        run(22, 0);
        assertTrue(Screens.dialogText(), Screens.dialogText().contains("未检测到有效心电信号"));
        // The first run is closed by hand because @After closes only once, at the end of the test.
        Screens.close();
        // At 20 beats a minute the wave is real but the rate lies outside the accepted range, so a
        // different dialog appears.
        run(23, 20);
        assertTrue(Screens.dialogText(), Screens.dialogText().contains("心电检测结果异常"));
    }
}
