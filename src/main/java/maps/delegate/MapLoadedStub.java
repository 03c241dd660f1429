/*
 * Adapts the delegate's map-loaded callback to the app's OnMapLoadedCallback, forwarding each call
 * unchanged.
 */
package maps.delegate;

import r8.MapLoadedCallbackDelegate;

final class MapLoadedStub extends MapLoadedCallbackDelegate {
    final GoogleMap.OnMapLoadedCallback listener;

    MapLoadedStub(GoogleMap.OnMapLoadedCallback listener) {
        this.listener = listener;
    }

    @Override
    public final void onMapLoaded() {
        this.listener.onMapLoaded();
    }
}
