package q8;

import com.google.android.gms.maps.CameraUpdate;

/** A camera move (CameraUpdate) under its minified name. */
public class a_2 {
    final CameraUpdate update;

    public a_2(CameraUpdate update) {
        this.update = update;
    }
}
