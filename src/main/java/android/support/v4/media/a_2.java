package android.support.v4.media;

import android.util.Log;

/** Logs a message followed by a value, under a tag. */
public final class a_2 {
    private a_2() {
    }

    public static void a(String message, Object value, String tag) {
        Log.d(tag, message + value);
    }
}
