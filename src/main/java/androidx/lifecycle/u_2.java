package androidx.lifecycle;

import java.io.Closeable;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public abstract class u_2 {

    private final Map<String, Object> a = new HashMap<>();
    private volatile boolean b = false;

    /**
     * Sets the cleared flag before closing stored values, so a value stored later through d is
     * closed at once instead of being missed. onCleared runs last.
     */
    final void clear() {
        b = true;
        if (a != null) {
            synchronized (a) {
                for (Object val : a.values()) {
                    if (val instanceof Closeable) {
                        try {
                            ((Closeable) val).close();
                        } catch (IOException e) {
                            // A failed close stops the loop, and onCleared is not called.
                            throw new RuntimeException(e);
                        }
                    }
                }
            }
        }
        onCleared();
    }



    <T> T b(String str) {
        if (a == null) {
            return null;
        }
        synchronized (a) {
            return (T) a.get(str);
        }
    }



    <T> T d(String str, T t) {

        T result;

        T existing;

        // Only the first value stored under a key is kept. The caller gets that stored value, not
        // t.
        synchronized (a) {
            existing = (T) a.get(str);
            if (existing == null) {
                a.put(str, t);
            }
        }
        result = existing != null ? existing : t;
        // After clear(), the returned value is closed before the caller receives it.
        if (b && (result instanceof Closeable)) {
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
