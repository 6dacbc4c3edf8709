/*
 * Starts one stub server and one device simulator per test JVM and points the app's settings at
 * them. The static block builds and starts the server, then routes the JVM's plain HTTP through it
 * as a proxy. Each test must then call pointAppAtThem to store the base URL and the Bluetooth
 * address. device() starts the simulator on first use and stores its link as the serial port, and
 * waitFor drives Robolectric's main looper in step with real time until a condition holds.
 */
package com.dalsara.box.h3box;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.os.Looper;

import com.dalsara.box.core.http.Http;
import com.dalsara.box.core.util.SPUtils;
import com.dalsara.serialport.SerialUtil;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import stub.device.DeviceSimulator;
import stub.server.StubServer;

/**
 * The server and device stand-ins, started once per test JVM, and the settings that point the
 * app at them: the base URL as the network setting screen stores it, the serial terminal, the
 * JVM proxy for the third-party hosts, and a Bluetooth address for the pad id.
 */
public final class StandIns {
    /**
     * Shared by every test in the JVM, so anything added to it stays for later tests.
     */
    public static final StubServer SERVER;
    private static DeviceSimulator device;

    static {
        try {
            SERVER = new StubServer(0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        SERVER.start();
        // From here on, plain HTTP requests that honour the JVM proxy properties reach the stub
        // server whatever host they name; HomeActivityTest changes the port to force a failure.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(SERVER.getPort()));
    }

    private StandIns() {
    }

    /**
     * Call first in a test, once the application exists.
     */
    public static void pointAppAtThem() {
        // Both the field and the stored setting are set, so code reading either one sees the stub
        // server.
        Http.BASE_URL = SERVER.getBaseUrl();
        SPUtils.pushString("BASE_URL", Http.BASE_URL);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setAddress("00:11:22:AA:BB:CC");
    }

    /**
     * The device simulator on a pseudo-terminal, started on first use; the app's serial setting
     * points at it.
     */
    public static synchronized DeviceSimulator device() {
        // Synchronized and null-checked, so only one simulator and one shutdown hook exist per
        // JVM; the pid in the path keeps parallel test JVMs off each other's terminal.
        if (device == null) {
            try {
                device = new DeviceSimulator("/tmp/h3box-ttyS1-" + ProcessHandle.current().pid()).start();
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            // The app's reader goes first: on a closed terminal it would spin on the error.
            Runtime.getRuntime().addShutdownHook(new Thread(() -> {
                SerialUtil.INIT.stopRead();
                device.stop();
            }));
        }
        // Stored on every call, not only when the simulator is created, so each test's application
        // gets the serial setting.
        SPUtils.pushString("SERIAL_PORT", device.getAppLink());
        return device;
    }

    /**
     * Runs the main looper, its clock keeping pace with real time, until done holds.
     */
    public static void waitFor(BooleanSupplier done, long timeoutMillis) {
        waitFor(done, timeoutMillis, 1);
    }

    /**
     * Runs the main looper with its clock going speed times as fast as real time (matching the
     * device simulator's rate), until done holds or timeoutMillis of real time pass.
     */
    public static void waitFor(BooleanSupplier done, long timeoutMillis, int speed) {
        long start = System.currentTimeMillis();
        long last = start;
        while (!done.getAsBoolean()) {
            long now = System.currentTimeMillis();
            if (now - start > timeoutMillis) {
                throw new AssertionError("timed out after " + timeoutMillis + " ms");
            }
            // At most 100 ms a step: when this thread was starved, the app's clock lags rather than
            // leaping past the device's heartbeats and firing the link watchdog.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(now - last, 100) * speed));
            last = now;
            try {
                // The pause gives the network and simulator threads time to make progress between
                // looper steps.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
