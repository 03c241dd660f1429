/*
 * Maps the four CORS connection modes to integer codes and to "CCM"-prefixed config keys, and
 * resolves either form back to a mode, falling back to NTRIP when nothing matches.
 */
package app.ntrip;

import app.files.CodedEnum;
import text.StringFormat;

public enum CorsConnectMode implements CodedEnum
{
    CORS_CONNECT_MODE_TCP(0),
    CORS_CONNECT_MODE_NTRIP(1),
    CORS_CONNECT_MODE_ZHD(2),
    CORS_CONNECT_MODE_HUACE(3);

    private static final CorsConnectMode[] VALUES = values();
    private final int code;

    private CorsConnectMode(int value)
    {
        this.code = value;
    }

    /**
     * Scans the cached values in order, so an unknown code such as 7 yields
     * CORS_CONNECT_MODE_NTRIP rather than null.
     */
    public static CorsConnectMode fromCode(int code)
    {
        for(CorsConnectMode mode : VALUES)
        {
            if(mode.code == code)
            {
                return mode;
            }
        }

        return CORS_CONNECT_MODE_NTRIP;
    }

    /**
     * Matches against toConfigKey, not the constant name, so "CCM2" gives ZHD while
     * "CORS_CONNECT_MODE_ZHD" or null falls back to NTRIP.
     */
    public static CorsConnectMode fromName(String key)
    {
        for(CorsConnectMode mode : VALUES)
        {
            if(mode.toConfigKey().equals(key))
            {
                return mode;
            }
        }

        return CORS_CONNECT_MODE_NTRIP;
    }

    @Override
    public int getCode()
    {
        return this.code;
    }

    public String toConfigKey()
    {
        return StringFormat.format("CCM%d", this.code);
    }
}
