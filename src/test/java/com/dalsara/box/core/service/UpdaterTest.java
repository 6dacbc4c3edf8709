package com.dalsara.box.core.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;

import com.dalsara.box.core.util.FileUtils;
import com.dalsara.box.core.util.SPUtils;
import com.dalsara.box.h3box.StandIns;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A runtime download is kept for installing only when it is a newer package, and installing it
 * hands the daemon the shell command and drops it from the kept list.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdaterTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Listener callbacks append here while the test thread reads it, so the list must take
     * concurrent writes. JUnit makes a new instance for each test, so each test starts with an
     * empty list.
     */
    private final List<String> events = new CopyOnWriteArrayList<>();

    /**
     * Returns once the last event is completed or failed, or after five seconds; the callers then
     * check which one came last.
     */
    private Updater download(String name, byte[] data) throws Exception {
        Updater updater = new Updater();
        updater.setUrl(StandIns.SERVER.addFile(name, data));
        updater.setBackgroundUpdateListener(new Updater.BackgroundUpdateListener() {
            public void onUpdateStarted() {
                events.add("started");
            }

            public void onUpdateProgress(int percent) {
                events.add("progress");
            }

            public void onUpdateCancelled() {
                events.add("cancelled");
            }

            public void onUpdateFailed() {
                events.add("failed");
            }

            public void onUpdateCompleted() {
                events.add("completed");
            }
        });
        // True means the download started; the outcome arrives only through the listener.
        assertTrue(updater.updateRuntime());
        StandIns.waitFor(() -> events.contains("completed") || events.contains("failed"), 5000);
        return updater;
    }

    private static PackageInfo pack(String name, int versionCode) {
        PackageInfo info = new PackageInfo();
        info.packageName = name;
        info.versionCode = versionCode;
        return info;
    }

    @Test
    public void aNewerPackageIsKeptAndInstalledThroughTheDaemon() throws Exception {
        StandIns.pointAppAtThem();
        String path = new File(FileUtils.getSavePath(), "home.apk").getPath();
        // Registers the archive info for the exact save path, so the downloaded file parses as
        // package com.dalsara.home with version code 2.
        shadowOf(app.getPackageManager()).setPackageArchiveInfo(path, pack("com.dalsara.home", 2));
        Updater updater = download("home.apk", new byte[50000]);
        assertEquals("completed", events.get(events.size() - 1));
        // The kept list is stored as names joined by commas, so one kept file reads as
        // ",home.apk".
        assertEquals(",home.apk", SPUtils.getString(Updater.UPDATE_FILE));

        // The daemon package must be installed for update to address its shell broadcast.
        shadowOf(app.getPackageManager()).installPackage(pack("com.dalsara.daemon", 1));
        updater.update(app, "");
        Intent shell = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
        assertEquals("com.dalsara.daemon.ACTION_SHELL", shell.getAction());
        // The data extra holds the install command, then " <br> ", then the command that starts
        // LoginActivity2; the test expects this exact spacing.
        assertEquals("pm install -r  " + path + " <br> am start -n com.dalsara.box.h3box/.activity.LoginActivity2", shell.getStringExtra("data"));
        assertTrue(shell.getBooleanExtra("background", false));
        // Handing the file to the daemon removes it from the kept list, leaving "".
        assertEquals("", SPUtils.getString(Updater.UPDATE_FILE));
    }

    @Test
    public void aFileThatIsNoPackageIsNotKept() throws Exception {
        StandIns.pointAppAtThem();
        // No archive info is registered for this path, so the download ends with failed.
        download("notes.txt", "no package".getBytes());
        assertEquals("failed", events.get(events.size() - 1));
        // The file stays on disk even though it is not kept for installing.
        assertTrue(new File(FileUtils.getSavePath(), "notes.txt").isFile());
        assertEquals("", SPUtils.getString(Updater.UPDATE_FILE));
    }
}
