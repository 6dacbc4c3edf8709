/*
 * Tests the body fat screen against a simulated Bluetooth scale registered under the name the app
 * looks for. Every command the app writes is recorded as hex. The scale answers only commands
 * starting with fe, each time with one fixed frame, and ignores all others. startOn opens the
 * screen for a user, passes the symptom dialog and starts the run. The tests then check the
 * uploaded values, the commands sent, how many connections are broadcast, the error state for a
 * zero weight, and the dialogs for a wrong service or a missing scale.
 */
package com.dalsara.box.h3box.control.analysis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;

import com.clj.fastble.SimulatedPeripheral;
import com.dalsara.box.core.codec.DecoderException;
import com.dalsara.box.core.codec.binary.Hex;
import com.dalsara.box.core.entity.AnalysisType;
import com.dalsara.box.core.entity.BleState;
import com.dalsara.box.core.entity.BodyFat;
import com.dalsara.box.core.util.EnumUtil;
import com.dalsara.box.h3box.R;
import com.dalsara.box.h3box.Screens;
import com.dalsara.box.h3box.StandIns;
import com.dalsara.box.h3box.activity.BaseAnalysisActivity;
import com.dalsara.box.h3box.fragment.AnalysisFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FinltopBodyFatControlTest {

    private static final String SCALE = "HXK SCALE";
    /**
     * Filled from the scale's callback and read by the assertions; a new test instance means it
     * starts empty.
     */
    private final List<String> commands = new ArrayList<>();

    @After
    public void close() {
        // Unregistering keeps this scale from being found by later tests.
        SimulatedPeripheral.unregister(SCALE);
        Screens.close();
    }

    /** A scale under the app's name with the given service, answering its start command (fe...) with the reading. */
    private void scale(String service, String reading) throws DecoderException {
        byte[] answer = Hex.decodeHex(reading.toCharArray());
        // The two characteristic ids are fixed; only the service id varies between tests, which is
        // how the wrong-service case is built.
        SimulatedPeripheral.register(new SimulatedPeripheral(SCALE, service,
                "0000FFF2-0000-1000-8000-00805F9B34FB", "0000FFF1-0000-1000-8000-00805F9B34FB", command -> {
            String hex = new String(Hex.encodeHex(command));
            commands.add(hex);
            // null means that command gets no answer.
            return hex.startsWith("fe") ? Collections.singletonList(answer) : null;
        }));
    }

    private AnalysisFragment screen;

    /**
     * Tests register their scale, if any, before calling this, because the run starts inside it.
     */
    private BaseAnalysisActivity startOn(long userId) {
        StandIns.pointAppAtThem();
        BaseAnalysisActivity portal = Screens.portal(userId);
        screen = Screens.open(portal, AnalysisType.BodyFat, false);
        Screens.click(screen.getView(), "症状选择");
        Screens.settle();
        Screens.clickDialog("无上述症状，开始检测");
        Screens.start(screen);
        return portal;
    }

    @Test
    public void readingIsUploadedWithItsMeasures() throws DecoderException {
        // 170 cm, 70.0 kg, fat 22.0 %, bone 3 kg, muscle 500, visceral fat 14, water 55.0 %, BMR 1500
        scale("0000FFF0-0000-1000-8000-00805F9B34FB", "cf0000aa02bc00dc0301f40e022605dc");
        BaseAnalysisActivity portal = startOn(61);
        StandIns.waitFor(() -> Screens.page(portal).contains("体脂结果"), 10000);
        String page = Screens.page(portal);
        assertTrue(page, page.contains("detectDetailstz.html?analysisId="));
        // Values with a decimal are uploaded in hundredths: 70.0 kg as 7000, 22.0 % as 2200, bone
        // 3 kg as 300, visceral fat 14 as 1400, water 55.0 % as 5500, while muscle 500 and BMR
        // 1500 are not scaled. BMI 2422 is 70.0 / 1.70², which is 24.22, in hundredths.
        for (String shown : new String[]{"weight</th><td>7000<", "bodyFat</th><td>2200<", "bone</th><td>300<",
                "muscle</th><td>500<", "visceralFat</th><td>1400<", "water</th><td>5500<", "bMR</th><td>1500<",
                "bMI</th><td>2422<"}) {
            assertTrue(shown, page.contains(shown));
        }
        // the user's profile (male, 170 cm, 40 years) starts the scale; the reading closes it
        assertEquals("fe010100aa2801", commands.get(0));
        assertEquals("fd350000000000", commands.get(commands.size() - 1));
    }

    /** Bluetooth off at the start: the pad turns it on and connects to the scale once. */
    @Test
    public void bluetoothTurnedOnConnectsOnce() throws DecoderException {
        scale("0000FFF0-0000-1000-8000-00805F9B34FB", "cf0000aa02bc00dc0301f40e022605dc");
        List<Intent> connections = new ArrayList<>();
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                connections.add(intent);
            }
        }, new IntentFilter(EnumUtil.getCanonicalName(BleState.CONNECTED, "bodyfat")));
        // With the adapter off, the pad's own turn-on step becomes part of the run.
        BluetoothAdapter.getDefaultAdapter().disable();
        startOn(65);
        StandIns.waitFor(() -> commands.contains("fd350000000000"), 10000);
        // Advancing the main looper 11 s lets any delayed reconnect fire, so a second connection
        // would show up in the count.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        assertEquals(1, connections.size());
    }

    /** A 0.0 kg reading ends the run in the error state; the stop loop, which has no command here, ends quietly. */
    @Test
    public void zeroReadingEndsInTheErrorState() throws DecoderException {
        scale("0000FFF0-0000-1000-8000-00805F9B34FB", "cf0000aa000000dc0301f40e022605dc");
        startOn(64);
        // The stop command is waited for, then settling lets the state update before it is
        // checked.
        StandIns.waitFor(() -> commands.contains("fd350000000000"), 10000);
        Screens.settle();
        assertEquals(AnalysisFragment.ANALYSIS_STATE_ERROR, screen.getAnalysisState());
    }

    /** The scale's long record, 175 cm and 70.00 kg, gives BMI 22.85 in hundredths, as the short one does. */
    @Test
    public void longRecordGivesItsBmi() {
        BodyFat bodyFat = new BodyFat();
        assertTrue(bodyFat.deserialize(1, "00000000000000000000000000000000af1b5800010001f416002800370002000900000005dc00"));
        // 70 / 1.75² is 22.857; the expected 2285 shows that the hundredths are cut, not rounded.
        assertEquals(2285, bodyFat.getBMI());
    }

    @Test
    public void scaleWithoutItsServiceShowsTheSetupError() throws DecoderException {
        // With FFE0 in place of FFF0, the scale is found by name but lacks the service the app
        // uses.
        scale("0000FFE0-0000-1000-8000-00805F9B34FB", "00");
        startOn(62);
        StandIns.waitFor(() -> Screens.dialogText().contains("设备设置错误，请联系客服!"), 5000);
    }

    @Test
    public void missingScaleOffersOneRetryThenTheRestartPrompt() {
        // No scale is registered, so connecting fails.
        startOn(63);
        View panel = screen.getView().findViewById(R.id.analysis_fragment_tip_connect_error);
        StandIns.waitFor(() -> panel.getVisibility() == View.VISIBLE, 5000, 10);
        assertTrue(Screens.text(panel), Screens.text(panel).contains("①长时间未进行操作"));
        // After the first failure the screen is back in the start state, so the run can be started
        // once more.
        assertEquals(AnalysisFragment.ANALYSIS_STATE_START, screen.getAnalysisState());
        Screens.settle();
        // The second start is the one retry; its failure brings up the restart prompt.
        Screens.start(screen);
        // The prompt's positive button reboots the pad (su -c reboot): it is never pressed here.
        StandIns.waitFor(() -> Screens.dialogText().contains("设备连接错误需要重启，是否重启？"), 5000, 10);
    }
}
