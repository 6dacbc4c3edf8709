/*
 * Runs the blood sugar screen against the simulated device. A form is filled with a time of day
 * and a strip code, next is tapped and the no-symptom dialog confirmed, after which the run starts
 * on its own. Tests check the uploaded reading on the portal's result page, refusal and retry of
 * an out-of-range value, that leaving mid-run stops the progress ticker, and that skipping inside
 * a full inspection completes it and opens its report. Each test uses its own user id so that
 * uploads and inspections do not mix.
 */
package com.dalsara.box.h3box.control.analysis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.TextView;

import com.dalsara.box.core.entity.AnalysisType;
import com.dalsara.box.core.entity.CompleteInspection;
import com.dalsara.box.core.util.SPUtils;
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

import java.util.LinkedHashSet;
import java.util.Set;

import stub.device.DeviceSimulator;

@RunWith(RobolectricTestRunner.class)
public class FinltopBloodSugarControlTest {

    private DeviceSimulator device;

    @Before
    public void pointAtStandIns() {
        StandIns.pointAppAtThem();
        device = StandIns.device();
        device.setRate(4);
        device.setError(6, 0);
    }

    @After
    public void closeLink() {
        Screens.close();
    }

    /** Fills the form (time, strip code), taps next and confirms no symptoms; the run starts itself. */
    private static void fillForm(AnalysisFragment screen, String time, String code) {
        // The time of day is picked by clicking the view whose text matches it.
        Screens.click(screen.getView(), time);
        ((EditText) screen.getView().findViewById(R.id.control_bloodsugar_info_code)).setText(code);
        next(screen);
    }

    private static void next(AnalysisFragment screen) {
        Screens.click(screen.getView(), "下一步");
        // Settling lets the symptom dialog appear before its button is clicked.
        Screens.settle();
        Screens.clickDialog("无上述症状，开始检测");
    }

    @Test
    public void readingWithItsTimeOfDayIsUploadedAndTheCodeKept() {
        BaseAnalysisActivity portal = Screens.portal(11);
        AnalysisFragment screen = Screens.open(portal, AnalysisType.BloodSugar, false);
        device.setBloodSugar(56);
        fillForm(screen, "午餐后", "12");
        Set<String> shown = new LinkedHashSet<>();
        StandIns.waitFor(() -> {
            // getView is null once the fragment has no view, so the label is skipped on those
            // polls; the set keeps each distinct message seen, in order.
            if (screen.getView() != null) {
                shown.add(((TextView) screen.getView().findViewById(R.id.bloodsugar_state_text)).getText().toString());
            }
            return Screens.page(portal).contains("血糖结果");
        }, 20000);
        assertTrue(shown.toString(), shown.contains("血样已吸入，请稍候") && shown.contains("正在分析，请稍候"));
        String page = Screens.page(portal);
        assertTrue(page, page.contains("detectDetailsxt.html?analysisId="));
        // The chosen time button is uploaded as bloodSugarTime 3, and reading 56 as 56.
        assertTrue(page, page.contains("bloodSugar</th><td>56<") && page.contains("bloodSugarTime</th><td>3<"));
        // Strip code 12 is kept as two lowercase hex digits: 12 is 0x0c.
        assertEquals("0c", SPUtils.getString(FinltopBloodSugarControl.KEYCODE));
    }

    @Test
    public void over336IsRefusedAndAfterTheRetry335IsKeptAs333() {
        BaseAnalysisActivity portal = Screens.portal(12);
        AnalysisFragment screen = Screens.open(portal, AnalysisType.BloodSugar, false);
        // 337 is above 336, so the first run ends in the out-of-range dialog.
        device.setBloodSugar(337);
        fillForm(screen, "空腹", "7");
        StandIns.waitFor(() -> Screens.dialogText().contains("超出测量范围"), 20000);
        // The new value is set before the retry so the second run reads it.
        device.setBloodSugar(335);
        Screens.clickDialog("重新检测");
        // The retry goes back through next and the symptom dialog before the run starts again.
        next(screen);
        StandIns.waitFor(() -> Screens.page(portal).contains("血糖结果"), 20000);
        // 335 is accepted but uploaded as 333.
        assertTrue(Screens.page(portal), Screens.page(portal).contains("bloodSugar</th><td>333<"));
    }

    /** Leaving during a run stops the control's ticker. */
    @Test
    public void leavingDuringTheRunStopsItsTicker() {
        AnalysisFragment screen = Screens.open(Screens.portal(14), AnalysisType.BloodSugar, false);
        fillForm(screen, "空腹", "7");
        // The handler and runnable names are passed as strings, so renaming those fields breaks
        // this check.
        Screens.closeStops(screen, "handler", "progressRunnable");
    }

    @Test
    public void skippingInAnInspectionOpensItsReport() {
        BaseAnalysisActivity portal = Screens.portal(13);
        // The inspection id is read before any measuring so the report link can be matched to it.
        long checkId = CompleteInspection.getCurrent(13, true).getId();
        device.setBloodPressure(120, 80, 72);
        // true opens the screen inside the inspection; blood pressure is measured first, so the
        // report has one entry.
        AnalysisFragment pressure = Screens.open(portal, AnalysisType.BloodPressure, true);
        Screens.start(pressure);
        StandIns.waitFor(() -> Screens.page(portal).contains("血压结果"), 15000);
        Screens.settle();
        AnalysisFragment screen = Screens.open(portal, AnalysisType.BloodSugar, true);
        // Skipping blood sugar completes the inspection, and the report lists blood pressure, the
        // one item measured.
        Screens.click(screen.getView(), "跳过并完成");
        Screens.settle();
        Screens.clickDialog("确  定");
        StandIns.waitFor(() -> Screens.page(portal).contains("全套检测报告"), 5000);
        assertTrue(Screens.page(portal), Screens.page(portal).contains("utReport.html?cId=" + checkId));
        assertTrue(Screens.page(portal), Screens.page(portal).contains(">血压</a>"));
        assertTrue(CompleteInspection.getCurrent(13).isComplete());
    }
}
