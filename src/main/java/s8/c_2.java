package s8;

import com.google.android.gms.maps.model.Polyline;

/** A polyline on the map, under its minified name. */
public final class c_2 {
    private final Polyline polyline;

    public c_2(Polyline polyline) {
        this.polyline = polyline;
    }
}
