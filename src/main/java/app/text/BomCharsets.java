/*
 * Gives the Charset for each byte order mark kind: UTF-8, UTF-16 in either byte order, and
 * little-endian UTF-32.
 */
package app.text;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/** The charsets that a byte order mark names. */
public final class BomCharsets {

    private BomCharsets() {
    }

    public static final Charset UTF_8 = StandardCharsets.UTF_8;
    public static final Charset UTF_16LE = StandardCharsets.UTF_16LE;
    public static final Charset UTF_16BE = StandardCharsets.UTF_16BE;
    /**
     * Looked up by name when the class loads, unlike the three StandardCharsets constants.
     */
    public static final Charset UTF_32LE = Charset.forName("UTF-32LE");
}
