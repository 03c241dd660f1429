package app.geodesy;

/**
 * A geodetic position handed to the coordinate converters: latitude and longitude in degrees,
 * ellipsoidal height in metres.
 */
public interface CoordinateInput {
    double getLatitude();

    double getLongitude();

    double getAltitude();
}
