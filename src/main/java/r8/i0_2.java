package r8;

import com.google.android.gms.maps.GoogleMap;

/** Camera-move-started callback of the map delegate: the served map's listener calls b1. */
public abstract class i0_2 implements GoogleMap.OnCameraMoveStartedListener {
    public abstract void b1(int reason);

    @Override
    public void onCameraMoveStarted(int reason) {
        b1(reason);
    }
}
