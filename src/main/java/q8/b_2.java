package q8;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLngBounds;

/** The camera update factory under its minified name. */
public final class b_2 {
    private b_2() {
    }

    /** newCameraPosition. */
    public static a_2 a(CameraPosition position) {
        return new a_2(CameraUpdateFactory.newCameraPosition(position));
    }

    /** newLatLngBounds with a padding in pixels. */
    public static a_2 b(LatLngBounds bounds, int padding) {
        return new a_2(CameraUpdateFactory.newLatLngBounds(bounds, padding));
    }
}
