package util;

/** String joining helpers for names and paths; the parts are joined as they are. */
public final class StringUtils {

    private StringUtils() {
    }

    public static String concat(String a, String b) { return String.valueOf(a) + b; }
    public static String append(String a, String b) { return concat(a, b); }
    public static String join(String a, String b) { return concat(a, b); }
    public static String joinPath(String folder, String name) { return concat(folder, name); }
    public static String withSuffix(String name, String suffix) { return concat(name, suffix); }

    /** Adds the extension unless the name already ends with it (case ignored). */
    public static String ensureExtension(String name, String extension) {
        if (name.toLowerCase(java.util.Locale.ROOT).endsWith(extension.toLowerCase(java.util.Locale.ROOT))) return name;
        return name + extension;
    }
}
