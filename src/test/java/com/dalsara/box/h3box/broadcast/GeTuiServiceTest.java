/*
 * Starts the home screen on an H3-Clinic system and records the services it starts. Each one is
 * reduced to its class's simple name plus a marker: " pid" when the intent carries a process id,
 * or the client id's length when it carries one. The test passes when the push service, the pid
 * handoff and a 32-character client id all appear.
 */
package com.dalsara.box.h3box.broadcast;

import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.dalsara.box.h3box.HomeStart;
import com.dalsara.box.h3box.activity.HomeActivity;
import com.igexin.sdk.GTIntentService;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class GeTuiServiceTest {

    @After
    public void close() {
        HomeStart.close();
    }

    /** Push: home starts the app's own push service, which tells the intent service its process; the intent service gets the client id. */
    @Test
    public void homeStartsThePushServices() {
        HomeStart.system("H3-Clinic");
        HomeStart.runServices();
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        List<String> events = new ArrayList<>();
        for (Intent started : HomeStart.runServices()) {
            String name = started.getComponent().getClassName();
            // Only the client id's length is kept, so the check does not depend on its value.
            events.add(name.substring(name.lastIndexOf('.') + 1) + (started.hasExtra(GTIntentService.EXTRA_PID) ? " pid"
                    : started.hasExtra(GTIntentService.EXTRA_CLIENT_ID) ? " " + started.getStringExtra(GTIntentService.EXTRA_CLIENT_ID).length() : ""));
        }
        home.pause().stop().destroy();
        assertTrue(events.toString(), events.contains("GeTuiService") && events.contains("GeTuiIntentService pid") && events.contains("GeTuiIntentService 32"));
    }
}
