/*
 * Maps the integer codes of correction link protocols to enum constants and back.
 */
package app.gnss2;

import app.files.CodedEnum;

public enum CorrectionProtocol implements CodedEnum {
    unused_Invalid_0(0),
    GSM_1(1),
    PPP_2(2),
    NTRIP_3(3),
    Custom_4(4),
    ZHD_5(5),
    Huace_6(6),
    TCPServer_7(7),
    unused_Dual_8(8);

    private static final CorrectionProtocol[] enumeration;
    private final int value;

    private CorrectionProtocol(final int value) {
        this.value = value;
    }

    /**
     * Scans the cached constants for a matching code; an unknown code such as 9 falls back to
     * NTRIP_3, while 0 matches unused_Invalid_0.
     */
    public static CorrectionProtocol fromValue(final int value) {
        for (final CorrectionProtocol base : CorrectionProtocol.enumeration) {
            if (base.value == value) return base;
        }
        return CorrectionProtocol.NTRIP_3;
    }

    @Override
    public int getValue() {
        return this.value;
    }

    static {
        // values() returns a new array on every call, so one copy is kept for lookups.
        enumeration = values();
    }
}
