package app.files;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/** A LatLon with an ellipsoidal height; angles in degrees or radians as the caller keeps them. */
public class GeodeticPoint extends LatLon {

    @Expose
    @SerializedName("h")
    public double altitude;

    public GeodeticPoint() {
        altitude = 0.0;
    }

    public GeodeticPoint(double latValue, double lonValue, double altValue) {
        super(latValue, lonValue);
        altitude = altValue;
    }

    public GeodeticPoint(LatLon latLon) {
        super(latLon);
        altitude = 0.0;
    }

    public GeodeticPoint(GeodeticPoint that) {
        super(that);
        altitude = that.altitude;
    }

    public GeodeticPoint set(double latValue, double lonValue, double altValue) {
        latitude = latValue;
        longitude = lonValue;
        altitude = altValue;
        return this;
    }

    /** Copies latitude, longitude and height (LatLon's copyFrom keeps this height). */
    public GeodeticPoint copyFrom(GeodeticPoint that) {
        super.copyFrom(that);
        altitude = that.altitude;
        return this;
    }

    public GeodeticPoint reset() {
        return set(0.0, 0.0, 0.0);
    }

    /** True when latitude, longitude and height are all numbers and not all zero. */
    public boolean hasValues() {
        return isValid() && !Double.isNaN(altitude) && (latitude != 0.0 || longitude != 0.0 || altitude != 0.0);
    }

    /** True when latitude and longitude are both within eps of zero. */
    public boolean isNearZero(double eps) {
        return Math.abs(latitude) < eps && Math.abs(longitude) < eps;
    }

    /** Converts latitude and longitude from degrees to radians in place. */
    public GeodeticPoint toRadians() {
        latitude = Math.toRadians(latitude);
        longitude = Math.toRadians(longitude);
        return this;
    }

    /** Converts latitude and longitude from radians to degrees in place. */
    public GeodeticPoint toDegrees() {
        latitude = Math.toDegrees(latitude);
        longitude = Math.toDegrees(longitude);
        return this;
    }

    /** Brings a longitude in degrees into [-180, 180). */
    public GeodeticPoint normalize() {
        longitude = ((longitude + 180.0) % 360.0 + 360.0) % 360.0 - 180.0;
        return this;
    }
}
