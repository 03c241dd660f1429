/*
 * Keeps the total station link settings in one shared instance and moves them to and from a
 * settings file in the config folder. load reads the parsed file's values under the tpsparameter
 * prefix and turns stored codes back into enums, with a default for each missing key. save hands
 * ConfigXmlFile a body that writes the same values, enums as codes, under
 * View_Config/TPSParameter. Callers change fields through the setters and call save to keep them;
 * no setter saves by itself.
 */
package com.bratania.cube.config;




import app.config.PrefixedMap;
import app.instrument.InstrumentModel;
import app.store.ConnectionType;
import paths.PathKey;
import paths.PathManager;
import xml.HeaderParser;

/**
 * Singleton holding the total station connection settings, saved as Configure_TPS.cfg in the config folder,
 * in the same form as the GPS receiver's Configure_GPS.cfg.
 */
public class TpsConfig {

    private static TpsConfig instance = null;

    /**
     * Defaults in force until a load succeeds; a load that returns false leaves these, or values
     * from an earlier load, untouched.
     */
    private ConnectionType connectionType = ConnectionType.BLUETOOTH;
    private InstrumentModel instrumentModel = InstrumentModel.Undefined;
    private GpsMode bluetoothMode = GpsMode.Classic;
    private String bluetoothName = "";
    private String bluetoothAddress = "";
    private String comName = "";
    /**
     * Stored baud rate; 115200 is also the fallback for a missing or too small value read from the
     * file.
     */
    private int comBaud = 115200;

    /**
     * Created lazily on first call; synchronized so two threads cannot create two instances. load
     * and save themselves take no lock.
     */
    public static synchronized TpsConfig getInstance() {
        if (instance == null) instance = new TpsConfig();
        return instance;
    }

    private static String fileName() {
        return PathManager.getInstance().getFullPath(PathKey.Folder_Config, "Configure_TPS.cfg");
    }

    /** Reads the file; a missing or unreadable file leaves the settings as they are and returns false. */
    public boolean load() {
        String filename = fileName();
        if (!ch.qos.logback.core.rolling.PathCheck.exists(filename)) return false;
        HeaderParser parser = new HeaderParser();
        // parseFile must return 1 to go on; any other result returns before a field is changed, so
        // a failed parse never overwrites the settings.
        if (parser.parseFile(filename) != 1) return false;
        PrefixedMap map = parser.getValues();
        // Keys below are looked up relative to this prefix, so "model" means
        // head/view_config/tpsparameter/model.
        map.setPrefix("head/view_config/tpsparameter");
        // Each enum is rebuilt from its stored integer code; a missing key yields the default's
        // code, e.g. no "flag" gives BLUETOOTH.
        instrumentModel = InstrumentModel.fromCode(map.getInt("model", InstrumentModel.Undefined.getCode()));
        connectionType = ConnectionType.fromCode(map.getInt("flag", ConnectionType.BLUETOOTH.getCode()));
        bluetoothMode = GpsMode.fromCode(map.getInt("bluetooth_mode", GpsMode.Classic.getCode()));
        bluetoothName = map.getString("bluetooth_name");
        bluetoothAddress = map.getString("bluetooth_address");
        comName = map.getString("comname");
        comBaud = map.getInt("combaud", 115200);
        // Values below 1200 count as invalid: a stored 0 or 600 becomes 115200, while 1200 and
        // above are kept as read.
        if (comBaud < 1200) comBaud = 115200;
        return true;
    }

    public void save() {
        // The body runs inside the HEAD root that ConfigXmlFile opens; errors are printed there
        // and not thrown, so save gives its caller no sign of failure.
        ConfigXmlFile.save(fileName(), writer -> {
            writer.writeStart("View_Config");
            writer.writeElement("Ver", "1.0.0.0");
            writer.writeStart("TPSParameter");
            // Enums are written as their codes, the same integers load turns back through
            // fromCode.
            writer.writeCode("Model", instrumentModel);
            writer.writeCode("flag", connectionType);
            writer.writeCode("Bluetooth_Mode", bluetoothMode);
            writer.writeElement("Bluetooth_name", bluetoothName);
            writer.writeElement("Bluetooth_address", bluetoothAddress);
            writer.writeElement("ComName", comName);
            writer.writeInt("ComBaud", comBaud);
            writer.writeEnd("TPSParameter");
            writer.writeEnd("View_Config");
        });
    }

    public ConnectionType getConnectionType() { return connectionType; }
    public void setConnectionType(ConnectionType connectionType) { this.connectionType = connectionType; }
    public InstrumentModel getInstrumentModel() { return instrumentModel; }
    public void setInstrumentModel(InstrumentModel instrumentModel) { this.instrumentModel = instrumentModel; }
    public GpsMode getBluetoothMode() { return bluetoothMode; }
    public void setBluetoothMode(GpsMode bluetoothMode) { this.bluetoothMode = bluetoothMode; }
    public String getBluetoothName() { return bluetoothName; }
    public void setBluetoothName(String bluetoothName) { this.bluetoothName = bluetoothName; }
    public String getBluetoothAddress() { return bluetoothAddress; }
    public void setBluetoothAddress(String bluetoothAddress) { this.bluetoothAddress = bluetoothAddress; }
    public String getComName() { return comName; }
    public void setComName(String comName) { this.comName = comName; }
    public int getComBaud() { return comBaud; }
    public void setComBaud(int comBaud) { this.comBaud = comBaud; }
}
