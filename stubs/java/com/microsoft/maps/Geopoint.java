package com.microsoft.maps;

/** Stand-in for the Bing Maps SDK (not served): a point on the map. */
public class Geopoint {
    private final Geoposition position;

    public Geopoint(double latitude, double longitude) {
        position = new Geoposition(latitude, longitude);
    }

    public Geopoint(Geoposition position) {
        this.position = position;
    }

    public Geoposition getPosition() {
        return position;
    }
}
