/*
 * Emulates a GNSS receiver link without hardware. Static fields hold the simulated position,
 * drift, static flag, heading, yaw, map zoom and playback settings; every instance shares them,
 * and some are kept in shared preferences. start3 starts a worker thread that reports the link up
 * and then either generates epochs or replays a file. Between outputs that thread flushes the
 * replies that sendBytes queued while splitting written bytes into command lines. send reports the
 * disconnect reason, drops the handler and interrupts the worker.
 */
package app.cytero;

import android.content.Context;
import android.content.SharedPreferences;

import com.bratania.device.GpsDeviceType;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import app.activity.AppHelper;
import app.files.GeodeticPoint;
import app.files.LatLon;
import app.io.DisconnectReason;
import device.protocol2.HexTextDevice;
import gnss.receiver.ConnectionType;

/**
 * Simulated GNSS receiver (connection type DEMO): once a second it sends an RTK fixed position
 * at the demo position (moving by the drift per second unless static) as NMEA, and it answers the
 * receiver commands (SET, GET, GETALL, LOG) like the receiver does. With NMEA playback on, it
 * sends the lines of the playback file instead, one epoch (up to each GGA) a second.
 */
public class GpsDemoIo extends HexTextDevice {
    private static final String PREFS = "GpsDemoIo";
    /**
     * Guards basePosition, currentPosition and drift; the other static settings are assigned
     * without it.
     */
    private static final Object lock = new Object();

    /**
     * basePosition is what applyPosition restores and savePosition stores; currentPosition is what
     * simulate advances and reports.
     */
    private static final GeodeticPoint basePosition = new GeodeticPoint(45.0, 9.0, 100.0);
    private static final GeodeticPoint currentPosition = new GeodeticPoint(45.0, 9.0, 100.0);
    private static final LatLon drift = new LatLon(0.0, 0.0);
    private static boolean staticMode = true;
    private static float heading = 0.0f;
    private static float yaw = 0.0f;
    private static float mapZoom = 15.0f;
    private static boolean nmeaPlayback = false;
    private static String nmeaPlaybackFile = "";

    private final GpsDeviceType device;
    /**
     * Seeded so that GET of these names answers OK from the start; SET adds or overwrites entries.
     */
    private final Map<String, String> values = new HashMap<>();
    /**
     * Holds the partial command line until a CR or LF arrives.
     */
    private final StringBuilder input = new StringBuilder();
    /**
     * Filled by reply on the writer's thread and drained by the worker in flushReplies.
     */
    private final StringBuilder replies = new StringBuilder();
    private Thread thread = null;

    public GpsDemoIo(GpsDeviceType type) {
        super("GPSDemoIO");
        device = type;
        values.put("DEVICE.INFO.MODEL", "DEMO");
        values.put("DEVICE.INFO.SERIAL", "DEMO0001");
        values.put("DEVICE.SYS_MODE", "ROVER");
        values.put("DEVICE.CUR_DATALINK", "NONE");
        values.put("BLUETOOTH.MODEL", "DEMO");
        values.put("DEVICE.POWER_SOURCE", "BATTERY");
        values.put("DEVICE.POWER_LEVEL", "80");
    }

    // ---- settings of the simulated position ----

    public static void setPosition(GeodeticPoint pos, boolean asBase) {
        // The current position always moves; the base position moves only with asBase, so a later
        // applyPosition returns to whichever base was set last.
        synchronized (lock) {
            currentPosition.set(pos.latitude, pos.longitude, pos.altitude);
            if (asBase) {
                basePosition.set(pos.latitude, pos.longitude, pos.altitude);
            }
        }
    }

    /** Clears pos and the drift: the position is set from the map next. */
    public static void resetPosition(GeodeticPoint pos) {
        // pos receives the base position and the drift is zeroed, so a non-static simulation stops
        // moving until a new drift is set.
        synchronized (lock) {
            pos.set(basePosition.latitude, basePosition.longitude, basePosition.altitude);
            drift.latitude = 0.0;
            drift.longitude = 0.0;
        }
    }

    public static void fillCurrentPosition(GeodeticPoint pos) {
        synchronized (lock) {
            pos.set(currentPosition.latitude, currentPosition.longitude, currentPosition.altitude);
        }
    }

    public static void getBasePosition(GeodeticPoint pos, boolean[] isStatic) {
        synchronized (lock) {
            pos.set(basePosition.latitude, basePosition.longitude, basePosition.altitude);
            // isStatic acts as an out-parameter and is written only when it is non-null and
            // non-empty.
            if (isStatic != null && isStatic.length > 0) {
                isStatic[0] = staticMode;
            }
        }
    }

    /** The simulated receiver starts again from the base position. */
    public static void applyPosition() {
        synchronized (lock) {
            currentPosition.set(basePosition.latitude, basePosition.longitude, basePosition.altitude);
        }
    }

    /** Degrees per second; fills out (or a new LatLon when null). */
    public static LatLon getPositionDrift(LatLon out) {
        synchronized (lock) {
            LatLon r = out != null ? out : new LatLon(0.0, 0.0);
            r.latitude = drift.latitude;
            r.longitude = drift.longitude;
            return r;
        }
    }

    /**
     * A null drift zeroes both components.
     */
    public static void setPositionDrift(LatLon d) {
        synchronized (lock) {
            drift.latitude = d == null ? 0.0 : d.latitude;
            drift.longitude = d == null ? 0.0 : d.longitude;
        }
    }

    public static boolean isStatic() {
        return staticMode;
    }

    public static void setStatic(boolean s) {
        staticMode = s;
    }

    public static void setStaticMode(boolean s) {
        staticMode = s;
    }

    public static float getHeading() {
        return heading;
    }

    public static void setHeading(float h) {
        heading = h;
    }

    public static float getYaw() {
        return yaw;
    }

    public static void setYaw(float y) {
        yaw = y;
    }

    public static float getMapZoom() {
        return mapZoom;
    }

    public static void setMapZoom(float zoom) {
        mapZoom = zoom;
    }

    public static boolean isNmeaPlayback() {
        return nmeaPlayback;
    }

    /** A null file keeps the file chosen before. */
    public static void setNmeaPlayback(boolean on, String file) {
        // The worker picks simulation or playback once, when start3 runs, so a change takes effect
        // on the next start; getDecoder reads the flag on each call.
        nmeaPlayback = on;
        if (file != null) {
            nmeaPlaybackFile = file;
        }
    }

    public static String getNmeaPlaybackFile() {
        return nmeaPlaybackFile;
    }

    private static SharedPreferences prefs() {
        return AppHelper.getAppContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /**
     * Stores the base position, not the current one, as strings so that the full double value
     * round-trips; drift, heading and playback settings are not written here.
     */
    public static void savePosition() {
        synchronized (lock) {
            prefs().edit()
                    .putString("lat", Double.toString(basePosition.latitude))
                    .putString("lon", Double.toString(basePosition.longitude))
                    .putString("h", Double.toString(basePosition.altitude))
                    .putBoolean("static", staticMode)
                    .putFloat("zoom", mapZoom)
                    .apply();
        }
    }

    public static void loadPosition() {
        SharedPreferences p = prefs();
        synchronized (lock) {
            try {
                // All three strings are parsed before set runs, so one malformed value throws
                // first and leaves every base coordinate unchanged.
                basePosition.set(Double.parseDouble(p.getString("lat", Double.toString(basePosition.latitude))),
                        Double.parseDouble(p.getString("lon", Double.toString(basePosition.longitude))),
                        Double.parseDouble(p.getString("h", Double.toString(basePosition.altitude))));
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            // These load even when the coordinates failed to parse.
            staticMode = p.getBoolean("static", staticMode);
            mapZoom = p.getFloat("zoom", mapZoom);
        }
    }

    public static void saveNmeaPlaybackSettings() {
        prefs().edit().putBoolean("playback", nmeaPlayback).putString("playbackFile", nmeaPlaybackFile).apply();
    }

    // ---- the link ----

    @Override
    public boolean validate(String params) {
        return true;
    }

    @Override
    public void start3() {
        // nmeaPlayback is read once here, so the mode stays fixed for this thread's life.
        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // The status is reported before any data is sent.
                if (handler != null) {
                    handler.onStatus(true);
                }
                if (nmeaPlayback) {
                    playback();
                } else {
                    simulate();
                }
            }
        }, "GPSDemoIO");
        thread.start();
    }

    @Override
    public void send(DisconnectReason reason) {
        if (handler != null) {
            handler.onRecord(reason);
        }
        // The handler is cleared before the interrupt. The worker ends at its next sleep or loop
        // check.
        handler = null;
        if (thread != null) {
            thread.interrupt();
            thread = null;
        }
    }

    @Override
    public ConnectionType getDecoder() {
        return nmeaPlayback ? ConnectionType.DEMO_NMEA_PLAYBACK : ConnectionType.DEMO;
    }

    @Override
    public GpsDeviceType getDevice() {
        return device;
    }

    /** Commands written to the receiver are answered at once. */
    @Override
    public boolean sendBytes(int count, byte[] bytes) {
        // Each byte becomes the char with the same value 0 to 255. CR or LF ends a line; the empty
        // line between CR and LF is skipped, and characters past 1024 in one line are dropped.
        // answer runs on the caller's thread while it holds the input lock.
        synchronized (input) {
            for (int i = 0; i < count; i++) {
                char c = (char) (bytes[i] & 0xFF);
                if (c == '\r' || c == '\n') {
                    if (input.length() > 0) {
                        answer(input.toString());
                        input.setLength(0);
                    }
                } else if (input.length() < 1024) {
                    input.append(c);
                }
            }
        }
        return true;
    }

    private void answer(String cmd) {
        // The limit of 3 keeps commas in a value: "SET,DEVICE.SYS_MODE,BASE" gives the verb SET,
        // the key DEVICE.SYS_MODE and the value BASE. Only the verb is upper-cased, and an unknown
        // verb gets no reply.
        String[] f = cmd.split(",", 3);
        String verb = f[0].toUpperCase(Locale.ROOT);
        if (verb.equals("SET") && f.length > 1) {
            // A SET without a value stores "", and the reply echoes the whole command line.
            values.put(f[1], f.length > 2 ? f[2] : "");
            reply("@GNSS," + cmd + ",OK");
        } else if (verb.equals("GET") && f.length > 1) {
            String v = values.get(f[1]);
            reply(v == null ? "@GNSS,GET," + f[1] + ",ERROR,1" : "@GNSS,GET," + f[1] + ",OK," + v);
        } else if (verb.equals("GETALL")) {
            // One line per entry, in HashMap order, then a closing GETALL line.
            for (Map.Entry<String, String> e : values.entrySet()) {
                reply("@GNSS,GET," + e.getKey() + ",OK," + e.getValue());
            }
            reply("@GNSS,GETALL,OK");
        } else if (verb.equals("LOG") || verb.equals("LOGALL")) {
            reply("@GNSS," + cmd + ",OK");
        }
    }

    /**
     * Bitwise CRC-8 taken least significant bit first, starting at 0xFF with 0xE0 (0x07
     * bit-reversed) and no final XOR, so the result is 0 to 255. It covers only the text before
     * the asterisk.
     */
    private static int crc8(String text) {
        int crc = 0xFF;
        for (byte b : text.getBytes(StandardCharsets.US_ASCII)) {
            crc ^= b & 0xFF;
            for (int k = 0; k < 8; k++) {
                crc = (crc & 1) != 0 ? (crc >>> 1) ^ 0xE0 : crc >>> 1;
            }
        }
        return crc;
    }

    /** Replies leave from the link's own thread, as a receiver's would. */
    private void reply(String text) {
        synchronized (replies) {
            // Each reply becomes text*HH with CR LF, where HH is the CRC as two upper-case hex
            // digits.
            replies.append(String.format(Locale.ROOT, "%s*%02X\r\n", text, crc8(text)));
        }
    }

    private void flushReplies() {
        String out;
        synchronized (replies) {
            // The buffer is swapped out under the lock and sent outside it, so reply is not
            // blocked while the bytes are dispatched.
            out = replies.toString();
            replies.setLength(0);
        }
        if (!out.isEmpty()) {
            emit(out);
        }
    }

    private void nmea(String body) {
        int x = 0;
        // The NMEA checksum XORs every character between $ and *: the body "AB" gives 0x41 ^ 0x42
        // = 0x03, so the line is "$AB*03".
        for (int i = 0; i < body.length(); i++) {
            x ^= body.charAt(i);
        }
        emit(String.format(Locale.ROOT, "$%s*%02X\r\n", body, x));
    }

    private void emit(String text) {
        byte[] b = text.getBytes(StandardCharsets.US_ASCII);
        dispatchBytes(b.length, b);
    }

    /**
     * Degrees become degrees and decimal minutes: latitude 45.5 gives "4530.0000000,N" and
     * longitude -9.25 gives "00915.0000000,W". Zero counts as N or E.
     */
    private static String angle(double deg, boolean lat) {
        double a = Math.abs(deg);
        int d = (int) a;
        double m = (a - d) * 60.0;
        return String.format(Locale.ROOT, lat ? "%02d%010.7f,%s" : "%03d%010.7f,%s", d, m,
                lat ? (deg >= 0 ? "N" : "S") : (deg >= 0 ? "E" : "W"));
    }

    private void simulate() {
        while (!Thread.currentThread().isInterrupted()) {
            double lat, lon, h;
            synchronized (lock) {
                // The drift is added once per loop, which takes about a second, so it acts as
                // degrees per epoch.
                if (!staticMode) {
                    currentPosition.latitude += drift.latitude;
                    currentPosition.longitude += drift.longitude;
                }
                lat = currentPosition.latitude;
                lon = currentPosition.longitude;
                h = currentPosition.altitude;
            }
            // The time is UTC with hundredths always .00, and the date is written as DDMMYY.
            Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
            String time = String.format(Locale.ROOT, "%02d%02d%02d.00", c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), c.get(Calendar.SECOND));
            String date = String.format(Locale.ROOT, "%02d%02d%02d", c.get(Calendar.DAY_OF_MONTH), c.get(Calendar.MONTH) + 1, c.get(Calendar.YEAR) % 100);
            // The GGA line reports fix quality 4 with 12 satellites, HDOP 0.6 and the current
            // height. The other sentences carry fixed satellite and accuracy values, and RMC
            // carries speed 0 with the heading as course.
            nmea(String.format(Locale.ROOT, "GPGGA,%s,%s,%s,4,12,0.6,%.3f,M,0.000,M,1.0,0000", time, angle(lat, true), angle(lon, false), h));
            nmea("GPGSA,A,3,01,03,06,09,14,17,19,22,,,,,1.2,0.6,1.0");
            nmea("GPGSV,2,1,08,01,65,045,48,03,42,120,45,06,30,200,42,09,15,310,38");
            nmea("GPGSV,2,2,08,14,55,270,46,17,25,080,40,19,38,160,44,22,12,350,36");
            nmea(String.format(Locale.ROOT, "GPRMC,%s,A,%s,%s,%.2f,%.2f,%s,,,D", time, angle(lat, true), angle(lon, false), 0.0, heading, date));
            nmea(String.format(Locale.ROOT, "GPGST,%s,0.5,0.008,0.008,0.0,0.008,0.008,0.015", time));
            // Ten 100 ms naps let queued replies go out within about 100 ms while epochs stay
            // about a second apart.
            for (int i = 0; i < 10; i++) {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    return;
                }
                flushReplies();
            }
        }
    }

    private void playback() {
        // The file name is read when playback starts and the lines are decoded as US-ASCII.
        try (BufferedReader r = new BufferedReader(new InputStreamReader(new FileInputStream(nmeaPlaybackFile), StandardCharsets.US_ASCII))) {
            String line;
            while (!Thread.currentThread().isInterrupted() && (line = r.readLine()) != null) {
                // readLine strips the line end, so CR LF is added back. Replies go out only after
                // each line, so one may wait up to a second behind a GGA pause.
                emit(line + "\r\n");
                flushReplies();
                if (line.contains("GGA,")) {
                    Thread.sleep(1000);
                }
            }
        } catch (IOException e) {
            // A missing file or read error disconnects from the worker itself: send reports
            // DatalinkLost, clears the handler and interrupts this thread.
            send(DisconnectReason.DatalinkLost);
        } catch (InterruptedException e) {
            // stopped
        }
    }
}
