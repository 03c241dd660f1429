/*
 * Lists the reasons a connection can end and converts them to and from integer codes, using each
 * constant's ordinal as its code, so reordering the constants changes every code.
 */
package app.io;

import app.files.CodedEnum;

public enum DisconnectReason implements CodedEnum
{
    Unknown,
    ConnectionFailed,
    DatalinkLost,
    UserRequest,
    Programmatic,
    AppQuit,
    ;

    // Cached values for fromOrdinal():
    private static final DisconnectReason[] cachedValues = values();

    public static DisconnectReason fromOrdinal(int ordinal)
    {
        for (DisconnectReason val : cachedValues)
            if (val.ordinal() == ordinal)
                return val;

        // Any ordinal that matches no constant, such as a negative one or one past AppQuit, yields
        // Unknown.
        return DisconnectReason.Unknown;
    }

    // CodedEnum implementation:

    @Override
    public int getCode()
    {
        return ordinal();
    }
}
