package app.gps;

import android.util.Log;

import com.bratania.survey.record.GpsPosData;

import java.util.ArrayDeque;
import java.util.Queue;

/**
 * Here a busy object means one that currently sits in the pool.
 */
public class GpsDataPool {

    private static final String TAG = GpsDataPool.class.toString();
    private final Queue<GpsPosData> pool = new ArrayDeque<>(16);
    private static GpsDataPool instance = null;

    /**
     * Pre-filled objects are built with this pool as owner and marked as pooled.
     */
    public GpsDataPool() {
        // Pre-fill the pool with objects marked as "in a pool".
        int max = 8;
        GpsPosData gpsPos;
        for (int i = 0; i < max; i++) {
            gpsPos = new GpsPosData(this);
            gpsPos.setBusy(true);
            pool.offer(gpsPos);
        }
    }

    public static GpsDataPool getInstance() {
        synchronized (GpsDataPool.class) {
            if (instance == null) {
                instance = new GpsDataPool();
            }
            return instance;
        }
    }

    public synchronized GpsPosData obtain() {
        GpsPosData gpsPos = pool.poll();
        if (gpsPos != null) {
            if (!gpsPos.isBusy()) {
                Log.d(TAG, "Pool contained a GPSPositionData not marked as pooled!");
            }
            gpsPos.setBusy(false);  // mark object as "no longer in a pool"
        } else {
            // Objects made here have no owner, so recycle never pools them.
            gpsPos = new GpsPosData();  // pool was empty; create unpooled object
        }
        return gpsPos;
    }

    public synchronized void recycle(GpsPosData gpsPos, String fromCode) {
        if (gpsPos.isDisposed()) {
            Log.d(TAG, "Pooling a finalized GPSPositionData! (" + fromCode + ")");
            return;
        }
        // Rejecting pooled objects keeps one object from being queued twice and handed to two
        // callers.
        if (gpsPos.isBusy()) { //  Do NOT pool objects that are already in a pool!
            Log.d(TAG, "Pooling an already pooled GPSPositionData! (" + fromCode + ")");
            return;
        }
        if (gpsPos.hasOwner()) {  // only pool objects that belong to a pool
            // The pool holds at most 32 objects; extra ones are dropped.
            if (pool.size() < 32) {
                if (pool.offer(gpsPos)) {
                    gpsPos.setBusy(true);
                }
            }
        }
    }

}
