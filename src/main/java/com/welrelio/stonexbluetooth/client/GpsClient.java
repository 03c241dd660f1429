/*
 * Reads position and attitude data from a Bluetooth receiver on its own thread and delivers it as
 * GpsData through callbacks. connect() starts the thread once. run() opens an RFCOMM socket and
 * sends four setup commands. It then feeds each received character to an NmeaParser and folds
 * every parsed GGA, GST or GEINS sentence into the latest-value fields below. After a parsed
 * sentence it may build a packet. Packets and the connect, error and disconnect events are posted
 * to a Handler bound to the constructing thread, so listeners run there. A timer thread shares the
 * throttle flag, and stopRequested and connected are guarded by this object's monitor.
 */
package com.welrelio.stonexbluetooth.client;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.Handler;

import androidx.annotation.Keep;

import com.welrelio.stonexbluetooth.utils.BrataniaLog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import nmea2.GeinsSentence;
import nmea2.GgaSentence;
import nmea2.GstFullSentence;
import nmea2.GstSentence;
import nmea2.NmeaSentence;

/**
 * Extends Thread, so run() is the reader loop and the instance can be started only once.
 */
public class GpsClient extends Thread {

    private static final BrataniaLog LOGGER = new BrataniaLog("GpsClient");

    private BluetoothAdapter adapter;
    private BluetoothDevice device;
    /**
     * Passed unchanged into each packet that run() builds.
     */
    private double zCorrection;

    private Handler handler;
    /**
     * Guarded by this object's monitor: requestStop() writes it on the caller's thread, and the
     * reader thread reads it before connecting and once per read.
     */
    private boolean stopRequested;

    /**
     * Set by the first successful connect() and never reset, so a client connects at most once and
     * a new instance is needed to reconnect.
     */
    private boolean connectStarted;
    /**
     * Guarded by this object's monitor; it is true from a successful socket connect until the
     * reader has closed its streams.
     */
    private boolean connected;

    private OnAvailableData positionListener;

    /**
     * Package-private so ConnectNotifier and DisconnectNotifier can read it when their posted
     * tasks run.
     */
    OnStatusListener statusListener;

    private NmeaParser parser;

    /**
     * Hold the latest values from the most recent sentence of each type. They persist across
     * sentences, so one packet can combine the GGA position with the last GST or GEINS figures.
     */
    private double latitude = 0.0;
    private double longitude = 0.0;
    private double altitudeOrto = 0.0;
    private double altitudeElli = 0.0;
    private double latLonError = 0.0;
    private double altError = 0.0;
    private int fixQuality = 0;
    private int fixQualityGeins = 0;
    private int hour = 0;
    private int min = 0;
    private int sec = 0;
    /**
     * Only ever set to true, never cleared; together these flags choose which of the two packet
     * kinds run() builds.
     */
    private boolean hasGgaData = false;
    private boolean hasStData = false;
    private boolean hasGeinsData = false;
    private double errLatitudeGeins = 0.0;
    private double errLongitudeGeins = 0.0;
    private double errAltitudeGeins = 0.0;
    private double pitch = 0.0;
    private double roll = 0.0;
    private double yaw = 0.0;
    private double errPitch = 0.0;
    private double errRoll = 0.0;
    private double errYaw = 0.0;
    private double l1mm = 0.0;
    /**
     * The reader sets it after each GEINS-based packet and the timer clears it every 200 ms, so at
     * most one such packet goes out per timer period.
     */
    private boolean throttled = false;

    private Timer timer;

    @Keep
    public GpsClient(BluetoothAdapter adapter, BluetoothDevice device, double zCorrection, OnAvailableData positionListener, OnStatusListener statusListener) {
        this.adapter = adapter;
        this.device = device;
        this.zCorrection = zCorrection;

        // new Handler() binds to the Looper of the constructing thread. The client must therefore
        // be built on a thread that has one, and every callback runs on that thread.
        handler = new Handler();
        stopRequested = false;

        connectStarted = false;
        connected = false;

        this.positionListener = positionListener;
        this.statusListener = statusListener;

        parser = new NmeaParser();

        // clears the throttle flag every 200 ms
        timer = new Timer(true);
        // The timer thread is a daemon, and its first run at delay 0 leaves the client
        // unthrottled; requestStop() and the end of run() both cancel it.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                throttled = false;
            }
        }, 0, 200);
    }

    /**
     * This sets the flag and stops the throttle timer. The reader checks the flag before connecting and between reads, so a
     * blocked read delays the stop until data arrives or the socket fails.
     */
    public void requestStop() {
        // Taking the lock makes the flag write visible to the reader thread, which reads it under
        // the same monitor.
        synchronized (this) {
            stopRequested = true;
        }
        timer.cancel();
    }

    /**
     * Failures are logged and swallowed, so a failed setup command does not stop the following
     * ones or the read loop; getBytes() uses the platform default charset.
     */
    public void writeCommand(OutputStream os, String msg) {
        try {
            os.write(msg.getBytes());
        } catch (IOException e) {
            LOGGER.logError("Error write message: " + e.getMessage());
        }
    }

    public synchronized boolean isConnected() {
        return connected;
    }

    /**
     * Returns false without starting anything when there is no device or connect() was already
     * called. The flag also keeps a second start() from throwing, since a Thread can be started
     * only once.
     */
    public boolean connect() {

        // verify all parameters
        if (device == null || connectStarted) {
            LOGGER.logError("Error try connection: device null or already connected");
            return false;
        }

        connectStarted = true;
        start();
        return true;
    }

    @Override
    @Keep
    public void run() {

        // An active discovery scan slows down the RFCOMM connection, so it is stopped first.
        if (adapter.isDiscovering())
            adapter.cancelDiscovery();

        // Each read fills at most these 512 chars. A sentence may span two reads because the
        // parser keeps its state between chunks.
        char[] buffer = new char[512];

        int count;
        BufferedReader br = null;
        BluetoothSocket socket = null;

        // stopped before connecting: leave without any notification
        synchronized (this) {
            if (stopRequested)
                return;
        }

        try {

            // Standard Serial Port Profile service UUID.
            socket = device.createRfcommSocketToServiceRecord(
                    UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
            // Blocks until connected. A failure throws IOException, which posts an error packet
            // and then the disconnect event.
            socket.connect();

            // Set before the connect event is posted, so a listener calling isConnected() from
            // onDeviceConnect sees true.
            synchronized (this) {
                connected = true;
            }

            handler.post(new ConnectNotifier(this));

            // The setup commands go out in this order before any reading, each terminated by CR
            // LF.
            writeCommand(socket.getOutputStream(), "SET,SENSOR.FREQUENCY,5\r\n");

            writeCommand(socket.getOutputStream(), "SET,DEVICE.ANT_MEASURE,4|10\r\n");

            writeCommand(socket.getOutputStream(), "SET,SENSOR.ENABLE\r\n");

            writeCommand(socket.getOutputStream(), "LOG,GEINS,ONTIME,5Hz\r\n");

            br = new BufferedReader(new InputStreamReader(socket.getInputStream()),
                    1024);

            // The stop flag is checked only between reads. read() returns -1 at end of stream,
            // which also ends the loop.
            do {
                synchronized (this) {
                    if (stopRequested)
                        break;
                }

                count = br.read(buffer, 0, buffer.length);

                if (count < 0)
                    break;

                // Example: for "$GPGGA,...*4F\r\n", '$' restarts the parser, body characters are
                // fed, '*' switches to the checksum and '\r' parses the sentence. parseSentence()
                // clears ready, so the following '\n' is ignored until the next '$' or '@'.
                for (int i = 0; i < count; ++i) {
                    char ch = buffer[i];
                    // if start sentence
                    if (ch == '$' || ch == '@') {
                        // A start character discards any unfinished sentence, so a line cut off
                        // part-way is dropped rather than merged with the next one.
                        parser.start();
                    } else if (parser.isReady()) {
                        // if end sentence
                        if (ch == '\r' || ch == '\n') {
                            // Null when the checksum fails or the type is not one the parser
                            // builds; such lines change no state here.
                            NmeaSentence s = parser.parseSentence();

                            if (s != null) {
                                // 1: GGA
                                if (s.getType() == 1) {
                                    // first we verify to set flag
                                    if (!hasGgaData) {
                                        hasGgaData = true;
                                    }
                                    GgaSentence gga = (GgaSentence) s;
                                    // Every sentence type overwrites the shared time, so a packet
                                    // carries the time of the last sentence parsed, which is not
                                    // necessarily the time of the position.
                                    hour = gga.getHour();
                                    min = gga.getMinute();
                                    sec = gga.getSecond();

                                    latitude = gga.getLatitude();
                                    longitude = gga.getLongitude();
                                    altitudeOrto = gga.getAltitude();
                                    fixQuality = gga.getFixQuality();

                                // 2: GST
                                } else if (s.getType() == 2) {

                                    // GST and GGQ both feed the same error fields and flag, so
                                    // whichever arrived last supplies latLonError and altError.
                                    if (!hasStData) {
                                        hasStData = true;
                                    }
                                    GstFullSentence stf = (GstFullSentence) s;

                                    hour = stf.getHour();
                                    min = stf.getMinute();
                                    sec = stf.getSecond();

                                    latLonError = stf.getLatLonError();
                                    altError = stf.getAltError();

                                // 3: GGQ
                                } else if (s.getType() == 3) {

                                    if (!hasStData) {
                                        hasStData = true;
                                    }

                                    GstSentence st = (GstSentence) s;

                                    hour = st.getHour();
                                    min = st.getMinute();
                                    sec = st.getSecond();

                                    latLonError = st.getLatLonError();
                                    altError = st.getAltError();

                                // 4: GEINS
                                } else if (s.getType() == 4) {

                                    if (!hasGeinsData) {
                                        hasGeinsData = true;
                                    }

                                    GeinsSentence gs = (GeinsSentence) s;

                                    hour = gs.getHours();
                                    min = gs.getMinutes();
                                    sec = gs.getSeconds();

                                    // GEINS supplies the ellipsoidal altitude, the attitude and
                                    // its own error estimates; latitude and longitude still come
                                    // only from GGA.
                                    altitudeElli = gs.getAltitude();
                                    fixQualityGeins = gs.getFixQuality();
                                    errLatitudeGeins = gs.getErrLatitude();
                                    errLongitudeGeins = gs.getErrLongitude();
                                    errAltitudeGeins = gs.getErrAltitude();
                                    pitch = gs.getPitch();
                                    roll = gs.getRoll();
                                    yaw = gs.getHeading();
                                    errPitch = gs.getErrPitch();
                                    errRoll = gs.getErrRoll();
                                    errYaw = gs.getErrYaw();
                                    l1mm = gs.getL1mm();

                                }

                                // Create Data packet with GGA and ST
                                if (positionListener != null && (hasGgaData && hasStData && !hasGeinsData)) {
                                    GpsData data = GpsData.createStoneData(hour, min, sec, device, latitude, longitude, 0, altitudeOrto, latLonError, altError,
                                            fixQuality, fixQualityGeins, zCorrection, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, false);
                                    handler.post(new BrataniaDataPacket(data));
                                }
                                // Create Data packet with GEINS and GGA
                                if (positionListener != null && (hasGeinsData && hasGgaData && !throttled)) {
                                    // Set before posting, so later sentences in the same period
                                    // skip this branch until the timer clears the flag.
                                    throttled = true;
                                    LOGGER.logInfo(hour + ":" + min + ":" + sec + "  Lat:" + latitude + " Long:" + longitude + " altitudeorto:" + altitudeOrto + " altitudeelli:" + altitudeElli + "  fix:" + fixQuality);
                                    GpsData data = GpsData.createStoneData(hour, min, sec, device, latitude, longitude, altitudeElli, altitudeOrto, latLonError, altError, fixQuality, fixQualityGeins, zCorrection,
                                            errLatitudeGeins, errLongitudeGeins, errAltitudeGeins, pitch, roll, yaw, errPitch, errRoll, errYaw, l1mm, true);
                                    handler.post(new BrataniaDataPacket(data));
                                }
                            }
                        } else if (ch == '*') {
                            parser.startChecksum();
                        } else
                            parser.feed(ch);
                    }
                }
            } while (true);

        } catch (IOException e) {
            // Catches failures from socket creation, connect, the stream getters and read();
            // writeCommand handles its own write errors.
            LOGGER.logError("Error connection: " + e.getMessage());
            final String message = "Error connection: " + e.getMessage();
            handler.post(new BrataniaErrorPacket(message));

        } finally {
            // The reader is closed before the socket, and close failures are ignored so both
            // closes are attempted.
            if (br != null) {
                try {
                    br.close();
                } catch (IOException ignored) {
                }
            }
            if (socket != null) {
                try {
                    socket.close();
                } catch (IOException ignored) {
                }
            }
        }

        synchronized (this) {
            // Cleared only after the socket has been closed.
            connected = false;
        }

        timer.cancel();
        // Reached after a stop, end of stream or IOException. On these paths the disconnect event
        // follows any error event in the Handler's queue.
        handler.post(new DisconnectNotifier(this));
    }

    @Keep
    public interface OnStatusListener {
        @Keep
        void onDeviceConnect();

        @Keep
        void onDeviceDisconnect();

        @Keep
        void onConnectionError(String error);
    }

    @Keep
    public interface OnAvailableData {
        @Keep
        void onAvailablePosition(GpsData data);
    }

    /**
     * Reads positionListener when the task runs, not when it is posted.
     */
    private class BrataniaDataPacket implements Runnable {

        private GpsData data;

        @Keep
        public BrataniaDataPacket(GpsData data) {
            this.data = data;
        }

        @Keep
        @Override
        public void run() {
            if (positionListener != null)
                positionListener.onAvailablePosition(data);
        }
    }

    private class BrataniaErrorPacket implements Runnable {
        private String message;

        @Keep
        public BrataniaErrorPacket(String message) {
            this.message = message;
        }

        @Override
        public void run() {
            if (statusListener != null)
                statusListener.onConnectionError(message);
        }
    }
}
