/*
 * Holds the US-ASCII charset that BaudRateDetector uses to turn text markers into bytes.
 */
package app.gnss.ubx;

import java.nio.charset.Charset;

public class Charsets {
    public static Charset ASCII = Charset.forName("US-ASCII");
}
