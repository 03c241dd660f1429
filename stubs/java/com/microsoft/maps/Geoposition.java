package com.microsoft.maps;

/** Stand-in for the Bing Maps SDK (not served): a latitude/longitude/altitude in degrees and metres. */
public class Geoposition {
    private final double latitude;
    private final double longitude;
    private final double altitude;

    public Geoposition(double latitude, double longitude) {
        this(latitude, longitude, 0.0);
    }

    public Geoposition(double latitude, double longitude, double altitude) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.altitude = altitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public double getAltitude() {
        return altitude;
    }
}
