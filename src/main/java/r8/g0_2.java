package r8;

import com.google.android.gms.maps.GoogleMap;

/** Map-loaded callback of the map delegate: the served map's callback calls c. */
public abstract class g0_2 implements GoogleMap.OnMapLoadedCallback {
    public abstract void c();

    @Override
    public void onMapLoaded() {
        c();
    }
}
