/*
 * Gathers the whole application configuration into one object: a version number and sections for
 * ephemeris, time link, observation coordinates, data-source profile, NMEA sentence flags, device
 * tracking, satellite-system algorithm choices and a remote link. copyFrom builds each section as
 * a new holder, fills it from the source and only then installs it, so afterwards this object and
 * the source hold none of the same section objects. The data-source and device sections reuse
 * their classes' copy constructors.
 */
package app.gnss2;

import java.util.Arrays;

public class Settings2 {
    public int version;
    public DefaultSettings ephemeris;
    public ConnectionConfig time;
    public CoordinateSettings obs;
    public Config2 config;
    public RtkSettings rtk;
    public DeviceInfo output;
    public AlgorithmSettings algorithm;
    public ConnectionSettings2 remote;

    /**
     * A new configuration is format version 3 with every section at its own defaults.
     */
    public Settings2() {
        super();
        this.version = 3;
        this.ephemeris = new DefaultSettings();
        this.time = new ConnectionConfig();
        this.obs = new CoordinateSettings();
        this.config = new Config2();
        this.rtk = new RtkSettings();
        this.output = new DeviceInfo();
        this.algorithm = new AlgorithmSettings();
        this.remote = new ConnectionSettings2();
    }

    /**
     * Copying onto itself returns at once; otherwise meta and each of its sections must be
     * non-null. Returns this for chaining.
     */
    public Settings2 copyFrom(final Settings2 meta) {
        if (this == meta) return this;
        this.version = meta.version;
        // The section object is new, so replacing its fields later leaves meta's section
        // untouched.
        final DefaultSettings ephemeris = new DefaultSettings();
        if (ephemeris != meta.ephemeris) {
            ephemeris.errorModel = meta.ephemeris.errorModel;
            ephemeris.updateRate = meta.ephemeris.updateRate;
            ephemeris.threshold = meta.ephemeris.threshold;
            ephemeris.deviceCode = meta.ephemeris.deviceCode;
            ephemeris.timeoutMs = meta.ephemeris.timeoutMs;
            ephemeris.enabled = meta.ephemeris.enabled;
            ephemeris.retryCount = meta.ephemeris.retryCount;
            ephemeris.tag = meta.ephemeris.tag;
            ephemeris.index = meta.ephemeris.index;
            ephemeris.status = meta.ephemeris.status;
            ephemeris.statusText = meta.ephemeris.statusText;
        }
        this.ephemeris = ephemeris;
        final ConnectionConfig time = new ConnectionConfig();
        if (time != meta.time) {
            time.retries = meta.time.retries;
            time.protocol = meta.time.protocol;
            time.useProxy = meta.time.useProxy;
            time.intervalMs = meta.time.intervalMs;
            time.version = meta.time.version;
            time.apiKey = meta.time.apiKey;
            time.precision = meta.time.precision;
            time.autoReconnect = meta.time.autoReconnect;
            time.status = meta.time.status;
        }
        this.time = time;
        final Object defaultType = CoordinateSettings.defaultType;
        final CoordinateSettings obs = new CoordinateSettings();
        if (obs != meta.obs) {
            obs.coordType = meta.obs.coordType;
            obs.code = meta.obs.code;
            obs.enabled = meta.obs.enabled;
            obs.maxAngle = meta.obs.maxAngle;
            // The names array is duplicated with Arrays.copyOf, so writing into this copy's array
            // cannot change meta's; a null array stays null. Example: meta's {"a","b"} becomes a
            // separate two-element array holding the same strings.
            final String[] parameterNames = meta.obs.names;
            if (parameterNames != null) {
                obs.names = Arrays.copyOf(parameterNames, parameterNames.length);
            } else {
                obs.names = null;
            }
            // The nested settings are copied into the new section's own holder through its
            // copyFrom.
            obs.settings.copyFrom(meta.obs.settings);
            obs.solution = meta.obs.solution;
            obs.threshold = meta.obs.threshold;
        }
        this.obs = obs;
        // The Config2 copy constructor gives this profile its own serial, link and solution
        // holders.
        this.config = new Config2(meta.config);
        final RtkSettings rtk = new RtkSettings();
        if (rtk != meta.rtk) {
            rtk.gga = meta.rtk.gga;
            rtk.zda = meta.rtk.zda;
            rtk.gsa = meta.rtk.gsa;
            rtk.gsv = meta.rtk.gsv;
            rtk.gst = meta.rtk.gst;
            rtk.vtg = meta.rtk.vtg;
            rtk.rmc = meta.rtk.rmc;
            rtk.gll = meta.rtk.gll;
        }
        this.rtk = rtk;
        // The DeviceInfo copy constructor takes all three tracking values.
        this.output = new DeviceInfo(meta.output);
        final AlgorithmSettings algorithm = new AlgorithmSettings();
        if (algorithm != meta.algorithm) {
            algorithm.gps = meta.algorithm.gps;
            algorithm.glonass = meta.algorithm.glonass;
            algorithm.beidou = meta.algorithm.beidou;
            algorithm.galileo = meta.algorithm.galileo;
            algorithm.qzss = meta.algorithm.qzss;
            algorithm.sbas = meta.algorithm.sbas;
            algorithm.navic = meta.algorithm.navic;
            algorithm.type = meta.algorithm.type;
            algorithm.smoothing = meta.algorithm.smoothing;
            algorithm.interval = meta.algorithm.interval;
            algorithm.threshold = meta.algorithm.threshold;
            algorithm.filter = meta.algorithm.filter;
            algorithm.maxIterations = meta.algorithm.maxIterations;
            algorithm.tolerance = meta.algorithm.tolerance;
        }
        this.algorithm = algorithm;
        final ConnectionSettings2 remote = new ConnectionSettings2();
        if (remote != meta.remote) {
            remote.enabled = meta.remote.enabled;
            remote.host = meta.remote.host;
            remote.port = meta.remote.port;
            remote.mountPoint = meta.remote.mountPoint;
            remote.password = meta.remote.password;
            remote.timeoutSeconds = meta.remote.timeoutSeconds;
        }
        // Each section is assigned only after it is filled, so a field copy that throws leaves the
        // earlier sections replaced and the later ones as they were.
        this.remote = remote;
        return this;
    }

    static {
        // Builds and discards one instance at class initialisation, which also initialises each
        // section class.
        new Settings2();
    }
}
