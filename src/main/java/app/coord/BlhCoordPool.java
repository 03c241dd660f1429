/*
 * Keeps one shared queue of reusable PooledBlhCoord objects, created on first use. Callers borrow
 * with obtain() and return with release(); PooledBlhCoord.recycle() also calls release(). Each
 * object's pooled flag is true only while the queue holds it: obtain() clears it, and release()
 * sets it only after a successful offer. Both methods lock the same pool instance.
 */
package app.coord;

import android.util.Log;

import java.util.ArrayDeque;
import java.util.Queue;

/**
 * Pool of [PooledBlhCoord]s
 */
public class BlhCoordPool {

    private static final String TAG = BlhCoordPool.class.toString();

    /**
     * List of pooled BlhCoord instances
     */
    private final Queue<PooledBlhCoord> pool;

    /**
     * The shared instance
     */
    private static BlhCoordPool instance = null;

    /**
     * Returns the shared instance
     */
    public static BlhCoordPool getInstance() {
        // Locking on the class object makes lazy creation race-free, so two threads asking at once
        // get the same instance.
        synchronized(BlhCoordPool.class) {
            if (instance == null) instance = new BlhCoordPool();
            return instance;
        }
    }

    private BlhCoordPool() {
        this.pool = new ArrayDeque<>(256);
        // Starts with 192 ready objects; 256 is only the deque's initial capacity.
        for (int i = 0; i < 192; i++) {
            PooledBlhCoord pblhCoord = new PooledBlhCoord();
            pblhCoord.pooled = true;
            this.pool.offer(pblhCoord);
        }
    }

    /**
     * Obtain a PooledBlhCoord
     */
    public synchronized PooledBlhCoord obtain() {
        // poll() returns null on an empty queue, so obtain() then builds a new object rather than
        // waiting.
        PooledBlhCoord pblhCoord = pool.poll();
        if (pblhCoord != null) {
            if (!pblhCoord.pooled) {
                Log.d(TAG, "Pool contained a BLHCoordJava not marked as pooled!");
            }
            pblhCoord.pooled = false;
        } else {
            pblhCoord = new PooledBlhCoord();
        }
        return pblhCoord;
    }

    /**
     * Release a PooledBlhCoord
     */
    public synchronized void release(PooledBlhCoord pblhCoord, String who) {
        // A second release of the same object is logged and ignored, so it is never queued twice
        // and given to two borrowers.
        if (pblhCoord.pooled) {
            Log.d(TAG, "Pooling an already pooled BLHCoordJava! (" + who + ")");
            return;
        }
        // Once 512 objects are queued, further returns are dropped and their pooled flag stays
        // false.
        if (pool.size() >= 512) return;
        if (pool.offer(pblhCoord)) {
            pblhCoord.pooled = true;
        }
    }
}
