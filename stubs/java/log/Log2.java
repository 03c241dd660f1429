package log;

import android.util.Log;

/**
 * Stand-in for WorldWind Android's logger (WorldWind is not served): messages go to the Android log
 * under the tag "gov.nasa.worldwind"; levels are android.util.Log priorities.
 */
public final class Log2 {
    private Log2() {
    }

    public static void log(int level, String message) {
        Log.println(level, "gov.nasa.worldwind", message);
    }

    /** Logs "ClassName.method: message" at the level and returns that text (for an exception). */
    public static String logMessage(int level, String className, String method, String message) {
        String text = format(className, method, message);
        log(level, text);
        return text;
    }

    /** "ClassName.method: message". */
    public static String format(String className, String method, String message) {
        return className + "." + method + ": " + message;
    }
}
