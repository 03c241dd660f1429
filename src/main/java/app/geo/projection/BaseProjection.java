package app.geo.projection;

import app.session.SessionState;

import java.util.Properties;

/**
 * Base of the series projections: the datum, name and zone of the results, the angle unit
 * (degrees in, radians inside), the text formats of the results and the ellipsoid's eccentricity.
 * Results are comma-separated texts "datum,name,zone,value,value,...".
 */
public abstract class BaseProjection {
    /** Radians per input angle unit (degrees). */
    protected double unitFactor = Math.PI / 180.0;
    protected String datum = "";
    protected String name = "";
    protected String zone = "";
    protected String latitudeFormat = "%.9f";
    protected String longitudeFormat = "%.9f";
    protected String angleFormat = "%.6f";
    protected String scaleFormat = "%.9f";
    protected String eastingFormat = "%.3f";
    protected String northingFormat = "%.3f";
    /** First eccentricity squared of the ellipsoid (GRS80 unless the ellipsoids give "<datum>.es"). */
    protected double eccentricitySquared = 0.00669438002290;

    protected final Properties datums;
    protected final Properties ellipsoids;

    protected BaseProjection(Properties datums, Properties ellipsoids) {
        this.datums = datums;
        this.ellipsoids = ellipsoids;
        if (ellipsoids != null) {
            eccentricitySquared = PropertyParser.getDoubleProperty(ellipsoids, datum + ".es", String.valueOf(eccentricitySquared));
        }
    }

    public abstract String toGeodetic(double easting, double northing);

    public abstract String fromGeodetic(double latitude, double longitude);

    public abstract String toGeodeticWithHeight(double easting, double northing, double height);

    public abstract String toGeodeticWithScale(double easting, double northing, double straight, double angle);

    public abstract String toGeodeticFull(double easting, double northing, double height, double k, double f);

    /** A longitude in degrees brought into (-180, 180]. */
    public static double NormaliseAngle(double degrees) {
        double d = degrees % 360.0;
        if (d > 180.0) {
            d -= 360.0;
        } else if (d <= -180.0) {
            d += 360.0;
        }
        return d;
    }

    /** Forgets the session's projection settings. */
    public static void reset() {
        PropertyStore.clear();
    }

    /** Reads the projection settings of the current session's folder. */
    public static void reload() {
        PropertyStore.load(SessionState.getSessionId());
    }
}
