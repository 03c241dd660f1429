/*
 * Holds a synchronized map of tagged values for a subclass. clear marks the object cleared, closes
 * every Closeable value and then calls onCleared, which subclasses may override. setTagIfAbsent
 * keeps the first value stored under a key and closes any value it returns after clear.
 */
package androidx.lifecycle;

import java.io.Closeable;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public abstract class u_2 {

    private final Map<String, Object> mBagOfTags = new HashMap<>();
    /**
     * Volatile so that setTagIfAbsent, which reads it outside the lock, sees the flag set by
     * clear.
     */
    private volatile boolean mCleared = false;

    /**
     * Sets the cleared flag before closing stored values, so a value stored later through setTagIfAbsent is
     * closed at once instead of being missed. onCleared runs last.
     */
    final void clear() {
        mCleared = true;
        if (mBagOfTags != null) {
            synchronized (mBagOfTags) {
                for (Object val : mBagOfTags.values()) {
                    if (val instanceof Closeable) {
                        try {
                            ((Closeable) val).close();
                        } catch (IOException e) {
                            // An IOException ends the loop, so later values stay open and
                            // onCleared is not called.
                            throw new RuntimeException(e);
                        }
                    }
                }
            }
        }
        onCleared();
    }



    <T> T getTag(String str) {
        if (mBagOfTags == null) {
            return null;
        }
        synchronized (mBagOfTags) {
            return (T) mBagOfTags.get(str);
        }
    }



    <T> T setTagIfAbsent(String str, T t) {

        T result;

        T existing;

        synchronized (mBagOfTags) {
            existing = (T) mBagOfTags.get(str);
            if (existing == null) {
                mBagOfTags.put(str, t);
            }
        }
        // Example: if key k already holds x, setTagIfAbsent(k, y) returns x and y is not stored.
        result = existing != null ? existing : t;
        if (mCleared && (result instanceof Closeable)) {
            try {
                ((Closeable) result).close();
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }
        return result;
    }

    protected void onCleared() {
    }
}
