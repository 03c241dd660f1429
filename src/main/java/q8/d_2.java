package q8;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;

/**
 * Map-ready callback under its minified name: the served map fragment's onMapReady hands the map to
 * k, as a maps.delegate.GoogleMap.
 */
public interface d_2 extends OnMapReadyCallback {
    void k(c_2 map);

    @Override
    default void onMapReady(GoogleMap map) {
        k(new maps.delegate.GoogleMap(new r8.b_2(map)));
    }
}
