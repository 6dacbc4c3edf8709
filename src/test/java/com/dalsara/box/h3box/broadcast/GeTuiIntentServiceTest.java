/*
 * Feeds intents to the push intent service and checks what it sends to and fetches from the
 * simulated server. Before each test the static flag that marks the pad info as uploaded is
 * cleared, so the client-id upload happens afresh. After each test the server's version is put
 * back to 0, so no later test sees an update. Payloads travel as push intents carrying the payload
 * bytes plus fixed task and message ids.
 */
package com.dalsara.box.h3box.broadcast;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.dalsara.box.core.util.FileUtils;
import com.dalsara.box.core.util.PhoneUtil;
import com.dalsara.box.core.util.SPUtils;
import com.dalsara.box.h3box.StandIns;
import com.igexin.sdk.GTIntentService;
import com.igexin.sdk.PushManager;

import java.io.File;
import java.lang.reflect.Field;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.MessageDigest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedMessageQueue;
import org.robolectric.shadow.api.Shadow;

/**
 * What the push service does with a client id and with the payloads "update" and "update<url>".
 */
@RunWith(RobolectricTestRunner.class)
public class GeTuiIntentServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void pointAppAtStandIns() throws Exception {
        StandIns.pointAppAtThem();
        // Once per process, as after a fresh start: an earlier test in this JVM may have set it.
        Field uploaded = GeTuiIntentService.class.getDeclaredField("padInfoUploaded");
        uploaded.setAccessible(true);
        // The field is static, so null is passed as the target; resetting it per test keeps the
        // order of tests from mattering.
        uploaded.set(null, false);
    }

    @After
    public void noUpdateLeftOnTheServer() {
        StandIns.SERVER.setVersion("{\"currentVersion\":0}");
    }

    private static void deliver(Intent intent) {
        // handleIntent runs the service's onHandleIntent on the test thread; results produced on
        // other threads are then polled for.
        Robolectric.buildIntentService(GeTuiIntentService.class, intent).create().handleIntent();
    }

    private static Intent push(String payload) {
        return new Intent(RuntimeEnvironment.getApplication(), GeTuiIntentService.class)
                .putExtra(GTIntentService.EXTRA_PAYLOAD, payload.getBytes())
                .putExtra(GTIntentService.EXTRA_TASK_ID, "t1").putExtra(GTIntentService.EXTRA_MESSAGE_ID, "m1");
    }

    @Test
    public void clientIdIsSentWithThePadsVersion() {
        PushManager.getInstance().registerPushIntentService(app, GeTuiIntentService.class);
        // Registering makes the push SDK start the intent service with a client id; that started
        // intent is picked out and delivered by hand.
        Intent started = shadowOf(app).getAllStartedServices().stream()
                .filter(i -> i.hasExtra(GTIntentService.EXTRA_CLIENT_ID)).findFirst().get();
        deliver(started);
        String cid = started.getStringExtra(GTIntentService.EXTRA_CLIENT_ID);
        // The version code 1 stored in preferences marks the upload as finished.
        StandIns.waitFor(() -> SPUtils.getInt("versionCode") == 1, 5000);
        assertEquals(Long.valueOf(1), StandIns.SERVER.getPadVersion(PhoneUtil.getPadId()));
        // The most recent pad info the server received carries the client id as gtId.
        assertEquals(cid, StandIns.SERVER.getPadInfos().get(StandIns.SERVER.getPadInfos().size() - 1).get("gtId").getAsString());
    }

    @Test
    public void updateDownloadsTheNewerVersionAndInstallsIt() throws Exception {
        byte[] apk = "a newer package".getBytes();
        // %032x left-pads the MD5 to 32 hex digits, so a digest with leading zero bytes still
        // matches the file name the service uses.
        String md5 = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(apk)));
        // Version 2 is newer than the pad's 1, and the size and MD5 given match the bytes served,
        // so the service goes ahead with the download.
        StandIns.SERVER.setVersion("{\"currentVersion\":2,\"minVersion\":1,\"appUpdate\":\"00\",\"versionDesc\":\"1.1&&新版\","
                + "\"appMd5\":\"" + md5 + "\",\"appSize\":" + apk.length + ",\"versionUrl\":\"" + StandIns.SERVER.addFile("app.apk", apk) + "\"}");
        deliver(push("update"));
        // The service signals the update by starting the home activity with a tip.
        StandIns.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null, 5000);
        Intent home = shadowOf(app).getNextStartedActivity();
        // the shell's pm install, due 300 ms later, is dropped: nothing is installed here
        ((ShadowPausedMessageQueue) Shadow.extract(Looper.getMainLooper().getQueue())).reset();
        assertEquals("com.dalsara.home.HomeActivity", home.getComponent().getClassName());
        assertEquals("软件更新中，请稍后...", home.getStringExtra("homeTip"));
        // The download lands in the external cache dir, named by its MD5.
        assertArrayEquals(apk, Files.readAllBytes(new File(app.getExternalCacheDir(), md5 + ".apk").toPath()));
    }

    @Test
    public void updateWithAUrlDownloadsThatFile() throws Exception {
        byte[] runtime = new byte[100000];
        String url = StandIns.SERVER.addFile("runtime.apk", runtime);
        deliver(push("update" + url));
        File file = new File(FileUtils.getSavePath(), "runtime.apk");
        // Completion is judged by the saved file reaching full length, since the download is not
        // finished when handleIntent returns.
        StandIns.waitFor(() -> file.length() == runtime.length, 5000);
    }
}
