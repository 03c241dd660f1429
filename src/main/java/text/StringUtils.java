package text;

/** The string joining helpers of {@link util.StringUtils}, under the name some callers import. */
public final class StringUtils {

    private StringUtils() {
    }

    public static String concat(String a, String b) { return util.StringUtils.concat(a, b); }
    public static String join(String a, String b) { return util.StringUtils.join(a, b); }
    public static String joinPath(String folder, String name) { return util.StringUtils.joinPath(folder, name); }
    public static String withSuffix(String name, String suffix) { return util.StringUtils.withSuffix(name, suffix); }
}
