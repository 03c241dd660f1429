package r8;

import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.maps.GoogleMap;

/** Snapshot callback of the map delegate, handed to the served map as its SnapshotReadyCallback. */
public abstract class SnapshotReadyCallbackDelegate implements GoogleMap.SnapshotReadyCallback {
    /** The snapshot, wrapped. */
    public abstract void onSnapshotReadyWrapped(IObjectWrapper wrappedBitmap);
}
