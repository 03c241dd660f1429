/*
 * Turns text into double, int, long or float, returning the caller's default instead of throwing.
 * Each parse method catches only NumberFormatException from the matching Java parser; the other
 * methods forward to parseDouble, parseInt or parseFloat.
 */
package util;

/**
 * Parses numbers typed by the user or read from files. Text is trimmed first; text that does not
 * parse (or null) gives the default value.
 */
public class NumberParser {

    /**
     * A protected constructor means only subclasses or this package can create an instance;
     * callers use the static methods.
     */
    protected NumberParser() {
    }

    /** Called once at start-up with the app's object registry; the parser keeps no state, so nothing is set up. */
    public static void init(app.refs.GlobalObjRefsMgr refs) {
    }

    public static double parseDouble(String text, double defaultValue) {
        if (text == null) return defaultValue;
        try {
            // Double.parseDouble accepts forms such as "1e3" or "NaN", so " 1e3 " gives 1000.0 and
            // "NaN" gives NaN, not the default.
            return Double.parseDouble(text.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public static int parseInt(String text, int defaultValue) {
        if (text == null) return defaultValue;
        // Out-of-range text such as "2147483648" throws and so returns the default rather than a
        // wrapped value; decimal text such as "3.5" does too.
        try {
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public static long parseLong(String text, long defaultValue) {
        if (text == null) return defaultValue;
        try {
            return Long.parseLong(text.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public static float parseFloat(String text, float defaultValue) {
        if (text == null) return defaultValue;
        try {
            // Text beyond float's range, such as "1e40", parses to Infinity rather than falling
            // back to the default.
            return Float.parseFloat(text.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public static double parse(String text, double defaultValue) { return parseDouble(text, defaultValue); }
    public static double parseOr(String text, double defaultValue) { return parseDouble(text, defaultValue); }
    public static double parseOrDefault(String text, double defaultValue) { return parseDouble(text, defaultValue); }
    public static double parseDoubleOr(String text, double defaultValue) { return parseDouble(text, defaultValue); }
    public static double parseDoubleOrDefault(String text, double defaultValue) { return parseDouble(text, defaultValue); }
    public static int parseIntOr(String text, int defaultValue) { return parseInt(text, defaultValue); }
    public static int parseIntOrDefault(String text, int defaultValue) { return parseInt(text, defaultValue); }
    public static float parseFloatOr(String text, float defaultValue) { return parseFloat(text, defaultValue); }
    public static float parseFloatOrDefault(String text, float defaultValue) { return parseFloat(text, defaultValue); }
}
