package app.files;

import java.util.Locale;

/** Formats args and appends the result to the given builder; returns the builder's whole text. */
public final class StringFormat {

    private StringFormat() {
    }

    public static String format(String format, Object[] args, StringBuilder sb) {
        sb.append(String.format(Locale.US, format, args));
        return sb.toString();
    }
}
