/*
 * Forwards the compass and rotate-gesture toggles to an r8.UiSettingsDelegate, rethrowing
 * RemoteException as the unchecked RuntimeRemoteException. GoogleMap caches one instance per map.
 */
package maps.delegate;

import android.os.RemoteException;

import com.google.android.gms.maps.model.RuntimeRemoteException;

/**
 * Settings for the user interface of a GoogleMap. Obtained from
 * GoogleMap#getUiSettings().
 */
public final class UiSettings {

    private final r8.UiSettingsDelegate delegate;

    public void setCompassEnabled(boolean enabled) {
        try {
            delegate.setCompassEnabled(enabled);
        } catch (RemoteException e) {
            throw new RuntimeRemoteException(e);
        }
    }

    public void setRotateGesturesEnabled(boolean enabled) {
        try {
            delegate.setRotateGesturesEnabled(enabled);
        } catch (RemoteException e) {
            throw new RuntimeRemoteException(e);
        }
    }


    /**
     * Package-private, so only code in this package creates instances. The delegate is not
     * null-checked here.
     */
    UiSettings(r8.UiSettingsDelegate delegate) {
        this.delegate = delegate;
    }
}
