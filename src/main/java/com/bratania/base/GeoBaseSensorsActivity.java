/*
 * Abstract activity that listens for sensor callbacks and, on three kinds of main-thread bus
 * events, reads the shared GNSS solution and builds an Android Location from it. Each event
 * handler first runs the superclass handler and then calls handleLocationUpdate, but only for a
 * non-null event. handleLocationUpdate reaches the solution through lockWithTrace and pairs it
 * with profiler.leave under the same tag, so the trace is closed whatever happens in between. The
 * two SensorEventListener callbacks do nothing beyond reading AppHelper.verbosity.
 */
package com.bratania.base;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;

import app.activity.AppHelper;
import events.DelayedEvent;
import events.DisposableStub;
import events.FinalStub;
import app.geometry.Allocator;
import app.geometry.Matrix3x3;
import app.geometry.ObjectPool;
import app.geometry.Poolable;
import app.geometry.Vector3;
import app.nmea2.SatelliteInfo;
import gnss.solution.SessionHandle;
import gnss.solution.SolutionManager;

import java.util.concurrent.atomic.AtomicBoolean;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public abstract class GeoBaseSensorsActivity extends GeoBaseFragmentActivity implements SensorEventListener {

    /**
     * Starts at 1, and onCreate sets it back to 1 before the superclass onCreate runs.
     */
    protected int sensorState = 1;

    static {
        // Runs once when the class loads and builds two pools of 64 Vector3 objects each through
        // the Allocator callbacks.
        new ObjectPool<>(64, new Allocator() {
            @Override
            public Poolable create() {
                return new Vector3();
            }

            @Override
            public Poolable[] createArray(int size) {
                return new Vector3[size];
            }
        });
        new ObjectPool<>(64, new Allocator() {
            @Override
            public Poolable create() {
                return new Vector3();
            }

            @Override
            public Poolable[] createArray(int size) {
                return new Vector3[size];
            }
        });
    }

    private final Matrix3x3 filterFirst = new Matrix3x3();
    private final Matrix3x3 filterSecond = new Matrix3x3();

    private SensorManager sensorManager = null;
    private Sensor primarySensor = null;
    private Sensor secondarySensor = null;

    public GeoBaseSensorsActivity() {
        new AtomicBoolean(false);
    }

    @Override
    protected void finalize() throws Throwable {
        int verbosity = AppHelper.verbosity;
        super.finalize();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        sensorState = 1;
        int verbosity = AppHelper.verbosity;
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        int verbosity = AppHelper.verbosity;
    }

    @Override
    protected void onStop() {
        super.onStop();
        int verbosity = AppHelper.verbosity;
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(DelayedEvent evt) {
        // The superclass handler runs before the location handling, so its work happens first on
        // every event.
        super.onEventMainThread(evt);
        if(evt != null) {
            handleLocationUpdate();
        }
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread( final DisposableStub unused ) {

        super.onEventMainThread(unused);

        // A null event skips the location handling, but the superclass handler has already run.
        if(unused == null) return;

        handleLocationUpdate();
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread( final FinalStub unused ) {
        super.onEventMainThread(unused);

        if(unused == null) return;

        handleLocationUpdate();
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        int verbosity = AppHelper.verbosity;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
        int verbosity = AppHelper.verbosity;
    }

    /**
     * Copies height, latitude, longitude, differential age and sigma only while isSolutionValid()
     * is true; an invalid solution produces no Location at all. Any exception from the solution
     * getters is printed and swallowed, so bus delivery to the caller carries on.
     */
    protected void handleLocationUpdate(){
        SessionHandle handle = SolutionManager.getSharedInstance();
        // lockWithTrace sits inside the try, so the finally block calls profiler.leave with the
        // matching tag on every path, including when lockWithTrace or a getter throws.
        try {
            SolutionManager instance = ((SolutionManager) handle).lockWithTrace("HandleLocationUpdate");
            if(instance.isSolutionValid()){
                double alt = instance.getHeight();
                double lat = instance.getLatitudeValue();
                double lng = instance.getLongitudeValue();
                // This float is what setAccuracy receives below.
                float acc = instance.getDifferentialAge();

                Location newLocation = new Location(LocationManager.GPS_PROVIDER);
                newLocation.setLatitude(lat);
                newLocation.setLongitude(lng);
                newLocation.setAltitude(alt);
                newLocation.setAccuracy(acc);

                // setVerticalAccuracyMeters exists only from API 26 (O), so on older devices the
                // Location has no vertical accuracy.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    newLocation.setVerticalAccuracyMeters(instance.getSigma());
                }

                // A null copy leaves speed and bearing unset.
                SatelliteInfo primary = instance.copyPrimaryOffset();
                if (primary != null) {
                    float primarySpeed = 0.0F;
                    if (primary.tracked) {
                        // knots to m/s
                        primarySpeed = (float) (primary.snr * 0.514444);
                        newLocation.setSpeed(primarySpeed);
                    }

                    // Bearing is set only above 0.2 m/s: snr 1.0 gives 0.514 m/s and sets the
                    // bearing from doppler, while snr 0.3 gives about 0.154 m/s and leaves it
                    // unset. An untracked entry keeps primarySpeed at 0, so it never gets a
                    // bearing.
                    if (primarySpeed > 0.2) {
                        newLocation.setBearing((float)primary.doppler);
                    }
                }
                int verbosity = AppHelper.verbosity;
            }
        } catch (Exception e){
            e.printStackTrace();
        }
        finally {
            ((SolutionManager) handle).profiler.leave("HandleLocationUpdate");
        }
    }
}
