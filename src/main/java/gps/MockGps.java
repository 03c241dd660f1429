/*
 * Feeds the app's own GNSS solution to Android's GPS test provider. start registers and enables
 * the provider and begins a main-thread ticker. dispatchMockLocation turns the latest solution
 * into a Location with accuracy values and an extras bundle, then pushes it; the ticker re-pushes
 * that same Location while it is recent. The static manager, context, handler and mockLocation are
 * shared by all of them, so start must run first; until then dispatchMockLocation only clears
 * mockLocation.
 */
package gps;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;

import app.activity.AppHelper;
import app.gnss2.FixStatus;
import app.gps.GpsDataPool;
import com.bratania.cube.config.GpsConfig;
import com.bratania.device.GpsDeviceType;
import com.bratania.software.PermissionsQueryActivity;
import com.bratania.survey.record.GpsPosData;

import gnss.solution.SessionHandle;
import gnss.solution.SolutionManager;

import java.lang.reflect.Method;

import text.StringFormat;

public final class MockGps {

    private static LocationManager locationManager;

    private static Context appContext;

    private static Handler handler;

    /**
     * Last Location built by dispatchMockLocation, or null when mocking is unavailable or the
     * solution is invalid; the ticker and pushMockLocation both read it.
     */
    private static Location mockLocation;

    private static final class MockLocationTicker implements Runnable {
        @Override
        public void run() {
            if (mockLocation != null) {
                long dt = System.currentTimeMillis() - mockLocation.getTime();
                // Each push resets the location time to now, so a push happens only once 240 ms
                // have passed, which with 200 ms ticks is about every second tick. A gap of 5000
                // ms or more stops re-sending until dispatchMockLocation pushes again.
                if (dt > 240 - 1 && dt < 5000) {
                    pushMockLocation();
                }
            }
            // The ticker re-posts itself on every run, even when nothing is pushed.
            handler.postDelayed(this, 200);
        }
    }

    /**
     * Returns false for the two receiver models checked here, after calling
     * AppHelper.ensureDevice, and when mock locations are not enabled for appContext.
     */
    public static boolean canMock() {
        GpsDeviceType gpsDeviceType = GpsConfig.getInstance().getDeviceModel();

        if (gpsDeviceType.isBrataniaS70GUBloxRtk()) {
            AppHelper.ensureDevice();
            return false;
        } else if (gpsDeviceType.isBrataniaS70UBloxM8t()) {
            AppHelper.ensureDevice();
            return false;
        } else if (!PermissionsQueryActivity.isMockLocationEnabled(appContext)) {
            return false;
        }

        return true;
    }

    /**
     * Stamps mockLocation with the current times and hands it to the GPS test provider. Returns
     * true only when that call completes; a missing manager or location, or any exception such as
     * a SecurityException when the app may not mock, gives false.
     */
    public synchronized static boolean pushMockLocation() {
        boolean pushed = false;

        if (locationManager != null && mockLocation != null) {

            try {
                long time = System.currentTimeMillis();

                if (Build.VERSION.SDK_INT < 29) {

                    locationManager.setTestProviderStatus(LocationManager.GPS_PROVIDER, LocationProvider.AVAILABLE, null, time);

                }

                mockLocation.setTime(time);

                // Android requires a mock location to carry an elapsed-realtime time. Refreshing
                // both times on every push lets the same object be re-sent as current.
                mockLocation.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());

                try {
                    // When makeComplete is absent, the trace is printed and the push still goes
                    // ahead.
                    Method method = Location.class.getMethod("makeComplete");
                    if (method != null) {
                        try {
                            method.invoke(mockLocation);
                        } catch (Exception e) {
                            // The hidden method is optional
                        }
                    }
                } catch (NoSuchMethodException e1) {
                    e1.printStackTrace();
                }

                locationManager.setTestProviderLocation(LocationManager.GPS_PROVIDER, mockLocation);

                pushed = true;

            } catch (SecurityException se) {
                se.printStackTrace();
            } catch (Exception ex) {
                ex.printStackTrace();
            }

        }

        return pushed;
    }

    /**
     * Reads the solution between lockWithTrace and the profiler.stop in finally, which runs even
     * if a read throws. An invalid solution or a null sample clears mockLocation and returns
     * without a push, so the ticker stops re-sending the old location.
     */
    public synchronized static void dispatchMockLocation() {
        if (appContext == null || locationManager == null) {
            mockLocation = null;
            return;
        }

        if (!canMock()) {
            mockLocation = null;
            return;
        }

        GpsPosData gpsSample;

        boolean solutionValid;
        FixStatus fixStatus;
        float groundSpeed;
        double heading;
        int solutionID;

        SessionHandle handle = SolutionManager.getSharedInstance();
        try
        {
            SolutionManager sol = ((SolutionManager) handle).lockWithTrace("GPSDeviceManage.DispatchMockLocation()");
            solutionValid = sol.isSolutionValid();
            fixStatus = sol.getFixStatus();
            gpsSample = sol.fillRecord(null, "GPSDeviceManage.DispatchMockLocation");
            // groundSpeed takes getBaseline and heading takes getSpeed; they feed setSpeed and
            // setBearing below.
            groundSpeed = sol.getBaseline();
            heading = sol.getSpeed();
            solutionID = sol.getEpochCount();
        }
        finally {
            ((SolutionManager) handle).profiler.stop("GPSDeviceManage.DispatchMockLocation()");
        }

        try {
            if (!solutionValid || gpsSample == null) {
                mockLocation = null;
                return;
            }

            Location location = new Location(LocationManager.GPS_PROVIDER);
            // mockLocation is stored before its fields are filled. The catch below does not clear
            // it, so the final push sends whatever was set before an exception.
            mockLocation = location;

            location.setLatitude(gpsSample.getNorthing());
            location.setLongitude(gpsSample.getEasting());
            location.setAltitude(gpsSample.getAltitude());
            location.setAccuracy((float) (gpsSample.getHorizontalError()));
            location.setSpeed(groundSpeed);
            // getSpeed holds the course over ground; when it is NaN, bearing 0 is reported
            // instead.
            if(!Double.isNaN(heading))
                location.setBearing((float) (heading));
            else
                location.setBearing(0);

            // These accuracy setters exist only from API 26; speed and bearing accuracy are fixed
            // at 0.1.
            if (Build.VERSION.SDK_INT >= 26) {
                location.setVerticalAccuracyMeters((float) (gpsSample.getVerticalError()));
                location.setSpeedAccuracyMetersPerSecond(0.1F);
                location.setBearingAccuracyDegrees(0.1F);
            }

            GpsDeviceType receiverModel = GpsConfig.getInstance().getDeviceModel();

            int satellites = gpsSample.getTrackedCount();
            int totalSatInView = gpsSample.getSatelliteCount();
            float pdop = (float) (gpsSample.getPdop());
            float hdop = (float) (gpsSample.getHdop());
            float vdop = (float) (gpsSample.getVdop());
            float tdop = (float) (gpsSample.getTdop());
            float gdop = (float) (gpsSample.getGdop());
            float diffAge = (float) gpsSample.getDataAge();

            // Maps the fix state to the differential status code by its position in FixStatus
            int diffStatus;
            // For example ordinal 3 or 5 gives 4, 4 gives 5, 2 gives 2, and any other ordinal
            // gives 1.
            switch (fixStatus.ordinal()) {
                case 2:
                    diffStatus = 2;
                    break;
                case 3:
                case 5:
                    diffStatus = 4;
                    break;
                case 4:
                    diffStatus = 5;
                    break;
                default:
                    diffStatus = 1;
                    break;
            }

            // The epoch count is padded to four digits, so 7 becomes "0007"; counts above 9999
            // keep all their digits.
            String diffID = StringFormat.format("%04d", solutionID);
            float vrms = (float) (gpsSample.getVerticalError());
            float hrms = (float) (gpsSample.getHorizontalError());
            // For example vrms 0.03 and hrms 0.04 give 0.05.
            float _3drms = (float) (Math.sqrt(vrms * vrms + hrms * hrms));

            // For example altitude 100 and a measured height of 40 give 60; the measured height
            // itself is reported as undulation.
            float mslHeight = (float) (gpsSample.getAltitude() - gpsSample.getMeasuredHeight());
            float undulation = (float) (gpsSample.getMeasuredHeight());
            String mockProvider = AppHelper.getAppSuffix();
            double utcTime = gpsSample.getFixedEpochs().toTimestamp();

            Bundle extras = new Bundle();

            extras.putInt("satellites", satellites);
            extras.putInt("totalSatInView", totalSatInView);
            extras.putFloat("pdop", pdop);
            extras.putFloat("hdop", hdop);
            extras.putFloat("vdop", vdop);
            extras.putFloat("tdop", tdop);
            extras.putFloat("gdop", gdop);
            extras.putFloat("diffAge", diffAge);
            extras.putInt("diffStatus", diffStatus);
            extras.putString("diffID", diffID);
            extras.putFloat("vrms", vrms);
            extras.putFloat("hrms", hrms);
            extras.putFloat("3drms", _3drms);
            extras.putFloat("mslHeight", mslHeight);
            extras.putFloat("undulation", undulation);
            extras.putString("receiverModel", receiverModel.toString());
            extras.putString("mockProvider", mockProvider);
            // The float copy holds fewer significant digits than the timestamp, so utcTimeEx
            // carries the full double.
            extras.putFloat("utcTime", (float) utcTime);
            extras.putDouble("utcTimeEx", utcTime);
            extras.putFloat("xOffset", 0.00f);
            extras.putFloat("yOffset", 0.00f);
            extras.putFloat("zOffset", 0.00f);
            extras.putFloat("antHeight", (float) (gpsSample.getLastAntennaHeight()));

            location.setExtras(extras);

            // The sample goes back to the pool once every value has been copied, so it must not be
            // read after this call.
            GpsDataPool.getInstance().recycle(gpsSample, "GPSDeviceManage.DispatchMockLocation");

        } catch (Exception e) {
            e.printStackTrace();
        }

        pushMockLocation();
    }


    /**
     * Returns early when appContext and locationManager are both already set. The ticker is posted
     * 500 ms out before the mock-location check, so it runs even when no test provider is added.
     */
    public synchronized static void start(Context context) {
        if (appContext != null && locationManager != null) {
            return;
        }

        appContext = context;

        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

        MockLocationTicker ticker = new MockLocationTicker();

        handler = new Handler(appContext.getMainLooper());

        handler.postDelayed(ticker, 500);

        if (!PermissionsQueryActivity.isMockLocationEnabled(appContext)) {
            return;
        }

        try {
            // The accuracy argument is 2 from API 30 and 3 below; the power argument is 1 in both
            // branches.
            int accuracy = Build.VERSION.SDK_INT >= 30 ? 2 : 3;

            if (Build.VERSION.SDK_INT >= 31) {
                locationManager.addTestProvider(LocationManager.GPS_PROVIDER, false, true, false, false, true, true, true, 1, accuracy);
            } else {
                locationManager.addTestProvider(LocationManager.GPS_PROVIDER, false, true, false, false, true, true, true, Integer.parseInt("1"), accuracy);
            }

        } catch (Exception se) {
            // Ignored: the provider may already be registered
        }

        // Enabling is attempted even when addTestProvider threw.
        try {
            locationManager.setTestProviderEnabled(LocationManager.GPS_PROVIDER, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
