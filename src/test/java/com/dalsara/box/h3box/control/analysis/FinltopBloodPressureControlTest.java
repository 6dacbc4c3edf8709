/*
 * Opens the blood pressure screen for user 7, answers the symptom dialog, then runs measurements
 * against the simulated device. The reading path is checked on the result page the portal shows
 * after upload. The failure paths are checked through the dialog text and the fragment's analysis
 * state. Teardown closes the screens and puts the simulator back to speaking with error 3 cleared,
 * since the same simulator serves every test.
 */
package com.dalsara.box.h3box.control.analysis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.dalsara.box.core.entity.AnalysisType;
import com.dalsara.box.h3box.Screens;
import com.dalsara.box.h3box.StandIns;
import com.dalsara.box.h3box.fragment.AnalysisFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import stub.device.DeviceSimulator;

@RunWith(RobolectricTestRunner.class)
public class FinltopBloodPressureControlTest {

    private DeviceSimulator device;
    private Activity portal;
    private AnalysisFragment screen;

    @Before
    public void openBloodPressure() {
        StandIns.pointAppAtThem();
        device = StandIns.device();
        device.setRate(4);
        // Clearing error 3 here and in teardown keeps one test's error from reaching the next.
        device.setError(3, 0);
        portal = Screens.portal(7);
        screen = Screens.open(portal, AnalysisType.BloodPressure, false);
        Screens.clickDialog("头晕", "确定");
    }

    @After
    public void closeLink() {
        Screens.close();
        device.setSilent(false);
        device.setError(3, 0);
    }

    @Test
    public void readingIsUploadedAndItsResultPageOpened() {
        device.setBloodPressure(128, 82, 71);
        Screens.start(screen);
        StandIns.waitFor(() -> Screens.page(portal).contains("血压结果"), 15000);
        String page = Screens.page(portal);
        // The back-reference \1 requires the analysisId in the page link to equal the one in the
        // result table.
        assertTrue(page, page.matches("(?s).*detectDetailsxya\\.html\\?analysisId=(\\d+)&.*<th>analysisId</th><td>\\1</td>.*"));
        // The user id 7 comes from the portal; the other fields come from the reading set above.
        for (String shown : new String[]{"systolic</th><td>128<", "diastolic</th><td>82<", "pPulse</th><td>71<",
                "symId</th><td>[301]<", "userId</th><td>7<", "checkType</th><td>03<"}) {
            assertTrue(shown, page.contains(shown));
        }
        // the 90 s stop armed at the start went with the stop the reading made, so no next run meets it
        FinltopBaseControl control = ReflectionHelpers.getField(screen, "analysisControl");
        // analysisControl is read by its private name; actionHandler and stopRunnable are then
        // reached directly from this package.
        assertFalse(control.actionHandler.hasCallbacks(control.stopRunnable));
    }

    @Test
    public void errorFrameEndsTheRunWithTheInvalidDialog() {
        device.setError(3, 1);
        Screens.start(screen);
        StandIns.waitFor(() -> Screens.dialogText().contains("袖带未绑好"), 10000);
        assertEquals(AnalysisFragment.ANALYSIS_STATE_ERROR, screen.getAnalysisState());
    }

    @Test
    public void outOfRangeReadingIsRefused() {
        // A pulse of 30 with otherwise ordinary pressures is enough for the refusal.
        device.setBloodPressure(128, 82, 30);
        Screens.start(screen);
        StandIns.waitFor(() -> Screens.dialogText().contains("超出测量范围"), 15000);
        assertFalse(Screens.page(portal).contains("血压结果"));
    }

    @Test
    public void silentDeviceEndsTheRunWithTheLinkError() {
        device.setRate(1);
        Screens.start(screen);
        // Waiting for the analysing state first means the silence below starts mid-run.
        StandIns.waitFor(() -> screen.getAnalysisState() == AnalysisFragment.ANALYSIS_STATE_ANALYSISING, 8000);
        // Going silent after analysing has begun makes the error come from losing the link during
        // the run, not from failing to connect.
        device.setSilent(true);
        StandIns.waitFor(() -> screen.getAnalysisState() == AnalysisFragment.ANALYSIS_STATE_ERROR, 5000);
        assertFalse(Screens.page(portal).contains("血压结果"));
    }
}
