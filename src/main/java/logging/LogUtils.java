package logging;

import android.util.Log;

/** Debug log lines of the receiver drivers: a message with the value that caused it. */
public final class LogUtils {

    private LogUtils() {
    }

    public static void logValue(String message, int value, String tag) {
        Log.d(tag, message + value);
    }
}
