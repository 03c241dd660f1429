package r8;

import com.google.android.gms.maps.GoogleMap;

/** Map-loaded callback of the map delegate, handed to the served map as its OnMapLoadedCallback. */
public abstract class MapLoadedCallbackDelegate implements GoogleMap.OnMapLoadedCallback {
}
