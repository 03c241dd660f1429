/*
 * Maps the length-unit codes 1 to 3 to Meters, USFeet and IntFeet. fromCode returns Unknown, code
 * 0, for anything else.
 */
package app.instrument;

import app.files.CodedEnum;

public enum LengthUnit implements CodedEnum {
    Unknown(0),
    Meters(1),
    USFeet(2),
    IntFeet(3);

    private static final LengthUnit[] units = values();

    private final int code;

    LengthUnit(int code) {
        this.code = code;
    }

    @Override
    public int getCode() {
        return code;
    }

    public static LengthUnit fromCode(int code) {
        for (LengthUnit value : units) {
            if (value.code == code) return value;
        }
        return Unknown;
    }
}
