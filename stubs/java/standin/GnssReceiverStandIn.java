package standin;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Stand-in for a GNSS receiver of the "@GNSS" dialect (a device, not rebuilt): a TCP server on
 * 127.0.0.1 that the app reaches through its own Wi-Fi link (gnss.receiver.GpsWifiIo, port
 * parameters "127.0.0.1|port").
 *
 * It answers the command protocol (SET, GET, GETALL, LOG) with "@GNSS,..." replies carrying
 * CRC-8/ROHC, keeps the values that SET gives, records every command it received, ignores other
 * bytes written to it (corrections), and streams NMEA (GGA, GSA, GSV, RMC, GST, ZDA, VTG) and
 * "@GEDOP"/"@GESNR" once a second from its position and satellites. A receiver with a tilt sensor
 * (setAttitude) or an IMU (setInsSolution) also sends "@GEPOSE" / "@GEINS" half a second after each
 * epoch, in a write of their own ("@GEPOSE" first), as such a receiver's sensor output does.
 *
 * From a test: {@code GnssReceiverStandIn r = GnssReceiverStandIn.start(); ... r.getPort();
 * r.receivedCommands(); r.close();}
 */
public class GnssReceiverStandIn implements AutoCloseable {

    /** One tracked satellite: system talker (GP, GL, GB, GA), PRN, elevation, azimuth, SNR. */
    public static final class Sat {
        final String talker;
        final int prn, elevation, azimuth, snr;

        public Sat(String talker, int prn, int elevation, int azimuth, int snr) {
            this.talker = talker;
            this.prn = prn;
            this.elevation = elevation;
            this.azimuth = azimuth;
            this.snr = snr;
        }
    }

    private final ServerSocket server;
    private final Map<String, String> values = Collections.synchronizedMap(new LinkedHashMap<>());
    private final List<String> commands = Collections.synchronizedList(new ArrayList<>());
    private final List<Sat> sats = new ArrayList<>();
    private final java.util.Set<String> refused = Collections.synchronizedSet(new java.util.HashSet<>());
    private volatile OutputStream out;
    private volatile boolean running = true;
    private volatile long ignoredBytes;
    private final java.io.ByteArrayOutputStream rawInput = new java.io.ByteArrayOutputStream();
    private double lat = 45.0, lon = 9.0, height = 120.0;
    private int fixQuality = 4;
    private double[] attitude; // pitch, roll, yaw (degrees) of the tilt sensor; null: no sensor output
    private double[] ins; // the IMU's tilt-compensated pole tip: lat, lon, height, quality flags; null: none

    private GnssReceiverStandIn(int port) throws IOException {
        server = new ServerSocket(port, 1, InetAddress.getLoopbackAddress());
        values.put("DEVICE.INFO.MODEL", "STANDIN");
        values.put("DEVICE.INFO.SERIAL", "SN0001");
        values.put("DEVICE.INFO.FIRMWARE_VER", "1.0.0");
        values.put("DEVICE.INFO.HARDWARE_VER", "1.0");
        values.put("DEVICE.STATUS", "0");
        values.put("DEVICE.SYS_MODE", "ROVER");
        values.put("DEVICE.CUR_DATALINK", "NONE");
        values.put("DEVICE.AVAILABLE_DATALINK", "NONE|UHF|NETWORK|BLUE|EXT");
        values.put("DEVICE.POWER_LEVEL", "80%");
        values.put("DEVICE.EXPIRE_DATE", "20991231");
        values.put("DEVICE.RECORD.STATUS", "501");
        values.put("GPS.ELE_MASK", "10");
        values.put("GPS.OBSERVE", "DISABLE");
        values.put("RADIO.CHANNEL", "1");
        values.put("RADIO.FREQUENCY", "463.125");
        values.put("NETWORK.MODE", "GPRS");
        values.put("NETWORK.STATUS", "0431");
        values.put("NETWORK.MOUNTPOINTLIST", "MOUNT1|MOUNT2");
        values.put("DEVICE.WIFI.MODE", "MASTER");
        values.put("DEVICE.WIFI.AVAILABLE_MODE", "MASTER|CLIENT");
        values.put("DEVICE.WIFI.SSID", "");
        values.put("DEVICE.WIFI.LIST", "OFFICE|FIELD");
        values.put("BLUETOOTH.MODEL", "STANDIN_BT");
        sats.add(new Sat("GP", 5, 62, 45, 47));
        sats.add(new Sat("GP", 12, 35, 130, 42));
        sats.add(new Sat("GP", 24, 18, 250, 36));
        sats.add(new Sat("GL", 70, 50, 300, 40));
        sats.add(new Sat("GB", 14, 28, 200, 38));
        sats.add(new Sat("GA", 3, 40, 80, 41));
        Thread t = new Thread(this::serve, "gnss-standin");
        t.setDaemon(true);
        t.start();
    }

    /** Starts on a free loopback port. */
    public static GnssReceiverStandIn start() throws IOException {
        return new GnssReceiverStandIn(0);
    }

    public int getPort() {
        return server.getLocalPort();
    }

    /** The commands received so far, without their line ends. */
    public List<String> receivedCommands() {
        synchronized (commands) {
            return new ArrayList<>(commands);
        }
    }

    /** From now on the receiver refuses SET of this key (as it refuses a wrong registration code). */
    public void refuse(String key) {
        refused.add(key);
    }

    /** Sets a value the receiver reports (as its own settings screen would). */
    public void setValue(String key, String value) {
        values.put(key, value);
    }

    public String getValue(String key) {
        return values.get(key);
    }

    /** Every byte received so far, commands and corrections alike. */
    public byte[] rawInput() {
        synchronized (rawInput) {
            return rawInput.toByteArray();
        }
    }

    public long ignoredBytes() {
        return ignoredBytes;
    }

    public synchronized void setPosition(double lat, double lon, double height, int fixQuality) {
        this.lat = lat;
        this.lon = lon;
        this.height = height;
        this.fixQuality = fixQuality;
    }

    /** From now on the tilt sensor reports this attitude (degrees) in "@GEPOSE", the pole held still (locked, ready). */
    public synchronized void setAttitude(double pitch, double roll, double yaw) {
        attitude = new double[]{pitch, roll, yaw};
    }

    /** From now on the IMU reports this pole tip (its tilt-compensated position) in "@GEINS", with these quality flags, an epoch old. */
    public synchronized void setInsSolution(double lat, double lon, double height, int qualityFlags) {
        ins = new double[]{lat, lon, height, qualityFlags};
    }

    @Override
    public void close() {
        running = false;
        try {
            server.close();
        } catch (IOException ignored) {
        }
    }

    private void serve() {
        while (running) {
            try (Socket s = server.accept()) {
                out = s.getOutputStream();
                Thread streamer = new Thread(this::stream, "gnss-standin-nmea");
                streamer.setDaemon(true);
                streamer.start();
                read(s.getInputStream());
            } catch (IOException e) {
                // client gone or server closed
            } finally {
                out = null;
            }
        }
    }

    private void read(InputStream in) throws IOException {
        StringBuilder line = new StringBuilder();
        int c;
        while (running && (c = in.read()) >= 0) {
            synchronized (rawInput) {
                rawInput.write(c);
            }
            if (c == '\n' || c == '\r') {
                if (line.length() > 0) {
                    handle(line.toString());
                    line.setLength(0);
                }
            } else if (c >= 0x20 && c < 0x7F && line.length() < 1024) {
                line.append((char) c);
            } else {
                ignoredBytes += line.length() + 1;
                line.setLength(0);
            }
        }
    }

    private void handle(String cmd) {
        String[] f = cmd.split(",", 3);
        String verb = f[0].toUpperCase(Locale.ROOT);
        switch (verb) {
            case "SET": {
                commands.add(cmd);
                String key = f.length > 1 ? f[1] : "";
                String val = f.length > 2 ? f[2] : "";
                if (refused.contains(key)) {
                    reply("@GNSS," + cmd + ",ERROR");
                    break;
                }
                values.put(key, val);
                reply("@GNSS," + cmd + ",OK");
                break;
            }
            case "GET": {
                commands.add(cmd);
                String key = f.length > 1 ? f[1] : "";
                String val = values.get(key);
                reply(val == null ? "@GNSS,GET," + key + ",ERROR,1" : "@GNSS,GET," + key + ",OK," + val);
                break;
            }
            case "GETALL": {
                commands.add(cmd);
                List<Map.Entry<String, String>> all;
                synchronized (values) {
                    all = new ArrayList<>(values.entrySet());
                }
                for (Map.Entry<String, String> e : all) {
                    reply("@GNSS,GET," + e.getKey() + ",OK," + e.getValue());
                }
                reply("@GNSS,GETALL,OK");
                break;
            }
            case "LOG":
            case "LOGALL":
                commands.add(cmd);
                reply("@GNSS," + cmd + ",OK");
                break;
            default:
                ignoredBytes += cmd.length();
        }
    }

    /** CRC-8/ROHC (poly 0x07, init 0xFF, reflected, no final XOR) over the text before '*'. */
    public static int crc8(String text) {
        int crc = 0xFF;
        for (byte b : text.getBytes(StandardCharsets.US_ASCII)) {
            crc ^= b & 0xFF;
            for (int i = 0; i < 8; i++) {
                crc = (crc & 1) != 0 ? (crc >>> 1) ^ 0xE0 : crc >>> 1;
            }
        }
        return crc;
    }

    /** XOR of the bytes between '$' and '*'. */
    public static int nmeaChecksum(String body) {
        int x = 0;
        for (int i = 0; i < body.length(); i++) {
            x ^= body.charAt(i);
        }
        return x;
    }

    private void reply(String text) {
        write(String.format(Locale.ROOT, "%s*%02X\r\n", text, crc8(text)));
    }

    private void nmea(String body) {
        write(String.format(Locale.ROOT, "$%s*%02X\r\n", body, nmeaChecksum(body)));
    }

    private synchronized void write(String s) {
        OutputStream o = out;
        if (o == null) {
            return;
        }
        try {
            o.write(s.getBytes(StandardCharsets.US_ASCII));
            o.flush();
        } catch (IOException e) {
            out = null;
        }
    }

    private void stream() {
        while (running && out != null) {
            emitEpoch();
            try {
                Thread.sleep(500);
                emitSensors();
                Thread.sleep(500);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    private static String angle(double deg, boolean lat) {
        double a = Math.abs(deg);
        int d = (int) a;
        double m = (a - d) * 60.0;
        return String.format(Locale.ROOT, lat ? "%02d%010.7f,%s" : "%03d%010.7f,%s", d, m,
                lat ? (deg >= 0 ? "N" : "S") : (deg >= 0 ? "E" : "W"));
    }

    private synchronized void emitSensors() {
        String time = String.format(Locale.ROOT, "%1$tH%1$tM%1$tS.50", java.util.Calendar.getInstance(java.util.TimeZone.getTimeZone("UTC")));
        if (attitude != null) {
            reply(String.format(Locale.ROOT, "@GEPOSE,%s,%.3f,%.3f,%.3f,,1,1,,,", time, attitude[0], attitude[1], attitude[2]));
        }
        if (ins != null) {
            double[] a = attitude != null ? attitude : new double[3];
            reply(String.format(Locale.ROOT, "@GEINS,%s,%.9f,%.9f,%.4f,,,,%.3f,%.3f,%.3f,,,,,,,,,,%d,1.0", time, ins[0], ins[1], ins[2],
                    a[0], a[1], a[2], (int) ins[3]));
        }
    }

    private synchronized void emitEpoch() {
        java.util.Calendar c = java.util.Calendar.getInstance(java.util.TimeZone.getTimeZone("UTC"));
        String time = String.format(Locale.ROOT, "%02d%02d%02d.00", c.get(java.util.Calendar.HOUR_OF_DAY),
                c.get(java.util.Calendar.MINUTE), c.get(java.util.Calendar.SECOND));
        String date = String.format(Locale.ROOT, "%02d%02d%02d", c.get(java.util.Calendar.DAY_OF_MONTH),
                c.get(java.util.Calendar.MONTH) + 1, c.get(java.util.Calendar.YEAR) % 100);
        nmea(String.format(Locale.ROOT, "GNGGA,%s,%s,%s,%d,%02d,0.8,%.3f,M,0.000,M,1.0,0001", time,
                angle(lat, true), angle(lon, false), fixQuality, sats.size(), height));
        StringBuilder prns = new StringBuilder();
        for (int i = 0; i < 12; i++) {
            prns.append(',').append(i < sats.size() ? String.valueOf(sats.get(i).prn) : "");
        }
        nmea("GNGSA,A,3" + prns + ",1.5,0.8,1.2");
        for (String talker : new String[]{"GP", "GL", "GB", "GA"}) {
            List<Sat> group = new ArrayList<>();
            for (Sat s : sats) {
                if (s.talker.equals(talker)) group.add(s);
            }
            if (group.isEmpty()) continue;
            int msgs = (group.size() + 3) / 4;
            for (int m = 0; m < msgs; m++) {
                StringBuilder b = new StringBuilder(String.format(Locale.ROOT, "%sGSV,%d,%d,%02d", talker, msgs, m + 1, group.size()));
                for (int k = m * 4; k < Math.min(group.size(), m * 4 + 4); k++) {
                    Sat s = group.get(k);
                    b.append(String.format(Locale.ROOT, ",%02d,%02d,%03d,%02d", s.prn, s.elevation, s.azimuth, s.snr));
                }
                nmea(b.toString());
            }
        }
        nmea(String.format(Locale.ROOT, "GNRMC,%s,A,%s,%s,0.00,0.00,%s,,,D", time, angle(lat, true), angle(lon, false), date));
        nmea(String.format(Locale.ROOT, "GNGST,%s,0.5,0.010,0.010,0.0,0.010,0.010,0.020", time));
        nmea(String.format(Locale.ROOT, "GNZDA,%s,%02d,%02d,%04d,,", time, c.get(java.util.Calendar.DAY_OF_MONTH),
                c.get(java.util.Calendar.MONTH) + 1, c.get(java.util.Calendar.YEAR)));
        nmea("GNVTG,0.00,T,,M,0.00,N,0.00,K,D");
        reply("@GEDOP,1.5,0.8,1.2,1.0");
        StringBuilder snr = new StringBuilder("@GESNR," + sats.size());
        for (Sat s : sats) {
            snr.append(',').append(s.talker).append(s.prn).append(':').append(s.snr);
        }
        reply(snr.toString());
    }
}
