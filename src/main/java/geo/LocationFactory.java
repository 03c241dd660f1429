package geo;

import android.location.Location;

/**
 * Builds the android Location of a geodetic position (degrees, metres) for the AR view.
 */
public final class LocationFactory {
    private LocationFactory() {
    }

    public static Location createLocation(double latitude, double longitude, double altitude) {
        Location location = new Location("ar");
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setAltitude(altitude);
        return location;
    }
}
