package app.tutorial;

/** Cuts characters off the end of a string: {@code s.substring(start, s.length() - count)}. */
public final class StringTrim {

    private StringTrim() {
    }

    public static String trim(String s, int count, int start) {
        return s.substring(start, s.length() - count);
    }

    public static String trimEnd(String s, int count, int start) { return trim(s, count, start); }
    public static String trimChars(String s, int count, int start) { return trim(s, count, start); }
    public static String trimSuffix(String s, int count, int start) { return trim(s, count, start); }
}
