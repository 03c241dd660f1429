package com.bratania.cube;

import java.util.Locale;

/** Appends text formatted for a given locale to a builder and returns the whole builder's text. */
public final class LocalizedFormat {

    private LocalizedFormat() {
    }

    public static String appendFormatted(Locale locale, String format, Object[] args, StringBuilder sb) {
        sb.append(String.format(locale, format, args));
        return sb.toString();
    }

    public static String appendFormat(Locale locale, String format, Object[] args, StringBuilder sb) {
        return appendFormatted(locale, format, args, sb);
    }
}
