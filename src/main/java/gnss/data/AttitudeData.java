/*
 * Holds one attitude, position and velocity solution in public fields, and derives a fix quality
 * code, a horizontal speed figure and a polar speed vector from it. Every derived getter first
 * calls expireIfStale, so a read can clear valid and make later reads return zeros or the lowest
 * quality code. Code that fills the fields must also set lastUpdateMillis to the current
 * wall-clock time when it sets valid; otherwise the first read invalidates the data. reset, copy
 * and copyFrom meet the Cursor2 contract, and copyFrom copies field by field into an existing
 * instance.
 */
package gnss.data;

import com.bratania.stxgnsscore.nmeaparser.ParserState.Cursor2;

import geo.GeoMath;
import mathutil.PowerMath;
import app.nmea2.TimeOfDay;

public class AttitudeData implements Cursor2 {
    public boolean valid;
    public TimeOfDay filter;
    public double latitude;
    public double longitude;
    public double altitude;
    public double pitch;
    public double roll;
    public double yaw;
    public double heading;
    public double courseRate;
    public double northSpeed;
    public double eastSpeed;
    public double upSpeed;
    public double northError;
    public double eastError;
    public double upError;
    public double speedError;
    public double headingError;
    public double pitchError;
    public double rollError;
    public double sigmaX;
    public double sigmaY;
    public int qualityFlags;
    public double ageSeconds;
    public long lastUpdateMillis;

    public AttitudeData() {
        // The TimeOfDay must exist before reset runs, because reset calls filter.reset() and would
        // throw a NullPointerException on a null field.
        this.filter = new TimeOfDay();
        this.reset();
    }

    @Override
    public void reset() {
        this.valid = false;
        this.filter.reset();
        this.latitude = 0.0;
        this.longitude = 0.0;
        this.altitude = 0.0;
        this.pitch = 0.0;
        this.roll = 0.0;
        this.yaw = 0.0;
        this.heading = 0.0;
        this.courseRate = 0.0;
        this.northSpeed = 0.0;
        this.eastSpeed = 0.0;
        this.upSpeed = 0.0;
        // Error and sigma fields start at 9999.0 rather than zero, unlike the speeds and angles
        // above.
        this.northError = 9999.0;
        this.eastError = 9999.0;
        this.upError = 9999.0;
        this.speedError = 9999.0;
        this.headingError = 9999.0;
        this.pitchError = 9999.0;
        this.rollError = 9999.0;
        this.sigmaX = 9999.0;
        this.sigmaY = 9999.0;
        this.qualityFlags = 0;
        this.ageSeconds = 0.0;
        // -1 means no update time has been recorded, and expireIfStale treats any negative value
        // as stale.
        this.lastUpdateMillis = -1L;
    }

    @Override
    public Cursor2 copy() {
        AttitudeData copy = new AttitudeData();
        copy.copyFrom(this);
        return copy;
    }

    @Override
    public boolean copyFrom(Cursor2 srcobj) {
        // Throws ClassCastException for any source that is not an AttitudeData.
        AttitudeData src = (AttitudeData)srcobj;
        this.valid = src.valid;
        // Keeps this object's own TimeOfDay and fills it through its copyFrom instead of
        // reassigning the reference.
        this.filter.copyFrom(src.filter);
        this.latitude = src.latitude;
        this.longitude = src.longitude;
        this.altitude = src.altitude;
        this.pitch = src.pitch;
        this.roll = src.roll;
        this.yaw = src.yaw;
        this.heading = src.heading;
        this.courseRate = src.courseRate;
        this.northSpeed = src.northSpeed;
        this.eastSpeed = src.eastSpeed;
        this.upSpeed = src.upSpeed;
        this.northError = src.northError;
        this.eastError = src.eastError;
        this.upError = src.upError;
        this.speedError = src.speedError;
        this.headingError = src.headingError;
        this.pitchError = src.pitchError;
        this.rollError = src.rollError;
        this.sigmaX = src.sigmaX;
        this.sigmaY = src.sigmaY;
        this.qualityFlags = src.qualityFlags;
        this.ageSeconds = src.ageSeconds;
        this.lastUpdateMillis = src.lastUpdateMillis;
        return true;
    }

    public int getFixQuality() {
        // Checks run in order and the first match wins. With valid data and ageSeconds 1.0: flags
        // 2 give 3, flags 3 give 2 because bit 1 is tested first, flags 2|1024 give 2, and flags 0
        // give 1.
        this.expireIfStale();
        if (!this.valid) {
            return 1;
        }
        // After reset ageSeconds is 0.0, so a freshly reset record reports 1 even after valid is
        // set, until a positive age is stored.
        if (this.ageSeconds <= 0.0) {
            return 1;
        }
        if ((this.qualityFlags & 1) != 0) {
            return 2;
        }
        if ((this.qualityFlags & 416) != 0) {
            return 1;
        }
        if ((this.qualityFlags & 24) != 0) {
            return 2;
        }
        if ((this.qualityFlags & 4) != 0) {
            return 2;
        }
        if ((this.qualityFlags & 2) == 0) {
            return 1;
        }
        if ((this.qualityFlags & 1024) != 0) {
            return 2;
        }
        return 3;
    }

    // Invalidates the data when no update arrived within the last 4 seconds.
    public boolean expireIfStale() {
        // Invalid data also clears lastUpdateMillis, so making the record valid again later still
        // needs a fresh lastUpdateMillis.
        if (!this.valid) {
            this.lastUpdateMillis = -1L;
            return false;
        }
        long now = System.currentTimeMillis();
        // Example: with lastUpdateMillis 10000 and the clock at 14000, the gap is exactly 4000 and
        // the data stays valid; at 14001 it expires.
        if (this.lastUpdateMillis < 0L || now - this.lastUpdateMillis > 4000L) {
            this.valid = false;
            this.lastUpdateMillis = -1L;
            return false;
        }
        return true;
    }

    public double getSpread() {
        this.expireIfStale();
        if (!this.valid) {
            return 0.0;
        }
        // Reads go through the getters, which repeat the staleness check and return 0.0 if the
        // data expired in the meantime.
        double northSpeed = this.getNorthSpeed();
        double eastSpeed = this.getEastSpeed();
        return PowerMath.rootOfPowerSum(eastSpeed, 2.0, Math.pow(northSpeed, 2.0));
    }

    public synchronized PolarResult toPolar() {
        this.expireIfStale();
        // A new PolarResult is built on each call, so callers may keep or modify it without
        // affecting later calls.
        PolarResult cachedPolar = new PolarResult();
        cachedPolar.valid = this.valid;
        if (cachedPolar.valid) {
            double northSpeed = this.getNorthSpeed();
            double eastSpeed = this.getEastSpeed();
            double upSpeed = this.getUpSpeed();
            // length is the horizontal speed magnitude: north 3 and east 4 give 5.
            cachedPolar.length = Math.sqrt(Math.pow(northSpeed, 2.0) + Math.pow(eastSpeed, 2.0));
            // The direction uses the sines of the east and north speeds taken as degrees, with
            // north negated, passed to GeoMath.bearing as a point relative to the origin. GeoPose
            // builds its azimuth from roll and pitch the same way.
            double dx = Math.sin(Math.toRadians(eastSpeed));
            double dy = -Math.sin(Math.toRadians(northSpeed));
            cachedPolar.angleDegrees = Math.toDegrees(GeoMath.bearing(0.0, 0.0, dx, dy));
        } else {
            // Expired or invalid data yields a zero vector with valid false.
            cachedPolar.length = 0.0;
            cachedPolar.angleDegrees = 0.0;
        }
        return cachedPolar;
    }

    public double getNorthSpeed() {
        this.expireIfStale();
        if (!this.valid) {
            return 0.0;
        }
        return this.northSpeed;
    }

    public double getEastSpeed() {
        this.expireIfStale();
        if (!this.valid) {
            return 0.0;
        }
        return this.eastSpeed;
    }

    public double getUpSpeed() {
        this.expireIfStale();
        if (!this.valid) {
            return 0.0;
        }
        return this.upSpeed;
    }

    public AttitudeData(int qualityFlags) {
        // The no-argument constructor must run first: its reset sets qualityFlags to 0, so the
        // assignment has to follow it.
        this();
        this.qualityFlags = qualityFlags;
    }

    @Override
    public boolean isValid() {
        return true;
    }

    /**
     * The mutable result of toPolar; each call returns a new instance.
     */
    public static final class PolarResult {
        public boolean valid;
        public double length;
        public double angleDegrees;
    }
}
