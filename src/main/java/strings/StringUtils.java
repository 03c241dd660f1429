/*
 * All six methods return a directly followed by b and insert nothing between them; a null operand
 * becomes the text "null" instead of throwing.
 */
package strings;

/** String joining helpers; each returns the first text followed by the second. */
public final class StringUtils {

    private StringUtils() {
    }

    public static String concat(String a, String b) {
        return a + b;
    }

    public static String append(String a, String b) {
        return a + b;
    }

    public static String appendSeparator(String a, String b) {
        return a + b;
    }

    public static String appendUnit(String a, String b) {
        return a + b;
    }

    public static String ensureSuffix(String a, String b) {
        return a + b;
    }

    public static String withExtension(String a, String b) {
        return a + b;
    }
}
