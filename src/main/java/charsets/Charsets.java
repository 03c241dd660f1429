package charsets;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/** The charsets the app reads and writes text with. */
public final class Charsets {

    private Charsets() {
    }

    public static final Charset UTF_8 = StandardCharsets.UTF_8;
    /** Text files, commands and strings of binary records. */
    public static final Charset DEFAULT = StandardCharsets.UTF_8;
    public static final Charset STRING_CHARSET = StandardCharsets.UTF_8;
    public static final Charset COMMAND = StandardCharsets.UTF_8;
    public static final Charset TEXT = StandardCharsets.UTF_8;
    public static final Charset CHARSET = StandardCharsets.UTF_8;
    /** Exports when the app language is Chinese. */
    public static final Charset CHINESE = Charset.forName("GB18030");
    /** DBF field names: tried first, then the fallback. */
    public static final Charset PREFERRED = StandardCharsets.UTF_8;
    public static final Charset FALLBACK = StandardCharsets.ISO_8859_1;
}
