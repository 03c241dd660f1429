package format;

/**
 * Joins its parts into one string, each part as String.valueOf gives it.
 */
public final class Format {
    private Format() {
    }

    /** "\n( " , 5, " )" gives "\n( 5 )". */
    public static String concat(Object... parts) {
        StringBuilder sb = new StringBuilder();
        for (Object part : parts) {
            sb.append(part);
        }
        return sb.toString();
    }

    /** The same joining, under the name buffer.HexDump calls it. */
    public static String format(Object... parts) {
        return concat(parts);
    }
}
