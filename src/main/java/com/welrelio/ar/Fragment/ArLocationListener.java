/*
 * Receives location fixes and acts on them only while the fragment has location updates enabled
 * and is not in external mode. Each such fix is forwarded to the fragment's location-change
 * listener. Overlay refreshes are throttled through state held in the shared fragment: lastRoll
 * marks the last overlay refresh, lastDataTime the time of the last fix, and externalLocation the
 * fix last handed to the overlay manager.
 */
package com.welrelio.ar.Fragment;

import android.location.Location;
import android.view.View;

import unnamed.LocationManager2;

public class ArLocationListener implements LocationManager2.LocationListener2 {
    public final WelrelioArFragment fragment;

    public ArLocationListener(WelrelioArFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void handleLocation(Location location) {
        if (fragment.locationUpdatesEnabled) {
            // Measured against the last overlay refresh, not the last fix, so a fix arriving 2.9 s
            // after a refresh is still forwarded to the listener but skipped by the overlay.
            float diffTime = Math.abs(System.nanoTime() - fragment.lastRoll);
            if (!fragment.externalMode) {
                fragment.lastDataTime = System.nanoTime();
                if (fragment.onLocationChangeListener != null) {
                    // Overwrites the provider on the same Location object that may then be stored
                    // as externalLocation and passed to the overlay manager.
                    location.setProvider("GPS");
                    fragment.onLocationChangeListener.onChangeLocationClass(location);
                }
            }
            if (!fragment.externalMode) {
                if (fragment.arCamera != null) {
                    // refresh the overlay at most every 3 seconds
                    if (diffTime > 3.0E9f) {
                        if (!fragment.viewMode && fragment.gpsButtonEnabled) {
                            fragment.gpsFab.setVisibility(View.VISIBLE);
                        }
                        // Reset only when the overlay actually refreshes, which starts the next 3
                        // s window.
                        fragment.lastRoll = System.nanoTime();
                        fragment.externalLocation = location;
                        fragment.overlayManager.updateLocation(location, fragment.arCamera, fragment.cameraAttitude);
                    }
                }
            }
        }
    }
}
