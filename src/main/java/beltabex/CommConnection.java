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
                        && msg.arg1 != DisconnectReason.ConnectionFailed.ordinal()) {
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
        return new canbus.CanFrame(INDEXED_PARAM_ID, new short[] {(short) (data.index & 0xff),
                (short) (v & 0xff), (short) ((v >> 8) & 0xff), (short) ((v >> 16) & 0xff), (short) ((v >> 24) & 0xff),
                0, 0, 0});
    }

    /** The level data as a CAN packet (see sensors.LevelData). */
    public CanPacket encode(sensors.LevelData data) {
        return new canbus.CanFrame(sensors.LevelData.CAN_ID, data.toWords());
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
            }
        };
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
