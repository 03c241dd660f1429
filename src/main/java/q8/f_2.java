package q8;

import android.graphics.Point;

import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.LatLng;

/** The map projection under its minified name. */
public class f_2 {
    private final Projection projection;

    public f_2(Projection projection) {
        this.projection = projection;
    }

    /** toScreenLocation. */
    public Point b(LatLng location) {
        return projection.toScreenLocation(location);
    }

    /** fromScreenLocation. */
    public LatLng a(Point point) {
        return projection.fromScreenLocation(point);
    }
}
