/*
 * Keeps one shared command builder for the connected GNSS receiver and swaps it for a
 * brand-specific subclass when the device type changes. Callers get the current builder through
 * getInstance, which creates a GnssCommandFactory on first use, and call selectDeviceType to
 * replace it. Because the static instance is shared, a builder reference held across a
 * selectDeviceType call may no longer be the current one. Each subclass turns a device type, a
 * connection type and settings objects into a list of Command objects through the abstract build
 * methods. Each subclass also reports its own DeviceType, which selectDeviceType checks so that a
 * matching handler is not rebuilt.
 */
package gnss.receiver;

import app.gnss2.AlgorithmSettings;
import app.gnss2.Config2;
import app.gnss2.ConnectionConfig;
import app.gnss2.ConnectionSettings;
import app.gnss2.ConnectionSettings2;
import app.gnss2.CoordinateSettings;
import app.gnss2.DefaultSettings;
import app.gnss2.TrackingParams;
import com.bratania.device.GpsDeviceType;
import java.util.ArrayList;
import network.ApnInfo;
import app.command.Command;

public abstract class DeviceHandler {
    /**
     * Single shared builder. It stays null until getInstance or selectDeviceType first assigns it,
     * and a device switch replaces it with a new object rather than changing it.
     */
    private static DeviceHandler instance = null;
    /**
     * Per-instance list for subclasses. Nothing in this class reads or fills it, and it is not
     * carried over when selectDeviceType replaces the instance.
     */
    protected ArrayList<Command> messageList = new ArrayList<>();

    public DeviceHandler() {
        GpsDeviceType deviceType = GpsDeviceType.Unknown;
    }

    /**
     * Plain holder of timing and rate defaults with public mutable fields. No code here reads it,
     * so its users decide what the numbers and labels mean.
     */
    public static final class ReceiverSettings {
        public int initialTimeout = 1000;
        public int readTimeout = 1000;
        public int writeTimeout = 1000;
        public int retryDelay = 1000;
        public int pollInterval = 1000;
        public int mode = 0;
        public int flags = 0;
        public int baudDelay = 1000;
        public int idleTimeout = 5000;
        public int responseTimeout = 5000;
        public String unitLabel = "5S";
        public int waitTimeout = 5000;
        public String label = "5S";
        public int sampleInterval = 1000;
        public int saveInterval = 1000;
        public String rateLabel = "1S";
        public int rateLimit = 1000;
    }

    /**
     * Creates the default GnssCommandFactory only when no builder is set yet. After that it
     * returns whatever selectDeviceType last installed.
     */
    public static DeviceHandler getInstance() {
        if (instance == null) {
            instance = new GnssCommandFactory();
        }
        return instance;
    }

    /**
     * Chooses the builder class from the position of dt in GpsDeviceType, not from its name, so
     * reordering the enum constants changes the mapping. Each handled group first asks the current
     * builder for its DeviceType and keeps it if it already matches, so repeated calls with the
     * same type do not discard it. For example, ordinal 12 installs a new Sc600CommandList only if
     * the current builder does not report BrataniaSC600. Although this is an instance method, it
     * replaces the static instance.
     */
    public void selectDeviceType(GpsDeviceType dt) {
        switch (dt.ordinal()) {
            case 1:
            case 5:
            case 9:
            case 10:
                DeviceHandler deviceHandler = instance;
                // The current builder is kept only when it reports GenericGeoElectron. Otherwise a
                // new GnssCommandFactory replaces it.
                if (deviceHandler == null || deviceHandler.getDeviceType() != DeviceType.GenericGeoElectron) {
                    instance = new GnssCommandFactory();
                    return;
                }
                return;
            case 2:
                DeviceHandler deviceHandler2 = instance;
                if (deviceHandler2 == null || deviceHandler2.getDeviceType() != DeviceType.LimitedGeoElectron_S5) {
                    instance = new GeoElectronCommandSet();
                    return;
                }
                return;
            case 3:
                DeviceHandler deviceHandler3 = instance;
                if (deviceHandler3 == null || deviceHandler3.getDeviceType() != DeviceType.South_SIC) {
                    instance = new SouthSicCommands();
                    return;
                }
                return;
            case 6:
                DeviceHandler deviceHandler4 = instance;
                if (deviceHandler4 == null || deviceHandler4.getDeviceType() != DeviceType.South_HEX) {
                    instance = new SouthProtocol();
                    return;
                }
                return;
            case 8:
                DeviceHandler deviceHandler5 = instance;
                if (deviceHandler5 == null || deviceHandler5.getDeviceType() != DeviceType.FOIF) {
                    instance = new FoifCommands();
                    return;
                }
                return;
            case 12:
                DeviceHandler deviceHandler6 = instance;
                if (deviceHandler6 == null || deviceHandler6.getDeviceType() != DeviceType.BrataniaSC600) {
                    instance = new Sc600CommandList();
                    return;
                }
                return;
            case 14:
            case 15:
            case 16:
                DeviceHandler deviceHandler7 = instance;
                // Ordinals 14 to 16 share one UbloxDriver, so switching among them keeps the
                // existing driver as long as it reports DeviceType.UBlox.
                if (deviceHandler7 == null || deviceHandler7.getDeviceType() != DeviceType.UBlox) {
                    instance = new UbloxDriver();
                    return;
                }
                return;
            // Ordinal 17 leaves the builder untouched, so it stays null if none has been created
            // yet.
            case 17:
                return;
            // Any other ordinal, such as 0, 4, 7, 11 or 13, installs a new GnssCommandFactory even
            // when one is already in place, which drops the old instance's messageList.
            default:
                instance = new GnssCommandFactory();
                return;
        }
    }

    /**
     * The default does nothing. Subclasses may override it to react to a receiver brand.
     */
    public void onCommand(GnssBrand receiver) {
    }

    /**
     * The two apply methods return nothing, so their effect stays inside the subclass instead of
     * being handed back as commands.
     */
    public abstract void applyConfig(GpsDeviceType type, ConnectionType transport, boolean enableFlag);
    public abstract void applyStatus(GpsDeviceType type, ConnectionType transport, boolean enableFlag);

    /**
     * Each build method returns a list of Command objects for the given device type and connection
     * type. The subclass decides the contents and order.
     */
    public abstract ArrayList<Command> buildChannelRequest(GpsDeviceType type, ConnectionType transport, ConnectionSettings option, boolean extra, boolean filter);
    public abstract ArrayList<Command> buildExtendedRequest(GpsDeviceType type, boolean extra, ConnectionType transport, ConnectionConfig options, Config2 config, AlgorithmSettings algorithms);
    public abstract ArrayList<Command> buildFilterRequest(GpsDeviceType type, ConnectionType transport, boolean extra, String filter);
    public abstract ArrayList<Command> buildFullConfig(GpsDeviceType type, ConnectionType transport, CoordinateSettings coordinates, ConnectionConfig options, DefaultSettings defaults, Config2 config, AlgorithmSettings algorithms);
    public abstract ArrayList<Command> buildInfoRequest(GpsDeviceType type, ConnectionType transport, boolean extra);
    public abstract ArrayList<Command> buildLabelRequest(GpsDeviceType type, ConnectionType transport, String name, boolean extra);
    public abstract ArrayList<Command> buildModeRequest(GpsDeviceType type, ConnectionType transport, TrackingParams settings, boolean extra);
    public abstract ArrayList<Command> buildNamedRequest(GpsDeviceType type, ConnectionType transport, boolean extra, String name);
    public abstract ArrayList<Command> buildOptionRequest(GpsDeviceType type, ConnectionType transport, boolean extra, ConnectionSettings2 options);
    public abstract ArrayList<Command> buildPollRequest(GpsDeviceType type, ConnectionType transport);
    public abstract ArrayList<Command> buildPortRequest(GpsDeviceType type, ConnectionType transport, DefaultSettings networkSettings, AlgorithmSettings serviceSettings);
    public abstract ArrayList<Command> buildQuery(GpsDeviceType type, ConnectionType transport);
    public abstract ArrayList<Command> buildRangeRequest(GpsDeviceType type, ConnectionType transport, ApnInfo rates, ApnInfo status);
    public abstract ArrayList<Command> buildRequest(GpsDeviceType type, ConnectionType transport, ApnInfo apn);
    public abstract ArrayList<Command> buildReset(GpsDeviceType type, ConnectionType transport, boolean extra);
    public abstract ArrayList<Command> buildSetup(GpsDeviceType type, ConnectionType transport, Config2 config, boolean precise, boolean mask);
    public abstract ArrayList<Command> buildStatusRequest(GpsDeviceType type, ConnectionType transport, boolean extra);
    public abstract ArrayList<Command> buildTextRequest(GpsDeviceType type, ConnectionType transport, String text);
    public abstract ArrayList<Command> buildTimedRequest(GpsDeviceType type, boolean extra, ConnectionType transport, ConnectionConfig units, boolean format);
    public abstract ArrayList<Command> buildTripleRequest(GpsDeviceType type, ConnectionType transport, boolean extra, String antennaSn, String descriptor, String meta);
    /**
     * Identifies the concrete builder. selectDeviceType relies on this value to decide whether the
     * current instance can be reused.
     */
    public abstract DeviceType getDeviceType();
    public abstract ArrayList<Command> buildReplies(GpsDeviceType receiver, ConnectionType command, boolean reply);
}
