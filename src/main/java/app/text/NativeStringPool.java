/*
 * Keeps a shared queue of reusable NativeString instances, built lazily by getInstance and
 * prefilled with 512 entries. obtain takes one from the queue, or makes a new one when the queue
 * is empty, and the obtainFrom helpers fill its value. recycle clears a string and queues it while
 * the queue holds fewer than 8192. A string's pooled flag marks queue membership: obtain clears
 * it, and recycle sets it and refuses strings already pooled or finalized.
 */
package app.text;

import android.util.Log;

import java.util.ArrayDeque;
import java.util.Queue;

public class NativeStringPool {
    private static final String TAG = NativeStringPool.class.toString();
    private static NativeStringPool instance = null;
    /**
     * 1024 is only the deque's starting size; the 8192 limit is enforced in recycle.
     */
    private final Queue<NativeString> pool = new ArrayDeque<>(1024);

    public NativeStringPool() {
        for (int i = 0; i < 512; i++) {
            NativeString str = new NativeString();
            str.pooled = true;
            pool.offer(str);
        }
    }

    public static NativeStringPool getInstance() {
        // Locks the class so that two callers arriving first cannot each build a pool.
        synchronized (NativeStringPool.class) {
            if (instance == null) {
                instance = new NativeStringPool();
            }
            return instance;
        }
    }

    public synchronized NativeString obtainFromBytes(byte[] data, int pos, int len, String origin) {
        NativeString str = obtain();
        // A null array or len of 0 or less leaves the string empty.
        if (data != null && len > 0) {
            str.setBytes(data, pos, len);
        }
        return str;
    }

    public synchronized NativeString obtainFromString(String data, String origin) {
        NativeString str = obtain();
        if (data != null) {
            str.value = data;
        }
        return str;
    }

    public synchronized NativeString obtainCopy(NativeString src, String origin) {
        NativeString str = obtain();
        if (src != null) {
            str.value = src.value;
        }
        return str;
    }

    public synchronized NativeString obtain() {
        NativeString result = pool.poll();
        if (result != null) {
            // Only logged; the string is still handed out.
            if (!result.pooled) {
                Log.d(TAG, "Pool contained a string not marked as pooled!");
            }
            result.pooled = false;
        } else {
            result = new NativeString();
        }
        return result;
    }

    public synchronized void recycle(NativeString str, String origin) {
        if (str != null) {
            if (str.finalized) {
                Log.d(TAG, "Pooling a finalized string! (" + origin + ")");
                return;
            }

            if (str.pooled) {
                Log.d(TAG, "Pooling an already pooled string! (" + origin + ")");
                return;
            }

            // When the queue is full the string is cleared but not queued, and pooled stays false.
            if (pool.size() < 8192 && pool.offer(str)) {
                str.pooled = true;
                str.clear();
            } else {
                str.clear();
            }
        }
    }
}
