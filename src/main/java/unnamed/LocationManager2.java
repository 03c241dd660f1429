package unnamed;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

/**
 * The phone's own GPS for the AR view: while started, each fix of the GPS provider goes to
 * locationListener (WelrelioArFragment's ArLocationListener). orientationListener is the fragment's
 * orientation hook, kept for the caller.
 */
public class LocationManager2 implements LocationListener {

    /** Receives each new fix. */
    public interface LocationListener2 {
        void handleLocation(Location location);
    }

    /** Fixes are asked for at most once a second, whatever the distance moved. */
    private static final long MIN_TIME_MS = 1000L;

    public LocationListener2 locationListener;
    public OrientationTracker.OrientationListener orientationListener;

    private final LocationManager locationManager;
    private boolean started;

    public LocationManager2(Activity activity) {
        locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
    }

    /** Starts the GPS updates; without the location permission (or a GPS provider) nothing arrives. */
    @SuppressLint("MissingPermission")
    public void start() {
        if (started || locationManager == null) {
            return;
        }
        try {
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, MIN_TIME_MS, 0f, this);
            started = true;
        } catch (SecurityException | IllegalArgumentException e) {
            started = false;
        }
    }

    public void stop() {
        if (started) {
            locationManager.removeUpdates(this);
            started = false;
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        LocationListener2 listener = locationListener;
        if (listener != null) {
            listener.handleLocation(location);
        }
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {}

    @Override
    public void onProviderEnabled(String provider) {}

    @Override
    public void onProviderDisabled(String provider) {}
}
