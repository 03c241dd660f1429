package app.gnss2;

public class Config2 {
    private DataSourceType mode;
    public SerialConfig serial;
    public ConnectionSettings ntrip;
    public TrackingParams rtcm;
    public SettingsHolder solution;
    public boolean autoStart;
    public boolean logEnabled;
    public String name;
    public String comment;

    public Config2() {
        super();
        this.mode = DataSourceType.None_0;
        this.serial = new SerialConfig();
        this.ntrip = new ConnectionSettings();
        this.rtcm = new TrackingParams();
        this.solution = new SettingsHolder();
        this.autoStart = false;
        this.logEnabled = false;
        this.name = "";
        this.comment = "";
    }

    public DataSourceType getMode() {
        return this.mode;
    }

    public void setMode(final DataSourceType mode) {
        this.mode = mode;
    }

    /**
     * meta must not be null. this() runs first so every nested object exists before fields are
     * copied into it.
     */
    public Config2(final Config2 meta) {
        this();
        if (this == meta) return;
        this.mode = meta.mode;
        // The identity checks skip copies between shared instances. Only the port name and baud
        // rate of each serial config are copied.
        if (this.serial != meta.serial) {
            this.serial.portName = meta.serial.portName;
            this.serial.baudRate = meta.serial.baudRate;
        }
        // Nested settings are copied field by field into this object's own instances, so later
        // edits to meta do not reach them. Strings are shared.
        this.ntrip.copyFrom(meta.ntrip);
        this.rtcm.copyFrom(meta.rtcm);
        final SettingsHolder solution = this.solution;
        final SettingsHolder other = meta.solution;
        if (solution != other) {
            solution.mode = other.mode;
            solution.options.copyFrom(other.options);
            solution.stats.label = other.stats.label;
            solution.stats.total = other.stats.total;
            solution.stats.valid = other.stats.valid;
            if (solution.link != other.link) {
                solution.link.type = other.link.type;
                if (solution.link.serial != other.link.serial) {
                    solution.link.serial.portName = other.link.serial.portName;
                    solution.link.serial.baudRate = other.link.serial.baudRate;
                }
                if (solution.link.network != other.link.network) {
                    solution.link.network.address = other.link.network.address;
                    solution.link.network.port = other.link.network.port;
                }
            }
        }
        this.autoStart = meta.autoStart;
        this.logEnabled = meta.logEnabled;
        this.name = meta.name;
        this.comment = meta.comment;
    }

    static {
        new Config2();
    }
}
