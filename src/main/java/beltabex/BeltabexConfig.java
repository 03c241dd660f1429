/*
 * Holds the active device type, connection mode, and Bluetooth name and address for the
 * CAN-to-Bluetooth link, and reads and writes them in one XML file resolved through the app's
 * PathManager. Callers usually take the shared instance from getConfig and call load once to
 * overwrite the defaults from disk. They then change values through the setters and call save to
 * persist them. load and save must agree on the leaf element names and on the mode code mapping,
 * otherwise saved values are not read back.
 */
package beltabex;

import android.util.Xml;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

import paths.AppEnvironment;
import paths.PathKey;
import paths.PathManager;
import unnamed.AntennaCodes;
import util.NumberParser;
import xml.XmlWriter;

/**
 * Settings for the CAN-to-Bluetooth link, kept in memory and persisted as XML in
 * configure_BELTABEX.cfg under the config folder. A missing or unreadable file leaves the field
 * defaults in place.
 */
public class BeltabexConfig {
    /**
     * Created lazily by getConfig; the constructor stays public, so other instances can exist
     * alongside this one.
     */
    private static BeltabexConfig configInstance=null;
    /**
     * Kept when the file has no ActiveDeviceType; load turns a stored code that DeviceType does
     * not declare into DeviceType.Invalid.
     */
    private DeviceType deviceType=DeviceType.AxiomaticAX141150;
    /**
     * The default 2 selects the client branch of BluetoothConnection.open; load only ever produces
     * 1, 2 or 3.
     */
    private int connectionMode=2;//CAN2BT客户端模式或服务端模式
    private String bluetoothName="";//蓝牙设备名称
    private String bluetoothAddress="";//蓝牙设置地址


    public BeltabexConfig() {

    }

    /**
     * Synchronized so that concurrent first calls still create a single shared instance.
     */
    public synchronized static BeltabexConfig getConfig(){
        if (configInstance==null){
            configInstance=new BeltabexConfig();
        }
        return configInstance;
    }

    /**
     * A field is replaced only when its leaf element is present, so absent entries keep their
     * current values. Parse and I/O errors are printed and leave in place whatever was already
     * read before the error.
     */
    public void load(){
        AppEnvironment env = AppEnvironment.getInstance();
        PathManager pathManager= env.getPathManager();
        File configureFile = new File(pathManager.resolvePath(PathKey.Folder_Config,"configure_BELTABEX.cfg"));
        if (!configureFile.exists())
            return;
        final XmlPullParser parser = Xml.newPullParser();
        FileInputStream inputStream = null;

        try {
            inputStream = new FileInputStream(configureFile);
            parser.setInput(inputStream, "UTF-8");
            // Name of the innermost open element; it is cleared at each end tag so text after a
            // closing tag is not assigned to it.
            String curElement="";
            for (int eventType = parser.getEventType(); eventType != XmlPullParser.END_DOCUMENT; eventType = parser.next()){
                switch (eventType){
                case XmlPullParser.START_TAG:
                    curElement=parser.getName();
                    break;
                case XmlPullParser.END_TAG:
                    curElement="";
                    break;
                case XmlPullParser.TEXT:
                    String value = parser.getText();
                    // Indentation between nested tags contains a newline and is blanked here; a
                    // leaf value that contains a newline is read as empty as well.
                    if (value.contains("\n")){
                        value="";
                    }
                    if (curElement.isEmpty()) {
                        break;
                    }
                    // Only the leaf name is checked, not its parents, so the wrapper elements that
                    // save writes do not affect reading.
                    if (curElement.equals("ActiveDeviceType")){
                        // The AxiomaticAX141150 code is passed as NumberParser's fallback
                        // argument; whatever code results, fromCode maps any code not declared in
                        // DeviceType to Invalid.
                        deviceType=DeviceType.fromCode(NumberParser.parseInt(value,DeviceType.AxiomaticAX141150.getCode()));
                    }
                    else if (curElement.equals("ConnectionModeCS")){
                        // stored code 0 maps to mode 2, code 1 to mode 3, anything else to mode 1
                        switch (NumberParser.parseInt(value, AntennaCodes.connectionModeCode(2))) {
                        // save writes AntennaCodes.connectionModeCode(connectionMode), so this
                        // switch must stay the inverse of that function for modes 2 and 3 to
                        // survive a save followed by a load.
                        case 0:
                            connectionMode=2;
                            break;
                        case 1:
                            connectionMode = 3;
                            break;
                        default:
                            connectionMode = 1;
                            break;
                        }
                    }
                    else if (curElement.equals("ActiveBluetoothName")) {
                        bluetoothName=value;//设备名称
                    }
                    else if (curElement.equals("ActiveBluetoothAddress")) {
                        bluetoothAddress=value;//长蓝牙地址
                    }
                    break;
                }
            }
            inputStream.close();
        } catch (XmlPullParserException e){
                e.printStackTrace();
        } catch (IOException e){
                e.printStackTrace();
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Rewrites the whole file under HEAD/BELTABEXConfig/ActiveDevice. The leaf names must match
     * those load looks for. Failures are printed, not thrown.
     */
    public void save() {
        AppEnvironment env = AppEnvironment.getInstance();
        PathManager pathManager= env.getPathManager();
        File configureFile = new File(pathManager.resolvePath(PathKey.Folder_Config,"configure_BELTABEX.cfg"));

        try{
            if (configureFile.exists()){
                configureFile.delete();
            }
            File config_dir = configureFile.getParentFile();
            // Creates the config folder on the first save so that createNewFile and the FileWriter
            // have a directory to write into.
            if (config_dir!=null && !config_dir.exists()){
                config_dir.mkdirs();
            }
            configureFile.createNewFile();

            final XmlSerializer serializer = Xml.newSerializer();
            XmlWriter writer = new XmlWriter(serializer);

            FileWriter fileWriter = new FileWriter(configureFile);
            serializer.setOutput(fileWriter);
            writer.writeHeader("UTF-8");
            writer.writeStart("HEAD");
            writer.writeStart("CAN2BTConfig");
            writer.writeElement("Ver", "1.0.1.1");

            writer.writeStart("ActiveDevice");
            // The device type is stored by its numeric code, which is the form fromCode expects in
            // load.
            writer.writeInt("ActiveDeviceType", deviceType.getCode());
            writer.writeInt("ConnectionModeCS", AntennaCodes.connectionModeCode(connectionMode));
            writer.writeElement("ActiveBluetoothName",bluetoothName);
            writer.writeElement("ActiveBluetoothAddress",bluetoothAddress);
            writer.writeEnd("ActiveDevice");

            writer.writeEnd("CAN2BTConfig");
            writer.writeEnd("HEAD");

            serializer.endDocument();
            serializer.flush();
            fileWriter.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        configureFile.getAbsolutePath();
        // Runs even when writing failed, since every exception above is caught; the stored value
        // is the file's absolute path, not its folder.
        env.setStoragePath(configureFile.getAbsolutePath());
    }

    public String getBluetoothAddress() {
        return bluetoothAddress;
    }

    public String getBluetoothName() {
        return bluetoothName;
    }

    public int getConnectionMode() {
        return connectionMode;
    }

    public DeviceType getDeviceType() {
        return deviceType;
    }

    public void setBluetoothAddress(String bluetoothAddress) {
        this.bluetoothAddress=bluetoothAddress;
    }

    public void setBluetoothName(String bluetoothName) {
        this.bluetoothName=bluetoothName;
    }

    /**
     * Changes stay in memory until save is called; mode uses BluetoothConnection's meaning, where
     * 2 is client and any other value is server.
     */
    public void setDeviceAndMode(DeviceType deviceType,int connectionMode) {
        this.deviceType=deviceType;
        this.connectionMode=connectionMode;
    }
}
