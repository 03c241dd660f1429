/*
 * Adapts the delegate's Street View camera-change callback to the app listener. The listener is
 * cast to DrawPanelViewBase and its onStreetCameraChange is called, so any listener that is not a
 * DrawPanelViewBase fails with ClassCastException on the first change.
 */
package maps.delegate;

import com.google.android.gms.maps.model.StreetViewPanoramaCamera;
import com.bratania.survey.DrawPanelViewBase;

final class StreetViewCameraStub extends r8.StreetViewCameraChangeListenerDelegate {
    final StreetViewPanorama.OnStreetViewPanoramaCameraChangeListener listener;

    StreetViewCameraStub(StreetViewPanorama.OnStreetViewPanoramaCameraChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public final void onStreetViewPanoramaCameraChange(StreetViewPanoramaCamera camera) {
        ((DrawPanelViewBase)this.listener).onStreetCameraChange(camera);
    }
}
