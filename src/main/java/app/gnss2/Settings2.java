package app.gnss2;

import java.util.Arrays;

/**
 * Top-level settings. Version defaults to 3, and every section starts as a new default object.
 */
public class Settings2 {
    public int version;
    public DefaultSettings ephemeris;
    public ConnectionConfig time;
    public CoordinateSettings obs;
    public Config2 config;
    public RtkSettings rtk;
    public DeviceInfo output;
    public AlgorithmSettings algorithm;
    public ConnectionSettings2 outputExtra;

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
        this.outputExtra = new ConnectionSettings2();
    }

    /**
     * meta must not be null, and copying from itself does nothing. Each section is rebuilt as a
     * new object filled from meta. Afterwards this holds no section object shared with meta, so
     * later edits on either side stay apart. Strings and enum values are shared because they are
     * immutable.
     */
    public Settings2 copyFrom(final Settings2 meta) {
        if (this == meta) return this;
        this.version = meta.version;
        final DefaultSettings ephemeris = new DefaultSettings();
        if (ephemeris != meta.ephemeris) {
            ephemeris.position.copyFrom(meta.ephemeris.position);
            ephemeris.elevationMask = meta.ephemeris.elevationMask;
            ephemeris.pdopLimit = meta.ephemeris.pdopLimit;
            ephemeris.hrmsLimit = meta.ephemeris.hrmsLimit;
            ephemeris.vrmsLimit = meta.ephemeris.vrmsLimit;
            ephemeris.diffAgeLimit = meta.ephemeris.diffAgeLimit;
            ephemeris.minSatellites = meta.ephemeris.minSatellites;
            ephemeris.solutionType = meta.ephemeris.solutionType;
            ephemeris.autoRecord = meta.ephemeris.autoRecord;
        }
        this.ephemeris = ephemeris;
        final ConnectionConfig time = new ConnectionConfig();
        if (time != meta.time) {
            time.type = meta.time.type;
            time.host = meta.time.host;
            time.port = meta.time.port;
            time.user = meta.time.user;
            time.password = meta.time.password;
            time.mountPoint = meta.time.mountPoint;
            time.timeout = meta.time.timeout;
            time.autoConnect = meta.time.autoConnect;
        }
        this.time = time;
        final Object defaultType = CoordinateSettings.defaultType;
        // Ellipsoid, projection and transform go through the coordinate system's setters. This
        // method itself does not copy those objects.
        final CoordinateSettings obs = new CoordinateSettings();
        if (obs != meta.obs) {
            obs.coordinateSystem.setEllipsoid(meta.obs.coordinateSystem.getEllipsoid());
            obs.coordinateSystem.setProjection(meta.obs.coordinateSystem.getProjection());
            obs.coordinateSystem.setTransform(meta.obs.coordinateSystem.getTransform());
            obs.name = meta.obs.name;
            obs.type = meta.obs.type;
            obs.zone = meta.obs.zone;
            obs.centralMeridian = meta.obs.centralMeridian;
            obs.heightOffset = meta.obs.heightOffset;
            // The name array is copied so that changing one array does not change the other. A
            // null array stays null.
            final String[] parameterNames = meta.obs.parameterNames;
            if (parameterNames != null) {
                obs.parameterNames = Arrays.copyOf(parameterNames, parameterNames.length);
            } else {
                obs.parameterNames = null;
            }
            obs.unit = meta.obs.unit;
        }
        this.obs = obs;
        // The copy constructors of Config2 and DeviceInfo copy these sections, including their
        // nested objects.
        this.config = new Config2(meta.config);
        final RtkSettings rtk = new RtkSettings();
        if (rtk != meta.rtk) {
            rtk.mode = meta.rtk.mode;
            rtk.frequency = meta.rtk.frequency;
            rtk.elevationMask = meta.rtk.elevationMask;
            rtk.ratio = meta.rtk.ratio;
            rtk.maxAge = meta.rtk.maxAge;
            rtk.dynamics = meta.rtk.dynamics;
            rtk.ionosphere = meta.rtk.ionosphere;
            rtk.troposphere = meta.rtk.troposphere;
        }
        this.rtk = rtk;
        this.output = new DeviceInfo(meta.output);
        final AlgorithmSettings algorithm = new AlgorithmSettings();
        if (algorithm != meta.algorithm) {
            algorithm.type = meta.algorithm.type;
            algorithm.smoothing = meta.algorithm.smoothing;
            algorithm.interval = meta.algorithm.interval;
            algorithm.threshold = meta.algorithm.threshold;
            algorithm.filter = meta.algorithm.filter;
            algorithm.maxIterations = meta.algorithm.maxIterations;
            algorithm.tolerance = meta.algorithm.tolerance;
        }
        this.algorithm = algorithm;
        final ConnectionSettings2 outputExtra = new ConnectionSettings2();
        if (outputExtra != meta.outputExtra) {
            outputExtra.enabled = meta.outputExtra.enabled;
            outputExtra.host = meta.outputExtra.host;
            outputExtra.port = meta.outputExtra.port;
            outputExtra.user = meta.outputExtra.user;
            outputExtra.password = meta.outputExtra.password;
            outputExtra.protocol = meta.outputExtra.protocol;
        }
        this.outputExtra = outputExtra;
        return this;
    }

    static {
        new Settings2();
    }
}
