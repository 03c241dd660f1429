package r8;

import android.graphics.Bitmap;

import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.maps.GoogleMap;

/** Snapshot callback of the map delegate: the served map's callback calls i1. */
public abstract class t_2 implements GoogleMap.SnapshotReadyCallback {
    public abstract void i1(Bitmap bitmap);

    /** The snapshot, wrapped. */
    public abstract void v2(IObjectWrapper wrappedBitmap);

    @Override
    public void onSnapshotReady(Bitmap snapshot) {
        i1(snapshot);
    }
}
