/*
 * Contract for a receiver parser that takes raw bytes, reports decoded messages to a
 * MessageVisitor, and can be reset or disconnected.
 */
package app.gnss2;

import com.geo.parse.GnssParseType;

public interface Receiver {
    boolean parse(final byte[] data, final int length);

    void reset();

    void setTimeout(final int timeout);

    void setListener(final MessageVisitor listener);

    void disconnect();

    void setParseType(final GnssParseType type);

    String getDescription();
}
