/*
 * Drives a subclass of AnalysisControl whose hooks append "hook:MessageClass" lines to a shared
 * builder, against the DeviceSimulator that StandIns provides. The test starts the link, sends
 * command strings with measure, and after each one polls the record until the expected line
 * appears; then it silences the device and waits for linkError. closeLink destroys the control,
 * closes Screens and makes the device talk again, so the next test starts with a working
 * simulator.
 */
package com.dalsara.box.core.base;

import static org.junit.Assert.assertTrue;

import com.dalsara.box.core.entity.SerialPortDevice;
import com.dalsara.box.h3box.Screens;
import com.dalsara.box.h3box.StandIns;
import com.dalsara.datalink.message.LinkMessage;
import com.dalsara.datalink.protocol.ErrorMessage;
import com.dalsara.datalink.protocol.StartMessage;
import com.dalsara.datalink.protocol.StateMessage;
import com.dalsara.datalink.protocol.StopMessage;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stub.device.DeviceSimulator;

/**
 * The device's frames reach the control over the serial link as local broadcasts, each kind at
 * its hook, and silence on the link raises the link error.
 */
@RunWith(RobolectricTestRunner.class)
public class AnalysisControlTest {

    /**
     * Holds one line per hook call in arrival order; expect searches the whole record, so an
     * earlier line for the same hook also satisfies a later expect.
     */
    private final StringBuilder hooks = new StringBuilder();
    private Recorder control;

    /**
     * A non-static inner class, so its hooks can write to this test's record.
     */
    private class Recorder extends AnalysisControl {
        Recorder() {
            // Robolectric's application serves as the context through which the control's
            // broadcasts travel.
            super(RuntimeEnvironment.getApplication());
        }

        private void record(String hook, LinkMessage message) {
            // Recording the concrete message class lets expect tell subclasses apart, such as
            // TemperatureMessage arriving at setAnalysisData.
            hooks.append(hook).append(':').append(message.getClass().getSimpleName()).append('\n');
        }

        @Override protected void stateDevice(StateMessage m) { record("stateDevice", m); }
        @Override protected void startAnalysis(StartMessage m) { record("startAnalysis", m); }
        @Override protected void completeAnalysis(StopMessage m) { record("completeAnalysis", m); }
        @Override protected void errorAnalysis(ErrorMessage m) { record("errorAnalysis", m); }
        @Override protected void stateMessage(LinkMessage m) { record("stateMessage", m); }
        @Override protected void infoDevice(LinkMessage m) { record("infoDevice", m); }
        @Override protected void setAnalysisData(LinkMessage m) { record("setAnalysisData", m); }
        @Override protected void linkError() { hooks.append("linkError\n"); }
    }

    @After
    public void closeLink() {
        // Runs after a failed test too, so a silenced device is always restored.
        control.onDestroy();
        Screens.close();
        StandIns.device().setSilent(false);
    }

    private void expect(String hook) {
        // Waits at most 4000 ms for the line to appear.
        StandIns.waitFor(() -> hooks.indexOf(hook) >= 0, 4000);
    }

    @Test
    public void eachMessageReachesItsHookAndSilenceRaisesTheLinkError() {
        StandIns.pointAppAtThem();
        DeviceSimulator device = StandIns.device();
        device.setRate(1);
        control = new Recorder();
        control.setDevice(SerialPortDevice.getDevice());
        control.start();
        // The link must be up before any measure call, or no reply can reach a hook.
        assertTrue(control.connected());
        control.measure("53430EFFFF05FFFF0000FF");
        expect("stateDevice:StateMessage");
        // One command can bring several frames: after it, the test waits for both startAnalysis
        // and setAnalysisData.
        control.measure("53430EFFFF05001aF004FF");
        expect("startAnalysis:StartMessage");
        expect("setAnalysisData:TemperatureMessage");
        // This frame comes from the simulator on its own, not as a reply to a measure call.
        device.sendError(4, 1);
        expect("errorAnalysis:ErrorMessage");
        control.measure("53430EFFFF05001bF0060c");
        expect("stateMessage:StateBloodSugarMessage");
        control.measure("53430EFFFF04FFFFF106");
        expect("completeAnalysis:StopMessage");
        control.measure("53430EFFFF08FFFFFD00FFFFFFFF");
        expect("infoDevice:SnMessage");
        // Checked before silencing, so the later linkError can only come from the silence.
        assertTrue(hooks.indexOf("linkError") < 0);
        // From here on no frames arrive, and expect gives the control up to 4000 ms to notice.
        device.setSilent(true);
        expect("linkError");
    }
}
