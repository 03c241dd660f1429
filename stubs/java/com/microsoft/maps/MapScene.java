package com.microsoft.maps;

/** Stand-in for the Bing Maps SDK (not served): a camera (centre, zoom level, heading, pitch). */
public class MapScene {
    final Geopoint location;
    final double zoomLevel;
    final double heading;
    final double pitch;

    private MapScene(Geopoint location, double zoomLevel, double heading, double pitch) {
        this.location = location;
        this.zoomLevel = zoomLevel;
        this.heading = heading;
        this.pitch = pitch;
    }

    public static MapScene createFromLocationAndZoomLevel(Geopoint location, double zoomLevel, Double heading, Double pitch) {
        return new MapScene(location, zoomLevel, heading == null ? 0 : heading, pitch == null ? 0 : pitch);
    }
}
