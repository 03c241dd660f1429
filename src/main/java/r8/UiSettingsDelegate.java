/*
 * Forwards the compass and rotate-gesture switches to the UiSettings of one map.
 * GoogleMapDelegate.getUiSettings builds a new delegate on each call.
 */
package r8;

import android.os.RemoteException;

import com.google.android.gms.maps.UiSettings;

/** The UI-settings delegate behind maps.delegate.UiSettings (the served map's settings). */
public class UiSettingsDelegate {
    private final UiSettings settings;

    public UiSettingsDelegate(UiSettings settings) {
        this.settings = settings;
    }

    public void setCompassEnabled(boolean enabled) throws RemoteException {
        settings.setCompassEnabled(enabled);
    }

    public void setRotateGesturesEnabled(boolean enabled) throws RemoteException {
        settings.setRotateGesturesEnabled(enabled);
    }
}
