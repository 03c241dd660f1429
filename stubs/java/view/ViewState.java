/*
 * Holds a camera position and orientation in public fields, copied field by field.
 */
package view;

/** Stand-in for WorldWind Android (not served): a camera position over the globe. */
public class ViewState {
    public double latitude;
    public double longitude;
    public double altitude;
    public int altitudeMode;
    public double heading;
    public double tilt;
    public double roll;

    public ViewState() {
    }

    public ViewState(double latitude, double longitude, double altitude, int altitudeMode, double heading, double tilt, double roll) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.altitude = altitude;
        this.altitudeMode = altitudeMode;
        this.heading = heading;
        this.tilt = tilt;
        this.roll = roll;
    }

    void copyFrom(ViewState o) {
        latitude = o.latitude;
        longitude = o.longitude;
        altitude = o.altitude;
        altitudeMode = o.altitudeMode;
        heading = o.heading;
        tilt = o.tilt;
        roll = o.roll;
    }

    public static void copy(ViewState from, ViewState to) {
        to.copyFrom(from);
    }
}
