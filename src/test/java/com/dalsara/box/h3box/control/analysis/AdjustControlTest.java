/*
 * Builds an AdjustControl with a listener that records every event it reports, starts it against
 * the simulated device, and checks the order of events. Connect must come first and a stop must
 * follow the start. After an injected device error, an error must be followed by a later stop.
 */
package com.dalsara.box.h3box.control.analysis;

import static org.junit.Assert.assertEquals;

import com.dalsara.box.core.util.App;
import com.dalsara.box.core.util.PhoneUtil;
import com.dalsara.box.h3box.StandIns;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stub.device.DeviceSimulator;

@RunWith(RobolectricTestRunner.class)
public class AdjustControlTest {

    /** The pad stands in as the user; a device error reaches the screen and the control resets the box. */
    @Test
    public void errorReachesTheScreenAndResetsTheBox() {
        StandIns.pointAppAtThem();
        DeviceSimulator device = StandIns.device();
        List<Object> events = new ArrayList<>();
        AdjustControl control = new AdjustControl(RuntimeEnvironment.getApplication(), events::add);
        // The current user id equals the pad id read as a number.
        assertEquals(Long.valueOf(PhoneUtil.getPadId()), App.getApplication().getCurrentUser().getId());
        control.start();
        StandIns.waitFor(() -> events.contains("stop"), 5000);
        assertEquals("connect", events.get(0));
        // Clearing here means the index checks below see only events from after the error.
        events.clear();
        // The wait below uses lastIndexOf for stop, because a stop may arrive before the error as
        // well as after it.
        device.sendError(3, 1);
        // the box answers the reset with its stop; frames an earlier screen left may come in between
        StandIns.waitFor(() -> events.contains("error") && events.lastIndexOf("stop") > events.indexOf("error"), 5000);
        control.onDestroy();
    }
}
