package r8;

import com.google.android.gms.maps.GoogleMap;

/**
 * Camera-move-started callback of the map delegate, handed to the served map as its
 * OnCameraMoveStartedListener.
 */
public abstract class CameraMoveStartedListenerDelegate implements GoogleMap.OnCameraMoveStartedListener {
}
