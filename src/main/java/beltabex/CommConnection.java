package beltabex;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import app.gnss.cube.SensorState;
import app.io.DisconnectReason;

import java.util.ArrayList;
import java.util.List;

/**
 * The one link to the CAN-to-Bluetooth bridge of the machine. It owns the Connection, keeps the
 * packets received from the bridge (one per id and selector, newest first) and hands each new packet
 * to the registered sinks. state is 0 before the first attempt, 1 while connected, 2 otherwise.
 */
public class CommConnection {
    private static CommConnection instance;

    /** Receives the link state of the owned connection (BluetoothConnection casts its listener to this). */
    public static class ServiceHandler implements ConnectionListener {
        public final CommConnection outer;

        public ServiceHandler(CommConnection outer) {
            this.outer = outer;
        }
    }

    public final List<CanPacket> packetQueue = new ArrayList<CanPacket>();
    public volatile int state = 0;
    public final Handler handler;
    private final List<PacketSink> sinks = new ArrayList<PacketSink>();
    private Connection connection = null;
    private DataListener dataListener = null;
    private boolean autoConnect = false;
    private long connectedSince = 0;

    protected CommConnection() {
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 1) {
                    connectedSince = System.currentTimeMillis();
                } else if (msg.what == 2 && autoConnect && connection != null
                        && msg.arg1 != DisconnectReason.ConnectionFailed.ordinal()
                        && msg.arg1 != DisconnectReason.UserRequest.ordinal()) {
                    connection.open();
                }
            }
        };
    }

    public static synchronized CommConnection getInstance() {
        if (instance == null) {
            instance = new CommConnection();
        }
        return instance;
    }

    private final app.gnss.cube.AzimuthTracker azimuthTracker = new app.gnss.cube.AzimuthTracker();

    /** The encoder distance and turn angle of the last CAN 404 packet. */
    public app.gnss.cube.AzimuthTracker getAzimuthTracker() {
        return azimuthTracker;
    }

    /** Result of waitForConnection: acquired is false when the wait timed out. */
    public static class ConnectionLock {
        public final boolean acquired;

        ConnectionLock(boolean acquired) {
            this.acquired = acquired;
        }
    }

    private final java.util.concurrent.Semaphore useLock = new java.util.concurrent.Semaphore(1);

    /**
     * Waits up to timeoutMs for exclusive use of the bridge connection (TeltanexPoller's poll);
     * when acquired, the caller must call release().
     */
    public ConnectionLock waitForConnection(long timeoutMs) {
        try {
            return new ConnectionLock(useLock.tryAcquire(timeoutMs, java.util.concurrent.TimeUnit.MILLISECONDS));
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return new ConnectionLock(false);
        }
    }

    public void release() {
        useLock.release();
    }

    /** CAN id of the indexed parameter packet: its index sits at word 0 (see CanPayloadDecoder). */
    public static final long INDEXED_PARAM_ID = 0x074;

    /**
     * An indexed value as an 8-byte CAN packet: byte 0 the index, bytes 1-4 the value in
     * thousandths as a little-endian int (GUESS: the layout is not in the tree; the index slot is
     * the one CanPayloadDecoder reads for 0x074).
     */
    public CanPacket buildIndexedPacket(app.gnss.cube.IndexedDouble data) {
        int v = (int) Math.round(data.value * 1000.0);
        return frame(INDEXED_PARAM_ID, data.index, v, v >> 8, v >> 16, v >> 24, 0, 0, 0);
    }

    /** The level data as a CAN packet (see sensors.LevelData). */
    public CanPacket encode(sensors.LevelData data) {
        return new canbus.CanFrame(sensors.LevelData.CAN_ID, data.toWords());
    }

    /** CAN ids of the packets sent to the machine (the first two as app.can.CanMessages builds them). */
    public static final long LATERAL_ID = 0x7d;
    public static final long MODE_ID = 0x93;
    /** GUESS: the Z and position packets are not in the tree; ids next to the lateral one. */
    public static final long Z_ID = 0x7e;
    public static final long POSITION_ID = 0x7f;

    /** The one framing shape of the packets built here: the id and one payload word per byte (each value's low byte). */
    private static CanPacket frame(long id, int... bytes) {
        short[] words = new short[bytes.length];
        for (int i = 0; i < bytes.length; i++) {
            words[i] = (short) (bytes[i] & 0xff);
        }
        return new canbus.CanFrame(id, words);
    }

    /**
     * The ECU dump mode (a MatrixHolder of kind 7 holding a DumpMode) as app.can.CanMessages'
     * mode packet: one byte, 1 for DumpCurrValues, else 0.
     */
    public CanPacket buildMatrixPacket(survey.network.MatrixHolder modeItem) {
        return commandSet.buildModePacket(modeItem);
    }

    /**
     * The teltanex lateral and longitudinal offsets and the heading, laid out as
     * app.can.CanMessages' location packet: offsets in mm, heading / 3.6 in thousandths, low byte
     * first, only the low 16 bits sent; bytes 2 and 5 are zero.
     */
    public CanPacket buildLateralPacket(app.gnss.cube.LateralOffset reading) {
        return commandSet.buildLocationPacket(reading);
    }

    /**
     * GUESS (layout not in the tree, in the style of the lateral packet): z in mm (2 bytes), fix
     * type code, satellite count, then quality (differential age), hdop and vdop in tenths, one
     * byte each.
     */
    public CanPacket buildZPacket(app.gnss.cube.ZOffset zo) {
        int z = (int) Math.round(zo.z * 1000.0);
        return frame(Z_ID, z, z >> 8, zo.fixType == null ? 0 : zo.fixType.getCode(), zo.count,
                Math.round(zo.quality * 10f), Math.round(zo.hdop * 10f), Math.round(zo.vdop * 10f), 0);
    }

    /**
     * GUESS (layout not in the tree, in the style of the lateral packet): fix type code, satellites
     * in use, latitude and longitude slots in hundredths (2 bytes each), altitude slot in tenths
     * (1 byte; CubeSpSender fills the three with differential age, sigma and vdop), then age.
     */
    public CanPacket buildPositionPacket(app.gnss.cube.PositionInfo pi) {
        int a = Math.round(pi.latitude * 100f);
        int b = Math.round(pi.longitude * 100f);
        int c = Math.round(pi.altitude * 10f);
        return frame(POSITION_ID, pi.fixType == null ? 0 : pi.fixType.getCode(), pi.satellitesInUse,
                a, a >> 8, b, b >> 8, c, pi.age);
    }

    /** Milliseconds of the system clock, the time stamp of packets built now. */
    public long getCurrentTimestamp() {
        return System.currentTimeMillis();
    }

    public Connection getConnection() {
        return connection;
    }

    public boolean isConnected() {
        return connection != null && connection.isConnected();
    }

    /** Replaces the connection by one to a bridge of the given type; mode 2 connects as client. */
    public synchronized void setDevice(DeviceType type, int mode) {
        disconnect();
        connection = new BluetoothConnection(type, mode);
        connection.listener = new ServiceHandler(this);
        connection.dataListener = new DataListener() {
            @Override
            public void onPacket(CanPacket packet) {
                receive(packet);
            }

            @Override
            public void onData(int len, byte[] data) {
                DataListener l = dataListener;
                if (l != null) {
                    l.onData(len, data);
                }
                splitFrames(len, data);
            }
        };
    }

    /** The bridge's message set: frames, replies (app.can.CanMessages). */
    public final CommandSet commandSet = new app.can.CanMessages();
    private final app.text.CircularBuffer received = new app.text.CircularBuffer(4096);

    /**
     * The received bytes are split into frames by the command set; each whole frame is stored
     * (receive), a broken byte or frame is skipped, and a partial frame waits for more bytes.
     */
    void splitFrames(int len, byte[] data) {
        synchronized (received) {
            if (!received.write(data, len)) {
                received.reset();
                return;
            }
            while (received.available() > 0) {
                int pos = received.getReadPosition();
                PacketHolder h = commandSet.parseFrame(pos, received.available(), received);
                if (h.index == 1) {
                    receive(h.packet);
                } else if (h.index == 2 || (h.index == 3 && (received.byteAt(pos + 1) & 0xff) >= 2)) {
                    break;
                }
                received.skip(Math.max(1, h.count));
            }
        }
    }

    /** Opens the connection to the bridge address given as "ip|mac" (see BluetoothConnection.parseParams). */
    public synchronized boolean connect(String params) {
        if (connection == null || !connection.parseParams(params)) {
            return false;
        }
        connection.open();
        return true;
    }

    public synchronized void disconnect() {
        if (connection != null && connection.isConnected()) {
            connection.closeWithReason(DisconnectReason.UserRequest);
        }
        connectedSince = 0;
    }

    public void setAutoConnect(boolean enabled) {
        autoConnect = enabled;
    }

    public double getDurationSeconds() {
        return (isConnected() && connectedSince > 0) ? (System.currentTimeMillis() - connectedSince) / 1000.0 : 0.0;
    }

    public void setDataListener(DataListener listener) {
        dataListener = listener;
    }

    public void clearDataListener() {
        dataListener = null;
    }

    public void addListener(PacketSink sink) {
        synchronized (sinks) {
            if (!sinks.contains(sink)) {
                sinks.add(sink);
            }
        }
    }

    public void removeListener(PacketSink sink) {
        synchronized (sinks) {
            sinks.remove(sink);
        }
    }

    /** Keeps the packet in place of an older one with the same id and selector, then tells the sinks. */
    protected void receive(CanPacket packet) {
        // CAN id 404 carries the machine's encoder distance and turn angle (MainSurveyActivity reads
        // the tracker when that packet arrives)
        if (packet.getTimestamp() == 404) {
            azimuthTracker.update(packet);
        }
        synchronized (packetQueue) {
            for (int i = 0; i < packetQueue.size(); i++) {
                if (packetQueue.get(i).matches(packet)) {
                    packetQueue.remove(i);
                    break;
                }
            }
            packetQueue.add(0, packet.copy());
        }
        DataListener l = dataListener;
        if (l != null) {
            l.onPacket(packet);
        }
        List<PacketSink> copy;
        synchronized (sinks) {
            copy = new ArrayList<PacketSink>(sinks);
        }
        for (PacketSink sink : copy) {
            sink.accept(packet);
        }
    }

    private static boolean selected(CanPacket p, short[] index, short[] value) {
        if (index == null || value == null) {
            return true;
        }
        for (int i = 0; i < index.length && i < value.length; i++) {
            if (index[i] >= p.getLength() || p.getWordAt(index[i]) != value[i]) {
                return false;
            }
        }
        return true;
    }

    /**
     * The newest packet with this id (the packet timestamp carries the CAN id, see CanPayloadDecoder)
     * whose words at index equal value; null when none. With remove the packet is taken out.
     */
    public CanPacket findPacket(long id, boolean remove, short[] index, short[] value) {
        synchronized (packetQueue) {
            for (int i = 0; i < packetQueue.size(); i++) {
                CanPacket p = packetQueue.get(i);
                if ((int) p.getTimestamp() == (int) id && selected(p, index, value)) {
                    if (remove) {
                        packetQueue.remove(i);
                    }
                    return p;
                }
            }
        }
        return null;
    }

    /**
     * The hydraulic flow settings of one axis as the ECU dumps them (CubeSP_EditHydraulicFlows):
     * the stored packet of that id whose word 6 selects the bus (0 for bus 1, else 1); words 0 to 3
     * are plus max, plus min speed, less max, less min speed. valid stays false without a packet.
     */
    private app.gnss.cube.StatusFlags readFlows(long id, int bus) {
        app.gnss.cube.StatusFlags f = new app.gnss.cube.StatusFlags();
        CanPacket p = findPacket(id, false, new short[]{6}, new short[]{(short) (bus == 1 ? 0 : 1)});
        if (f.valid = p != null && p.getLength() >= 4) {
            f.firstValue = p.getWordAt(0); f.secondValue = p.getWordAt(1); f.thirdValue = p.getWordAt(2); f.fourthValue = p.getWordAt(3);
        }
        return f;
    }

    /** X axis, packet 0x85. */
    public app.gnss.cube.StatusFlags getFlowsX(int bus) {
        return readFlows(0x85, bus);
    }

    /** Y axis, packet 0x87. */
    public app.gnss.cube.StatusFlags getFlowsY(int bus) {
        return readFlows(0x87, bus);
    }

    /** T axis, packet 0x8A. */
    public app.gnss.cube.StatusFlags getFlowsT(int bus) {
        return readFlows(0x8a, bus);
    }

    /** L axis, packet 0x8E. */
    public app.gnss.cube.StatusFlags getFlowsL(int bus) {
        return readFlows(0x8e, bus);
    }

    /** U plus and D less, packet 0x94. */
    public app.gnss.cube.StatusFlags getFlowsU(int bus) {
        return readFlows(0x94, bus);
    }

    /** The packets of these ids (with the selector words) are dropped: clearPackets under the name app.gnss.cube.CanPayloadDecoder overrides. */
    public void decodeAll(long[] list, short[] indexes, short[] data) {
        clearPackets(list, indexes, data);
    }

    /** Drops the stored packets whose text (decodeMessage) is this one; CanPayloadDecoder.decodeAll sends each key here. GUESS. */
    protected void send(String text) {
        synchronized (packetQueue) {
            for (int i = packetQueue.size() - 1; i >= 0; i--) {
                if (decodeMessage(packetQueue.get(i)).equals(text)) {
                    packetQueue.remove(i);
                }
            }
        }
    }

    public void clearPackets(long[] ids, short[] index, short[] value) {
        for (long id : ids) {
            while (findPacket(id, true, index, value) != null) {
                // drop every match
            }
        }
    }

    /**
     * The sensor state that the bridge reports in its packet 0x074 (a single payload word, see
     * CanPayloadDecoder), as a value in hundredths; ready stays false while no such packet came in.
     */
    public SensorState querySensorState(boolean rooftrolley, boolean oldInclinometer, int bus) {
        SensorState s = new SensorState();
        CanPacket p = findPacket(0x074, false, null, null);
        if (p != null && p.getLength() > 0) {
            s.firstValue = p.getWordAt(0) / 100.0;
            s.ready = true;
        }
        return s;
    }

    /** Text of a packet for the data log: the id and its payload words. */
    public String decodeMessage(CanPacket packet) {
        return packet.describe();
    }

    public String decodePayload(long timestamp, short[] indexes, short[] data) {
        return String.valueOf(timestamp);
    }
}
