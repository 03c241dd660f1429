package unnamed;

/** Joins three parts of a name, path or command as they are. */
public final class FileNameBuilder {

    private FileNameBuilder() {
    }

    public static String concat(String a, String b, String c) {
        return String.valueOf(a) + b + c;
    }

    public static String build(String a, String b, String c) { return concat(a, b, c); }
    public static String join(String a, String b, String c) { return concat(a, b, c); }
    public static String wrap(String a, String b, String c) { return concat(a, b, c); }
}
