package app.gnss2;

/**
 * What the connected receiver reports about itself (the DEVICE/GPS/RADIO/NETWORK INFO replies),
 * filled by ReceiverBase and shown by the receiver information screens.
 */
public class ReceiverConfig {
    public String model = "";
    public String serial = "";
    public String firmware = "";
    public String firmwareDate = "";
    public String deviceCode = "";
    public String hardware = "";
    public String bios = "";
    public String osVer = "";
    public String mcuVer = "";
    public String manufacturer = "";
    public String chipset = "";
    public String extra = "";
    public String kernelVersion = "";
    public String bootVersion = "";
    public String buildNumber = "";
    public String buildDate = "";
    public String moduleSerial = "";
    public String moduleVersion = "";
    public String gpsBoard = "";
    public String datalink = "NONE";
    public String powerSource = "BATTERY";
    public String powerLevel = "";
    public String battery = "";
    public String bluetoothModel = "";
    public String sensorFirmware = "";
    public String expireDate = "";
    public String lbandBaud = "";
    public String lbandFreq = "";
    public String lbandSatId = "";
    public String lbandType = "";
    public String sysMode = "";
    public String batteryId = "";
    public WorkState rtkStatus = WorkState.None;
    public boolean wifiFlag;
    public boolean tts;
    public boolean artkTimeoutFlag;
    public int rtkTimeout;
    public LevelSensorType sensorType = LevelSensorType.None;
    public DeviceIdentity identity = new DeviceIdentity();
    /** Antenna: name = type, x = radius, y = height, z = L1 and radius = L2 phase-centre height. */
    public NamedLocation antenna = new NamedLocation();
    public ModuleInfo radio = new ModuleInfo();
    public ModuleInfo network = new ModuleInfo();
    public RefStation refStation = new RefStation();
    /** Serial number of the GNSS board (gpsBoard is its model), shown by ReceiverInfoFragment. */
    public String boardSerial = "";
    /** The network connection the receiver's modem reports, shown by NetworkInfoFragment. */
    public NetworkInfo networkInfo = new NetworkInfo();

    /**
     * A single-frequency (L1) receiver: its board or model names L1 and no second frequency.
     * GUESS: no reply carries the frequencies otherwise; the base screen offers it its own data-link list.
     */
    public boolean isL1Device() {
        String names = (gpsBoard + " " + identity.model + " " + identity.availableModel).toUpperCase();
        return names.contains("L1") && !names.contains("L2") && !names.contains("L5");
    }

    /** True until the receiver has told its model. */
    public boolean isUnknown() {
        return this.model == null || this.model.isEmpty();
    }

    /** Identity of the radio or network module. */
    public static class ModuleInfo {
        public String model = "";
        public String hardware = "";
        public String firmware = "";
        public String bios = "";
        public String manufactureDate = "";
        public String serial = "";
        public String imei = "";
    }

    /** The modem's network connection: type, operator, signal, addresses, and the SIM card count. */
    public static class NetworkInfo {
        public String type = "";
        public String operator = "";
        public String signal = "";
        public String address = "";
        public String gateway = "";
        public String dns = "";
        public String mac = "";
        public int simCount;
    }

    /** Reference station id and position from the receiver's GPS.REF reply. */
    public static class RefStation {
        private String id = "";
        private double latitude;
        private double longitude;
        private double height;
        private double x;
        private double y;
        private double z;

        public String getId() { return id; }
        public void setId(String id) { this.id = id; }
        public double getLatitude() { return latitude; }
        public void setLatitude(double latitude) { this.latitude = latitude; }
        public double getLongitude() { return longitude; }
        public void setLongitude(double longitude) { this.longitude = longitude; }
        public double getHeight() { return height; }
        public void setHeight(double height) { this.height = height; }
        /** ECEF position of the station, metres. */
        public double getX() { return x; }
        public void setX(double x) { this.x = x; }
        public double getY() { return y; }
        public void setY(double y) { this.y = y; }
        public double getZ() { return z; }
        public void setZ(double z) { this.z = z; }
    }
}
