package s8;

import com.google.android.gms.maps.model.Polyline;

/** A polyline on the map, as maps.delegate.GoogleMap hands it out. */
public final class MapPolyline {
    private final Polyline polyline;

    public MapPolyline(Polyline polyline) {
        this.polyline = polyline;
    }
}
