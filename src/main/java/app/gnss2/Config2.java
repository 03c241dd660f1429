/*
 * Holds one data-source profile: the input mode, serial port, correction-link and tracking
 * settings, solution options, start and log flags, and a name and comment. The copy constructor
 * first runs the default constructor so every nested holder is this instance's own, then fills
 * those holders field by field from the source.
 */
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
     * The source must be non-null. Correction and tracking settings go through their own copyFrom;
     * the solution options are copied level by level into the holders this instance already owns.
     */
    public Config2(final Config2 meta) {
        this();
        if (this == meta) return;
        this.mode = meta.mode;
        // The identity checks skip copies between shared instances. Only the port and baud
        // rate of each serial config are copied.
        if (this.serial != meta.serial) {
            this.serial.port = meta.serial.port;
            this.serial.baudRate = meta.serial.baudRate;
        }
        this.ntrip.copyFrom(meta.ntrip);
        this.rtcm.copyFrom(meta.rtcm);
        final SettingsHolder solution = this.solution;
        final SettingsHolder other = meta.solution;
        if (solution != other) {
            solution.quality = other.quality;
            solution.pair.first = other.pair.first;
            solution.pair.second = other.pair.second;
            solution.store.label = other.store.label;
            solution.store.total = other.store.total;
            solution.store.valid = other.store.valid;
            if (solution.options != other.options) {
                solution.options.level = other.options.level;
                if (solution.options.extra != other.options.extra) {
                    solution.options.extra.port = other.options.extra.port;
                    solution.options.extra.baudRate = other.options.extra.baudRate;
                }
                if (solution.options.info != other.options.info) {
                    solution.options.info.label = other.options.info.label;
                    solution.options.info.index = other.options.info.index;
                }
            }
        }
        // The name and comment are the source's String objects; Strings cannot change, so later
        // edits replace them rather than alter them in place.
        this.autoStart = meta.autoStart;
        this.logEnabled = meta.logEnabled;
        this.name = meta.name;
        this.comment = meta.comment;
    }

    static {
        // Builds and discards one instance when the class initialises, which also initialises
        // every class the constructor touches.
        new Config2();
    }
}
