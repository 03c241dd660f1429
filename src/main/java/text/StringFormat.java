/*
 * Wraps String.format so formatting never throws: on a bad pattern or argument the error is logged
 * and the pattern is returned unformatted.
 */
package text;

import java.util.Locale;

public final class StringFormat {
    public static String format(String format, Object... args) {
        try {
            // Locale.ENGLISH keeps decimal points as '.' whatever the device locale.
            return String.format(Locale.ENGLISH, format, args);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return format;
    }

    public static String formatWithLocale(Locale locale, String format, Object... args) {
        try {
            return String.format(locale, format, args);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return format;
    }

    /** The text as a field shows it: null shows as empty. */
    public static String toDisplayText(String text) {
        return text == null ? "" : text;
    }
}
