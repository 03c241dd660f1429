package com.bratania.survey;

import app.files.CodedEnum;

/**
 * Codes are not contiguous: 5 is unused and tower survey is -1.
 */
public enum PointRecordMode implements CodedEnum {
    POINT_RECORD_MODE_TOWERSURVEY(-1),
    POINT_RECORD_MODE_LANDFORM(0),
    POINT_RECORD_MODE_CONTROL(1),
    POINT_RECORD_MODE_QUICK(2),
    POINT_RECORD_MODE_CONTINUUM(3),
    POINT_RECORD_MODE_HOUSE_CORNER(4),
    POINT_RECORD_MODE_STOP_AND_GO(6),
    POINT_RECORD_MODE_PTFROM3TILTEDREADINGS(7),
    POINT_RECORD_MODE_LANDFORM_AUX(8);

    /**
     * A cached copy, so fromCode avoids cloning the array that values() returns on every lookup.
     */
    private static final PointRecordMode[] values = values();

    /**
     * Gets a value given its int representation.
     *
     * @param code the int representation of this enum member.
     * @return the decoded enum value.
     */
    public static PointRecordMode fromCode(int code) {
        for (PointRecordMode value : values) {
            if (value.code == code) {
                return value;
            }
        }
        // Unknown codes fall back to LANDFORM rather than failing.
        return POINT_RECORD_MODE_LANDFORM;
    }

    PointRecordMode(int code) {
        this.code = code;
    }

    private final int code;

    /**
     * The int representation of this enum member.
     *
     * @return the int representation
     */
    public int getCode() {
        return code;
    }
}
