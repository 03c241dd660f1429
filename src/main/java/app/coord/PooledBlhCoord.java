package app.coord;

import com.geo.coordconvert.BLHCoord;

import app.files.GeodeticPoint;
import app.geodesy.CoordinateInput;

/**
 * Pooled version of [BLHCoord] where instances can be reused
 */
public class PooledBlhCoord implements CoordinateInput {

    /**
     * The backing BLHCoord
     */
    private final BLHCoord coord;

    /*
     * If true, this PooledBlhCoord is currently held by BlhCoordPool
     */
    protected boolean pooled;

    /**
     * A new instance starts unpooled; BlhCoordPool sets the flag while it holds the instance and
     * clears it in obtain().
     */
    public PooledBlhCoord() {
        this.coord = new BLHCoord();
        this.pooled = false;
    }

    /**
     * Copies the coordinates of another instance into this one
     */
    public PooledBlhCoord copyFrom(CoordinateInput other) {
        // The argument must be a PooledBlhCoord, or the cast throws ClassCastException. Only the
        // values are copied, so the two instances stay independent. Returns this so calls can be
        // chained.
        PooledBlhCoord pcoord = (PooledBlhCoord) other;
        this.coord.setDLatitude(pcoord.getLatitude());
        this.coord.setDLongitude(pcoord.getLongitude());
        this.coord.setDAltitude(pcoord.getAltitude());
        return this;
    }

    /**
     * Copies the three values from the point into this instance's own BLHCoord and returns this
     * for chaining.
     */
    public PooledBlhCoord setFrom(GeodeticPoint other) {
        this.coord.setDLatitude(other.latitude);
        this.coord.setDLongitude(other.longitude);
        this.coord.setDAltitude(other.altitude);
        return this;
    }

    /**
     * The target must be a PooledBlhCoord. The same target object is returned.
     */
    public CoordinateInput copyTo(CoordinateInput other) {
        ((PooledBlhCoord) other).coord.setDLatitude(this.getLatitude());
        ((PooledBlhCoord) other).coord.setDLongitude(this.getLongitude());
        ((PooledBlhCoord) other).coord.setDAltitude(this.getAltitude());
        return other;
    }

    /**
     * Returns the coordinate of this object
     */
    public BLHCoord getCoord() {
        // This is the backing object itself, so setting values on it changes this instance.
        return coord;
    }

    /**
     * Return the latitude
     */
    public double getLatitude() {
        return coord.getDLatitude();
    }

    /**
     * Return the longitude
     */
    public double getLongitude() {
        return coord.getDLongitude();
    }

    /*
     * Return the altitude
     */
    public double getAltitude() {
        return coord.getDAltitude();
    }

    /**
     * Returns this instance to the shared pool
     */
    public void recycle() {
        // After this call the instance may be handed to another caller by obtain(), so the caller
        // should stop using it. The pool ignores it if it is already pooled or already holds 512
        // instances.
        BlhCoordPool.getInstance().release(this, "BLHCoordJava.recycle()");
    }

    /**
     * Sets the latitude for this CoordinateInput object
     */
    public void setLatitude(double latitude) {
        coord.setDLatitude(latitude);
    }

    /**
     * Sets the longitude for this CoordinateInput object
     */
    public void setLongitude(double longitude) {
        coord.setDLongitude(longitude);
    }

    /**
     * Sets the altitude for this CoordinateInput object
     */
    public void setAltitude(double altitude) {
        coord.setDAltitude(altitude);
    }

    /**
     * Create a new BlhCoord instance
     */
    public PooledBlhCoord(double lat, double lon, double alt) {
        this.coord = new BLHCoord(lat, lon, alt);
        this.pooled = false;
    }

    /**
     * Copy constructor
     */
    public PooledBlhCoord(CoordinateInput other) {
        // The argument must be a PooledBlhCoord. A fresh BLHCoord is built, so no state is shared
        // with the source.
        PooledBlhCoord otherBlh = (PooledBlhCoord) other;
        this.coord = new BLHCoord(
                otherBlh.getLatitude(),
                otherBlh.getLongitude(),
                otherBlh.getAltitude()
        );
        this.pooled = false;
    }

    /**
     * Conversion from GeodeticPoint
     */
    public PooledBlhCoord(GeodeticPoint pt) {
        this.coord = new BLHCoord(pt.latitude, pt.longitude, pt.altitude);
        this.pooled = false;
    }
}
