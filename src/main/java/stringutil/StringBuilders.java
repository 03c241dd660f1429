package stringutil;

/** A text builder's start and end. */
public final class StringBuilders {
    private StringBuilders() {
    }

    public static StringBuilder create() {
        return new StringBuilder();
    }

    public static String finish(StringBuilder builder) {
        return builder.toString();
    }
}
