// Stand-in for the measuring box on the serial link: speaks the datalink protocol on a socat pty pair.
package stub.device;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Runs socat to link two pseudo-terminals, {@code <app-link>} for the app and
 * {@code <app-link>.device} for itself, and answers the app's commands there like the box does:
 * state query, reset, start and stop of each analysis type, the 01xx test and calibration commands
 * and the SN write/read. Once started, a type sends its readings as data frames; a heartbeat goes
 * out every second unless the simulator is silent, which stops every frame it would send.
 * <p>
 * Program use, until killed:
 * {@code java stub.device.DeviceSimulator <app-link> [-v] [rate=F] [bp=SYS/DIA/PULSE]
 * [temp=CENTIDEGREES/OHM] [sugar=TENTHS_MMOL] [spo2=SPO2/PULSE] [hr=BPM] [error=TYPE/CODE] [sn=N]}.
 * -v logs every frame in and out as hex on stderr; rate divides the intervals of the readings
 * (not the heartbeat nor the blood sugar steps); error makes that analysis type send the error
 * frame instead of its first reading. Types: 1 SpO2, 2 ECG, 3 blood pressure, 4 temperature,
 * 6 blood sugar.
 */
public class DeviceSimulator {

    private static final int STX = 0x53, DEVICE = 0x0E, COMMAND = 0x43, DATA = 0x44, STATE = 0x54;

    private final String appLink;
    private final String deviceLink;
    private Process socat;
    private InputStream in;
    private OutputStream out;
    private final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor();
    private ScheduledFuture<?> job;
    private volatile boolean running;
    private boolean verbose;
    private boolean silent;
    private double rate = 1;
    private int seq;

    private int state;
    private int task = 0xFFFF;
    private int tick;
    private int bpTestMode;
    private long sample;
    private int pressure;
    private boolean deflating;
    private final int[] errors = new int[9];

    private int systolic = 120, diastolic = 80, bpPulse = 72;
    private int temperature = 3652, resistance = 500, resistanceOffset;
    private int bloodSugar = 56, sugarTemperature = 250, sugarOffset;
    private int oxygen = 98, oxygenPulse = 72;
    private int heartRate = 75;
    private long sn;

    public DeviceSimulator(String appLink) {
        this.appLink = appLink;
        this.deviceLink = appLink + ".device";
    }

    /**
     * Starts socat, waits up to 5 s for both links, opens the device side and starts reading
     * commands and sending heartbeats.
     */
    public DeviceSimulator start() throws IOException {
        new File(appLink).delete();
        new File(deviceLink).delete();
        socat = new ProcessBuilder("socat", "PTY,link=" + appLink + ",raw,echo=0",
                "PTY,link=" + deviceLink + ",raw,echo=0").inheritIO().start();
        long until = System.currentTimeMillis() + 5000;
        while (!(new File(appLink).exists() && new File(deviceLink).exists())) {
            if (System.currentTimeMillis() > until || !socat.isAlive()) {
                stop();
                throw new IOException("socat made no pty pair at " + appLink);
            }
            sleep(20);
        }
        in = new BufferedInputStream(new FileInputStream(deviceLink));
        out = new FileOutputStream(deviceLink);
        running = true;
        Thread reader = new Thread(this::read, "device-simulator");
        reader.setDaemon(true);
        reader.start();
        timer.scheduleAtFixedRate(() -> send(STATE, 0xFFFF, 0xF2, 0), 1, 1, TimeUnit.SECONDS);
        return this;
    }

    /**
     * Ends the readings and kills socat, which hangs up the device side and ends the reader.
     */
    public void stop() {
        running = false;
        timer.shutdownNow();
        if (socat != null) {
            socat.destroy();
        }
        try {
            if (out != null) out.close();
            if (in != null) in.close();
        } catch (IOException ignored) {
        }
    }

    public String getAppLink() {
        return appLink;
    }

    public void setVerbose(boolean verbose) {
        this.verbose = verbose;
    }

    /** Divides the intervals of the readings, so 10 sends ECG and SpO2 frames ten times as fast. */
    public synchronized void setRate(double rate) {
        this.rate = rate;
    }

    /** While silent the box sends nothing at all, so the app's 3 s link watchdog fires. */
    public synchronized void setSilent(boolean silent) {
        this.silent = silent;
    }

    /** The state the next query reports; a start sets it to the type, stop and reset to 0. */
    public synchronized void setState(int state) {
        this.state = state;
    }

    public synchronized void setBloodPressure(int systolic, int diastolic, int pulse) {
        this.systolic = systolic;
        this.diastolic = diastolic;
        this.bpPulse = pulse;
    }

    /** Temperature in 0.01 °C and probe resistance. */
    public synchronized void setTemperature(int temperature, int resistance) {
        this.temperature = temperature;
        this.resistance = resistance;
    }

    /** Blood sugar in 0.1 mmol/L. */
    public synchronized void setBloodSugar(int bloodSugar) {
        this.bloodSugar = bloodSugar;
    }

    public synchronized void setOxygen(int oxygen, int pulse) {
        this.oxygen = oxygen;
        this.oxygenPulse = pulse;
    }

    /** Heart rate of the synthetic ECG. */
    public synchronized void setHeartRate(int heartRate) {
        this.heartRate = heartRate;
    }

    /** The type sends the error frame with this code instead of its first reading; 0 clears. */
    public synchronized void setError(int type, int code) {
        errors[type] = code;
    }

    /** Sends an error frame for the type now. */
    public synchronized void sendError(int type, int code) {
        send(STATE, task, 0xFF, type, code);
    }

    public synchronized void setSn(long sn) {
        this.sn = sn;
    }

    public synchronized long getSn() {
        return sn;
    }

    private void read() {
        int[] f = new int[262];
        int n = 0;
        try {
            for (int c; running && (c = in.read()) >= 0; ) {
                if (n == 0 && c != STX) continue;
                f[n++] = c;
                if (n > 6 && n == Math.max(f[5], 4) + 7) {
                    int check = 0;
                    for (int i = 0; i < n - 1; i++) check ^= f[i];
                    if (verbose) System.err.println("in  " + hex(f, n));
                    // A bad check byte that is an STX starts the next frame, as the app's parser does.
                    n = check == c ? 0 : c == STX ? 1 : 0;
                    if (check == c) {
                        int[] payload = new int[Math.max(f[5], 4) - 4];
                        System.arraycopy(f, 10, payload, 0, payload.length);
                        handle(f[6] << 8 | f[7], f[8], f[9], payload);
                    }
                }
            }
        } catch (IOException e) {
            if (running) e.printStackTrace();
        }
    }

    private synchronized void handle(int taskId, int idH, int idL, int[] p) {
        switch (idH) {
            case 0x00:
                if (idL == 0) send(STATE, 0xFFFF, 0x00, 0x00, state);
                break;
            case 0xF0:
                begin(idL, taskId, p.length > 0 ? p[0] : 0xFF);
                break;
            case 0xF1:
                end();
                if (bpTestMode != 0) send(STATE, 0xFFFF, 0x01, 3, bpTestMode, 0);
                bpTestMode = 0;
                state = 0;
                send(STATE, 0xFFFF, 0xF1, idL);
                break;
            case 0xFD:
                long value = (long) p[0] << 24 | p[1] << 16 | p[2] << 8 | p[3];
                if (value != 0xFFFFFFFFL) sn = value;
                send(STATE, 0xFFFF, 0xFD, 0x00, (int) (sn >> 24) & 0xFF, (int) (sn >> 16) & 0xFF,
                        (int) (sn >> 8) & 0xFF, (int) sn & 0xFF);
                break;
            case 0x01:
                test(idL, p);
                break;
            default:
                break;
        }
    }

    private void test(int type, int[] p) {
        if (type == 3 && p.length >= 2) {
            // Blood pressure static (1) or aging (2) test: 1 starts it, 0 ends it.
            end();
            tick = 0;
            bpTestMode = p[1] == 1 ? p[0] : 0;
            send(STATE, 0xFFFF, 0x01, 3, p[0], p[1]);
            if (p[1] == 1) repeat(() -> bpTest(p[0]), 1000 / rate);
        } else if (type == 6 && p.length >= 1 && p[0] == 0xDB) {
            if (p.length > 1) sugarOffset = (byte) p[1];
            send(STATE, 0xFFFF, 0x01, 6, 0xDB, sugarOffset >> 8 & 0xFF, sugarOffset & 0xFF);
        } else if (type == 6 && p.length >= 1 && p[0] == 0xDD) {
            if (p.length > 2) sugarTemperature = p[1] << 8 | p[2];
            send(STATE, 0xFFFF, 0x01, 6, 0xDD, sugarTemperature >> 8, sugarTemperature & 0xFF);
        } else if (type == 4 && p.length >= 3 && p[0] == 0x01) {
            resistanceOffset = (short) (p[1] << 8 | p[2]);
            int r = resistance + resistanceOffset;
            send(STATE, 0xFFFF, 0x01, 4, 0x01, r >> 8 & 0xFF, r & 0xFF);
        }
    }

    /**
     * Start of an analysis type: the StartMessage, then its readings. arg is the start payload:
     * 00 puts blood pressure in test mode, DB/DD put blood sugar in a calibration mode, otherwise
     * blood sugar takes it as the strip's calibration code.
     */
    private void begin(int type, int taskId, int arg) {
        end();
        task = taskId;
        state = type;
        tick = 0;
        sample = 0;
        pressure = 0;
        deflating = false;
        send(STATE, task, 0xF0, type, 0x01);
        switch (type) {
            case 1:
                repeat(this::oxygenFrame, 200 / rate);
                break;
            case 2:
                repeat(this::ecgFrame, 200 / rate);
                break;
            case 3:
                if (arg != 0) repeat(this::bpStep, 1000 / rate);
                break;
            case 4:
                repeat(this::temperatureFrame, 1000 / rate);
                break;
            case 6:
                if (arg == 0xDB || arg == 0xDD) {
                    send(STATE, task, 0x00, 0x06, 0, 1);
                } else {
                    int check = arg >= 1 && arg <= 35 ? 1 : 0;
                    repeat(() -> sugarStep(check), 1000);
                }
                break;
            default:
                break;
        }
    }

    private void end() {
        if (job != null) job.cancel(false);
        job = null;
    }

    private void repeat(Runnable step, double millis) {
        long period = Math.max(1, (long) millis);
        ScheduledFuture<?>[] self = new ScheduledFuture<?>[1];
        self[0] = job = timer.scheduleAtFixedRate(() -> {
            synchronized (this) {
                // a run that stop or a new start replaced while it waited sends nothing more
                if (job != self[0]) return;
                tick++;
                step.run();
            }
        }, period, period, TimeUnit.MILLISECONDS);
    }

    /** Sends the type's error frame instead of a reading when one is set, and ends the run. */
    private boolean failed(int type) {
        if (errors[type] == 0) return false;
        send(STATE, task, 0xFF, type, errors[type]);
        end();
        return true;
    }

    private void oxygenFrame() {
        if (failed(1)) return;
        int[] p = new int[12];
        p[0] = oxygen;
        p[1] = oxygenPulse;
        for (int i = 2; i < p.length; i++, sample++) {
            // Pleth wave at 50 samples/s: a fast rise, then a slow fall.
            double phase = (sample * oxygenPulse / 3000.0) % 1;
            p[i] = (int) (20 + 90 * (phase < .2 ? phase / .2 : Math.exp(-4 * (phase - .2))));
        }
        send(DATA, task, 0x0E, 0x01, p);
    }

    private void ecgFrame() {
        if (failed(2)) return;
        // lead, pulse, then 25 groups: one byte with the high two bits of four 10-bit samples,
        // then their low bytes; samples are centred on 512.
        int[] p = new int[127];
        p[0] = 0;
        p[1] = heartRate;
        for (int g = 0; g < 25; g++) {
            for (int k = 0; k < 4; k++, sample++) {
                double t = heartRate > 0 ? (sample * heartRate / 30000.0) % 1 * 60.0 / heartRate : 0;
                int v = Math.max(0, Math.min(1023, 512 + (int) Math.round(wave(t, .1, .02, 25)
                        + wave(t, .19, .008, -30) + wave(t, .2, .01, 250) + wave(t, .215, .01, -60)
                        + wave(t, .4, .04, 60))));
                p[2 + g * 5] |= (v >> 8) << ((3 - k) * 2);
                p[3 + g * 5 + k] = v & 0xFF;
            }
        }
        send(DATA, task, 0x0E, 0x02, p);
    }

    private static double wave(double t, double at, double width, double height) {
        double d = (t - at) / width;
        return height * Math.exp(-d * d);
    }

    /** Cuff pressure: up 40 a step past the systolic, down 10 a step to the diastolic, then the reading. */
    private void bpStep() {
        if (!deflating) {
            pressure += 40;
            deflating = pressure >= systolic + 30;
        } else if (pressure > diastolic) {
            pressure -= 10;
        } else {
            if (!failed(3)) {
                send(DATA, task, 0x0E, 0x03, systolic >> 8, systolic & 0xFF, diastolic >> 8, diastolic & 0xFF,
                        bpPulse);
                end();
            }
            return;
        }
        send(STATE, task, 0x00, 0x03, 0, pressure >> 8, pressure & 0xFF);
    }

    /** Static test holds 300 mmHg; the aging test cycles 0..250 mmHg in six steps and counts cycles. */
    private void bpTest(int mode) {
        int p = mode == 1 ? 300 : tick % 6 * 50;
        int count = mode == 1 ? tick : tick / 6;
        send(STATE, 0xFFFF, 0x01, 3, mode, 0, p >> 8, p & 0xFF, count >> 8 & 0xFF, count & 0xFF);
    }

    private void temperatureFrame() {
        if (failed(4)) return;
        int r = resistance + resistanceOffset;
        send(DATA, task, 0x0E, 0x04, temperature >> 8, temperature & 0xFF, r >> 8 & 0xFF, r & 0xFF);
    }

    /** Strip in (step 3) at 1 s, blood on (4) at 3 s, counting (5) at 4 s, the value at 9 s. */
    private void sugarStep(int check) {
        if (tick == 1 || tick == 3 || tick == 4) {
            send(STATE, task, 0x00, 0x06, tick == 1 ? 3 : tick + 1, check);
        } else if (tick == 9) {
            if (!failed(6)) send(DATA, task, 0x0E, 0x06, bloodSugar >> 8, bloodSugar & 0xFF);
            end();
        }
    }

    private synchronized void send(int packageType, int taskId, int idH, int idL, int... payload) {
        if (silent || !running) return;
        seq = (seq + 1) & 0xFFFF;
        int[] f = new int[payload.length + 11];
        int[] head = {STX, packageType, DEVICE, seq >> 8, seq & 0xFF, payload.length + 4,
                taskId >> 8 & 0xFF, taskId & 0xFF, idH, idL};
        System.arraycopy(head, 0, f, 0, 10);
        System.arraycopy(payload, 0, f, 10, payload.length);
        byte[] bytes = new byte[f.length];
        for (int i = 0; i < f.length - 1; i++) {
            f[f.length - 1] ^= f[i];
            bytes[i] = (byte) f[i];
        }
        bytes[f.length - 1] = (byte) f[f.length - 1];
        if (verbose) System.err.println("out " + hex(f, f.length));
        try {
            out.write(bytes);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private static String hex(int[] f, int n) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < n; i++) s.append(String.format("%02X ", f[i]));
        return s.toString().trim();
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    public static void main(String[] args) throws IOException {
        DeviceSimulator device = new DeviceSimulator(args[0]);
        for (int i = 1; i < args.length; i++) {
            String[] kv = args[i].split("=", 2);
            String[] v = kv.length > 1 ? kv[1].split("/") : new String[0];
            switch (kv[0]) {
                case "-v": device.setVerbose(true); break;
                case "rate": device.setRate(Double.parseDouble(v[0])); break;
                case "bp":
                    device.setBloodPressure(Integer.parseInt(v[0]), Integer.parseInt(v[1]), Integer.parseInt(v[2]));
                    break;
                case "temp": device.setTemperature(Integer.parseInt(v[0]), Integer.parseInt(v[1])); break;
                case "sugar": device.setBloodSugar(Integer.parseInt(v[0])); break;
                case "spo2": device.setOxygen(Integer.parseInt(v[0]), Integer.parseInt(v[1])); break;
                case "hr": device.setHeartRate(Integer.parseInt(v[0])); break;
                case "error": device.setError(Integer.parseInt(v[0]), Integer.parseInt(v[1])); break;
                case "sn": device.setSn(Long.parseLong(v[0])); break;
                default: throw new IllegalArgumentException("unknown argument " + args[i]);
            }
        }
        device.start();
        Runtime.getRuntime().addShutdownHook(new Thread(device::stop));
        System.err.println("device simulator: app side " + args[0]);
        while (true) sleep(60_000);
    }
}
