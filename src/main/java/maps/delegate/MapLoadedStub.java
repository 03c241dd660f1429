package maps.delegate;

import r8.g0_2;

/**
 * Forwards the delegate's map-loaded signal. A null callback fails only when the signal arrives.
 */
final class MapLoadedStub extends g0_2 {
    final GoogleMap.OnMapLoadedCallback listener;

    MapLoadedStub(GoogleMap.OnMapLoadedCallback listener) {
        this.listener = listener;
    }

    @Override
    public final void onMapLoaded() {
        this.listener.onMapLoaded();
    }
}
