package gnss.receiver;

import android.content.Context;

import com.bratania.cube.config.GpsConfig;
import com.bratania.device.GpsDeviceType;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import app.command.Command;
import app.cytero.GpsDemoIo;
import app.gnss2.GnssCallbackListener;
import app.gnss2.ParseRouter;
import app.io.DisconnectReason;
import app.io.GpsWifiIo;
import app.location.InternalGpsSource;
import app.serial.GpsSerialIO;
import app.text.NativeString;
import bluetooth.io.GpsBluetoothIo;
import device.protocol2.DataHandler2;
import device.protocol2.DataListener;
import device.protocol2.HexTextDevice;
import events.StatusEvent;
import events2.LayerInfo;
import hub.DataHub;
import gnss.solution.SolutionManager;
import qualatro.QualaTroSocket;

/**
 * The connected GNSS receiver: opens the link that the connection type names (Bluetooth, Wi-Fi,
 * serial, internal GPS, UDP, demo), feeds what it receives to the parser and to
 * CommandSendManager, and writes the commands. After the link comes up it reads the receiver's
 * settings back (GETALL); the state is "ok" once that queue is done.
 */
public class DeviceManager {
    /** Connection states: {@link #getState()} and its other names return these. */
    public static final int STATE_DISCONNECTED = 0;
    public static final int STATE_CONNECTED = 1;
    public static final int STATE_CONNECTING = 2;

    private static DeviceManager instance = null;

    private Context context = null;
    private GpsDeviceType deviceType = GpsDeviceType.Unknown;
    private ConnectionType connectionType = ConnectionType.UNKNOWN;
    private String portParams = "";
    private HexTextDevice device = null;
    private ParseRouter parser = null;
    /** The project's own '@GNSS' parser (GpsParserAdapter) beside it, with no listener: it posts the replies' StringPair events and hands each setting to ReceiverBase.applyParameter. */
    private ParseRouter streamParser = null;
    private volatile int state = STATE_DISCONNECTED;
    private volatile boolean linkOk = true;
    private volatile boolean statusOk = false;
    private long connectTime = 0;
    private boolean enabledState = false;
    private boolean baseEnabled = false;
    private boolean useBaseChange = true;
    private boolean autoStart = true;
    private boolean busy = false;
    private boolean externalDataLink = false;
    private boolean refreshRequired = false;
    private boolean pendingReset = false;
    private int commandFormat = 0;
    private boolean editingCoordSystem = false;
    private int solutionType = 0;
    private int baudRate = 0;
    private final List<DataListener> dataListeners = new ArrayList<>();

    private DeviceManager() {
        EventBus.getDefault().register(this);
    }

    public static synchronized DeviceManager getInstance() {
        if (instance == null) {
            instance = new DeviceManager();
        }
        return instance;
    }

    /** The receiver link: its callers send commands (sendCommand) to the receiver. */
    public static DeviceManager getReceiver() {
        return getInstance();
    }

    public static DeviceManager getSender() {
        return getInstance();
    }

    /** Picks the command set and the reply parser for the model. */
    public void selectDevice(GpsDeviceType type, ConnectionType connType) {
        deviceType = type;
        connectionType = connType;
        DeviceHandler.getInstance().selectDeviceType(type);
        ReceiverBase.createFor(type);
    }

    public void applyDevice(Context ctx, GpsDeviceType type, ConnectionType connType) {
        context = ctx.getApplicationContext();
        GpsConfig config = GpsConfig.getInstance();
        config.setDeviceModel(type);
        config.setConnectionType(connType);
        selectDevice(type, connType);
    }

    public void setPortParams(String params) {
        portParams = params == null ? "" : params;
    }

    public void setContext(Context ctx) {
        context = ctx.getApplicationContext();
    }

    /** Opens the link of the configured connection type; the outcome arrives as a StatusEvent. */
    public synchronized void startConnection() {
        if (state != STATE_DISCONNECTED) {
            return;
        }
        GpsConfig config = GpsConfig.getInstance();
        if (deviceType == GpsDeviceType.Unknown || connectionType == ConnectionType.UNKNOWN) {
            selectDevice(config.getDeviceModel(), config.getConnectionType());
        }
        HexTextDevice io = createDevice(connectionType);
        if (io == null || !io.validate(portParams)) {
            linkOk = false;
            EventBus.getDefault().post(new StatusEvent(false, "invalid connection"));
            return;
        }
        device = io;
        state = STATE_CONNECTING;
        linkOk = true;
        statusOk = false;
        if (parser != null) {
            parser.disconnect();
        }
        parser = new ParseRouter(0, io instanceof GpsDemoIo ? "DEMO" : deviceType.name(), new ReplyRouter());
        streamParser = new ParseRouter(1, parser.getInitString(), null);
        io.setHandler(new LinkHandler(io));
        io.setEventListener(new ByteRouter());
        io.start3();
    }

    private HexTextDevice createDevice(ConnectionType type) {
        switch (type) {
            case BLUETOOTH:
                return new GpsBluetoothIo(deviceType);
            case WIFI:
                return new GpsWifiIo(deviceType);
            case COM:
                return new GpsSerialIO(deviceType);
            case INTERNALGPS:
                return context == null ? null : new InternalGpsSource(deviceType, context);
            case LocalHostUDP:
                return context == null ? null : new QualaTroSocket(deviceType, context);
            case DEMO:
            case DEMO_NMEA_PLAYBACK:
                return new GpsDemoIo(deviceType);
            default:
                return null;
        }
    }

    public synchronized void disconnect(DisconnectReason reason) {
        HexTextDevice io = device;
        device = null;
        if (io != null) {
            io.send(reason);
        }
        CommandSendManager.getInstance().stopSending();
        state = STATE_DISCONNECTED;
        statusOk = false;
        if (parser != null) {
            parser.disconnect();
            parser = null;
        }
        streamParser = null;
    }

    public void stop() {
        disconnect(DisconnectReason.Programmatic);
    }

    /** Drops the link and opens it again with the same settings. */
    public void restart() {
        disconnect(DisconnectReason.Programmatic);
        startConnection();
    }

    public void resumeCommunication() {
        if (state == STATE_DISCONNECTED && enabledState) {
            startConnection();
        }
    }

    /** The project's coordinate system changed: with force, the receiver's settings are read again (refresh). */
    public void notifyCoordinateSystemChanged(boolean force) {
        if (force) {
            refresh();
        }
    }

    /**
     * The antenna height was saved (GPSQueryAntHeightActivity): the receiver's settings, its antenna
     * among them, are read again (refresh), as after a coordinate-system change. Guess.
     */
    public void onAntennaHeightChanged() {
        refresh();
    }

    /** Reads the receiver's settings back (GETALL). */
    public void refresh() {
        if (state != STATE_CONNECTED) {
            return;
        }
        ArrayList<Command> commands = DeviceHandler.getInstance().buildQuery(deviceType, connectionType);
        CommandSendManager.getInstance().setCommandList(commands);
        CommandSendManager.getInstance().startSending();
    }

    public void addExtraCommands(List<Command> commands) {
        CommandSendManager.getInstance().setCommandList(commands);
        CommandSendManager.getInstance().startSending();
    }

    /** Sends the NMEA output rates that NmeaConfig holds (EditNMEAOptionsActivity) to the receiver. */
    public void applyNmeaSettings() {
        ArrayList<Command> commands = DeviceHandler.getInstance().buildTimedRequest(deviceType, true, connectionType, null, ReceiverBase.ensureInstance().isLbandActive());
        if (commands != null) addExtraCommands(commands);
    }

    // ---- writing ----

    public boolean sendText(String text) {
        HexTextDevice io = device;
        return io != null && state == STATE_CONNECTED && io.sendText(text);
    }

    public boolean sendBytes(byte[] bytes) {
        HexTextDevice io = device;
        return io != null && bytes != null && state == STATE_CONNECTED && io.sendBytes(bytes.length, bytes);
    }

    public boolean sendCommand(String command) {
        return sendText(command);
    }

    public boolean send(String command) {
        return sendText(command);
    }

    public boolean writeCommand(String command) {
        return sendText(command);
    }

    /** The reference station that the corrections name becomes the solution's base. */
    public void updateBaseStation(BaseStation station) {
        SolutionManager.getInstance().setReferenceStation(station);
    }

    // ---- listeners ----

    public void addDataListener(DataListener listener) {
        synchronized (dataListeners) {
            dataListeners.add(listener);
        }
    }

    public void removeDataListener(DataListener listener) {
        synchronized (dataListeners) {
            dataListeners.remove(listener);
        }
    }

    public void removeListeners() {
        synchronized (dataListeners) {
            dataListeners.clear();
        }
    }

    // ---- state ----

    public int getState() {
        return state;
    }

    public int getConnectState() {
        return state;
    }

    public int getConnectionState() {
        return state;
    }

    public int getMode() {
        return state;
    }

    public int getConnectionMode() {
        return state;
    }

    public boolean isConnected() {
        return state == STATE_CONNECTED;
    }

    public boolean isConnecting() {
        return state == STATE_CONNECTING;
    }

    public boolean isRoverConnected() {
        return state == STATE_CONNECTED;
    }

    /** True once the link is up and the settings have been read back. */
    public boolean isStatusOk() {
        return state == STATE_CONNECTED && statusOk;
    }

    /** False after a connection attempt failed or the link was lost. */
    public boolean isLinkOk() {
        return linkOk;
    }

    /** Seconds since the link came up, 0 when not connected. */
    public long getConnectSeconds() {
        return state == STATE_CONNECTED ? (System.currentTimeMillis() - connectTime) / 1000 : 0;
    }

    public ConnectionType getConnectionType() {
        return connectionType;
    }

    public GpsDeviceType getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(GpsDeviceType type) {
        deviceType = type;
    }

    public HexTextDevice getTextDevice() {
        return device;
    }

    public void setEnabledState(boolean enabled) {
        enabledState = enabled;
    }

    public void setEnabled(boolean enabled) {
        enabledState = enabled;
    }

    public boolean isBaseEnabled() {
        return baseEnabled;
    }

    public void setBaseEnabled(boolean enabled) {
        baseEnabled = enabled;
    }

    /**
     * Stops the receiver's data link when the app's own NTRIP client stops (special devices):
     * sends the data-link-NONE command list (DeviceHandler.buildStatusRequest, as the data-link
     * dialog's SBAS choice does), the reverse of the CUR_DATALINK,BLUE list (buildReset) that the
     * NTRIP client screen sends when it hands the link to the app. GUESS: no other data-link
     * start/stop member exists.
     */
    public void stopDataLink() {
        ArrayList<Command> commands = DeviceHandler.getInstance().buildStatusRequest(deviceType, connectionType, true);
        if (commands != null) addExtraCommands(commands);
    }

    /**
     * Whether the receiver's antenna comes from the app's own antenna model table (the models
     * whose antenna ReceiverBase.updateAntennaFromConfig takes from ExtAntennaManager); otherwise
     * phase centres are computed against ADVNULLANTENNA (AntennaHeight).
     */
    public boolean usesAntennaModel() {
        return getDeviceType().isSpecialDevice();
    }

    public boolean isUseBaseChange() {
        return useBaseChange;
    }

    public void setUseBaseChange(boolean use) {
        useBaseChange = use;
    }

    public void setAutoStart(boolean start) {
        autoStart = start;
    }

    public void setBusy(boolean b) {
        busy = b;
    }

    public void setExternalDataLink(boolean external) {
        externalDataLink = external;
    }

    public void setRefreshRequired(boolean required) {
        refreshRequired = required;
    }

    public void setPendingReset(boolean reset) {
        pendingReset = reset;
    }

    public void setCommandFormat(int format) {
        commandFormat = format;
    }

    /** Set while the coordinate system editor is open (EditCoordinateSystemActivity). */
    public void setEditingCoordSystem(boolean editing) {
        editingCoordSystem = editing;
    }

    /**
     * Reads the output format from the board the receiver reported (DEVICE.INFO.GPSBOARD), by
     * FoifReceiver's rule: a NovAtel board 0, any other 1. GUESS: no reply names the format itself.
     */
    public void loadOutputFormat() {
        commandFormat = "NOVATEL".equalsIgnoreCase(ReceiverBase.ensureInstance().deviceInfo.gpsBoard) ? 0 : 1;
    }

    /** The receiver's output format, as setCommandFormat or loadOutputFormat set it (0 NovAtel text, 1 binary). */
    public int getOutputFormat() {
        return commandFormat;
    }

    public void setSolutionType(int type) {
        solutionType = type;
    }

    // ---- baud rate of serial receivers ----

    public boolean isBaudDetecting() {
        HexTextDevice io = device;
        return io instanceof GpsSerialIO && ((GpsSerialIO) io).isProbing();
    }

    public boolean isBaudDetectFailed() {
        HexTextDevice io = device;
        return io instanceof GpsSerialIO && ((GpsSerialIO) io).isProbeFailed();
    }

    public int getDetectedBaudRate() {
        HexTextDevice io = device;
        return io instanceof GpsSerialIO ? ((GpsSerialIO) io).getBaudRate() : baudRate;
    }

    public void setBaudRate(int rate) {
        baudRate = rate;
        HexTextDevice io = device;
        if (io instanceof GpsSerialIO) {
            ((GpsSerialIO) io).setBaudRate(rate);
        }
    }

    // ---- link callbacks ----

    private final class LinkHandler extends DataHandler2 {
        private final HexTextDevice io;

        LinkHandler(HexTextDevice io) {
            this.io = io;
        }

        @Override
        public void onStatus(boolean connected) {
            synchronized (DeviceManager.this) {
                if (device != io) {
                    return;
                }
                if (connected) {
                    state = STATE_CONNECTED;
                    linkOk = true;
                    connectTime = System.currentTimeMillis();
                    readSettings();
                } else {
                    state = STATE_DISCONNECTED;
                    linkOk = false;
                    device = null;
                    EventBus.getDefault().post(new StatusEvent(false, "connection failed"));
                }
            }
        }

        @Override
        public void onRecord(DisconnectReason reason) {
            if (device != io) {
                return;
            }
            device = null;
            state = STATE_DISCONNECTED;
            statusOk = false;
            linkOk = reason != DisconnectReason.DatalinkLost && reason != DisconnectReason.ConnectionFailed;
            EventBus.getDefault().post(new StatusEvent(false, reason.name()));
        }
    }

    /** Runs the GETALL queue; its end marks the status ok. */
    private void readSettings() {
        ArrayList<Command> commands = DeviceHandler.getInstance().buildReplies(deviceType, connectionType, true);
        CommandSendManager.getInstance().setCommandList(new ArrayList<>(commands));
        if (!CommandSendManager.getInstance().startSending()) {
            onSettingsRead();
        }
    }

    /** Level 5 is logged when the command queue ran empty. */
    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onEvent(LayerInfo info) {
        if (info.getLevel() == 5) {
            onSettingsRead();
        }
    }

    private void onSettingsRead() {
        if (state == STATE_CONNECTED && !statusOk) {
            statusOk = true;
            loadOutputFormat();
            EventBus.getDefault().post(new StatusEvent(true, ""));
        }
    }

    private final class ByteRouter extends DataListener {
        @Override
        public void onBytes(int count, byte[] b) {
            ParseRouter p = parser, s = streamParser;
            if (s != null) {
                s.parse(b, count);
            }
            if (p != null && p.parse(b, count)) {
                String gga = p.getDescription();
                if (gga != null && !gga.isEmpty()) {
                    DataHub.getInstance().setGga(gga);
                }
            }
            CommandSendManager.getInstance().onDataReceived(b, count);
            synchronized (dataListeners) {
                for (DataListener l : dataListeners) {
                    l.onBytes(count, b);
                }
            }
        }

        @Override
        public void onRecord(NativeString record) {
            CommandSendManager.getInstance().onRtkCommandReceived(record);
            synchronized (dataListeners) {
                for (DataListener l : dataListeners) {
                    l.onRecord(record);
                }
            }
        }
    }

    /** Receiver replies found by the parser go to the command queue. */
    private static final class ReplyRouter extends GnssCallbackListener {
        @Override
        public void onStatus(NativeString message) {
            CommandSendManager.getInstance().onRtkCommandReceived(message);
        }

        /**
         * Each parsed epoch becomes the current solution; the screens hear of it by the data-changed
         * event SolutionManager posts on its other updates (GUESS: DelayedEvent, as resetSolution).
         */
        @Override
        public void onPosition(app.gnss2.PositionData o) {
            SolutionManager.getInstance().applySolution(o);
            gps.MockGps.dispatchMockLocation(); // the applied epoch, republished as the mock location
            EventBus.getDefault().post(new events.DelayedEvent());
        }

        /** Each complete satellite report is what the satellite screens and status panels read. */
        @Override
        public void onObservation(app.gnss2.SatelliteInfoSummary o) {
            SolutionManager.getInstance().setExternalSource(o);
        }
    }
}
