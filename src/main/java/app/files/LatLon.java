/*
 * Holds a latitude/longitude pair as two doubles that Gson maps to "lat" and "lon". The mutators
 * return this so calls can be chained, and setNaN marks the pair as unset for isValid.
 */
package app.files;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class LatLon {
    @Expose
    @SerializedName("lat")
    public double latitude;

    @Expose
    @SerializedName("lon")
    public double longitude;

    public LatLon copy() {
        return new LatLon(latitude, longitude);
    }

    public LatLon copyFrom(LatLon that) {
        latitude = that.latitude;
        longitude = that.longitude;
        return this;
    }

    /**
     * NaN in either field makes the pair invalid, but infinite values still count as valid.
     */
    public boolean isValid() {
        return  !Double.isNaN(latitude) && !Double.isNaN(longitude);
    }

    public LatLon setNaN() {
        latitude = Double.NaN;
        longitude = Double.NaN;
        return this;
    }

    public LatLon setZero() {
        latitude = 0.0;
        longitude = 0.0;
        return this;
    }

    /**
     * Latitude becomes x and longitude becomes y.
     */
    public Point2D toPoint2D() {
        return new Point2D(latitude, longitude);
    }

    public LatLon() {
        latitude = 0.0;
        longitude = 0.0;
    }

    public LatLon(double latValue, double lonValue) {
        latitude = latValue;
        longitude = lonValue;
    }
    public LatLon(LatLon latLon) {
        latitude = latLon.latitude;
        longitude = latLon.longitude;
    }
}
