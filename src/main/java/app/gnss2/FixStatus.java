/*
 * Maps receiver position-fix quality codes to enum constants; the codes are not contiguous, so 3
 * and 6 have no constant.
 */
package app.gnss2;

import app.files.CodedEnum;

public enum FixStatus implements CodedEnum {
    ST_INVALID_FIX(0),
    ST_GPS_FIX(1),
    ST_DGPS_FIX(2),
    ST_RTK_FIX(4),
    ST_FRTK_FIX(5),
    ST_FIXEDPOS_FIX(7);

    private static final FixStatus[] properties;
    private final int value;

    private FixStatus(final int value) {
        this.value = value;
    }

    /**
     * Any code without a constant, such as 3 or 6, yields ST_INVALID_FIX.
     */
    public static FixStatus fromValue(final int value) {
        for (final FixStatus status : FixStatus.properties) {
            if (status.value == value) return status;
        }
        return FixStatus.ST_INVALID_FIX;
    }

    @Override
    public int getValue() {
        return this.value;
    }

    /**
     * True only for code 4; ST_FRTK_FIX (5) returns false.
     */
    public boolean isRtkFix() {
        return this.value == 4;
    }

    static {
        properties = values();
    }
}
