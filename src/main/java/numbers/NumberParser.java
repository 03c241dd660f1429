package numbers;

/** Parses numbers typed by the user or read from files; text that is not a number gives the default. */
public final class NumberParser {

    private NumberParser() {
    }

    public static double parseDouble(String text, double defaultValue) {
        if (text == null) return defaultValue;
        try {
            return Double.parseDouble(text.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public static double parse(String text, double defaultValue) {
        return parseDouble(text, defaultValue);
    }

    public static double parseOr(String text, double defaultValue) {
        return parseDouble(text, defaultValue);
    }

    public static double parseOrDefault(String text, double defaultValue) {
        return parseDouble(text, defaultValue);
    }

    public static double parseDoubleOr(String text, double defaultValue) {
        return parseDouble(text, defaultValue);
    }

    public static int parseInt(String text, int defaultValue) {
        if (text == null) return defaultValue;
        try {
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public static int parseIntOr(String text, int defaultValue) {
        return parseInt(text, defaultValue);
    }
}
