/*
 * Runs Update.checkUpdate against the test server's version answer and watches its toasts, its
 * started activities and its cache files. Each test sets a version JSON on the server, calls
 * checkUpdate, waits for the background work to finish, and waits a further half second so late
 * effects still show up. The @After resets the server version so the next test finds no update.
 */
package com.dalsara.box.h3box.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;

import com.dalsara.box.h3box.StandIns;
import com.dalsara.box.h3box.activity.Portal;

import java.io.File;
import java.net.ServerSocket;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The version rules of the update check: only a higher version code is fetched, the "latest
 * version" tip shows only when asked for on a screen, and a download that fails its checksum is
 * not installed.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void pointAppAtStandIns() {
        StandIns.pointAppAtThem();
    }

    @After
    public void noUpdateLeftOnTheServer() {
        // currentVersion 0 makes sure no later test sees an update left by this one.
        StandIns.SERVER.setVersion("{\"currentVersion\":0}");
    }

    @Test
    public void theInstalledVersionIsNotFetchedAndTipsOnlyWhenAsked() throws Exception {
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        // currentVersion 1 is taken as the installed version, so no download may start, even
        // though minVersion and appUpdate are set.
        StandIns.SERVER.setVersion("{\"currentVersion\":1,\"minVersion\":2,\"appUpdate\":\"01\",\"versionUrl\":\""
                + StandIns.SERVER.addFile("same.apk", new byte[10]) + "\"}");
        // Of the three checks, only the one on an activity with the last argument true may show a
        // toast. The one on the application with the same argument must not, and exactly one toast
        // is asserted below.
        new Update().checkUpdate(screen, false, false);
        new Update().checkUpdate(app, true, true);
        new Update().checkUpdate(screen, false, true);
        StandIns.waitFor(() -> ShadowToast.shownToastCount() > 0, 5000);
        long start = System.currentTimeMillis();
        // Waits half a second longer so a second, late toast would still be counted.
        StandIns.waitFor(() -> System.currentTimeMillis() - start > 500, 1000);
        assertEquals("已是最新版本", ShadowToast.getTextOfLatestToast());
        assertEquals(1, ShadowToast.shownToastCount());
        assertFalse(new File(app.getExternalCacheDir(), "update.apk").exists());
    }

    @Test
    public void aDownloadFailingItsChecksumIsNotInstalled() throws Exception {
        // Port 0 picks a free port. The socket serves the download and is closed when the block
        // ends.
        try (ServerSocket site = new ServerSocket(0)) {
            // currentVersion 2 is higher, so the file is fetched and then checked against appMd5.
            StandIns.SERVER.setVersion("{\"currentVersion\":2,\"appMd5\":\"00000000000000000000000000000000\","
                    + "\"versionUrl\":\"http://127.0.0.1:" + site.getLocalPort() + "/app.apk\"}");
            Thread download = Portal.answer(site, "200 OK", new byte[400], 0);
            new Update().checkUpdate(app, true, false);
            // The check waits for the serving thread to end, then half a second more, so any
            // install attempt would already have happened.
            StandIns.waitFor(() -> !download.isAlive(), 5000);
            long start = System.currentTimeMillis();
            StandIns.waitFor(() -> System.currentTimeMillis() - start > 500, 1000);
        }
        // No installer activity may have been started.
        assertNull(shadowOf(app).getNextStartedActivity());
        // The fetched file must not be left in the cache under the checksum's name.
        assertFalse(new File(app.getExternalCacheDir(), "00000000000000000000000000000000.apk").exists());
    }
}
