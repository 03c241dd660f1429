/*
 * Adapts the delegate's Street View location-change callback to the app listener. The listener is
 * cast to DrawPanelViewBase and its onStreetLocationChange is called, so any other listener type
 * fails with ClassCastException when the panorama location first changes.
 */
package maps.delegate;

import com.google.android.gms.maps.model.StreetViewPanoramaLocation;
import com.bratania.survey.DrawPanelViewBase;

import r8.StreetViewChangeListenerDelegate;

final class StreetViewLocationStub extends StreetViewChangeListenerDelegate {
    final StreetViewPanorama.OnStreetViewPanoramaChangeListener listener;

    StreetViewLocationStub(StreetViewPanorama.OnStreetViewPanoramaChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public final void onStreetViewPanoramaChange(StreetViewPanoramaLocation location) {
        ((DrawPanelViewBase)this.listener).onStreetLocationChange(location);
    }
}
