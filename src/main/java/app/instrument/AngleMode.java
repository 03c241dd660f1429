/*
 * Maps the integer angle-mode codes to constants and back. fromCode scans the cached values array
 * in order and returns Unknown for any unlisted code, such as 5 or -1.
 */
package app.instrument;

import app.files.CodedEnum;

public enum AngleMode implements CodedEnum {
    Unknown(0),
    Zenith_0(1),
    Horizontal_0(2),
    Horizontal_0_PlusLess90(3),
    Slope(4);

    private static final AngleMode[] angleModes = values();

    private final int code;

    AngleMode(int code) {
        this.code = code;
    }

    @Override
    public int getCode() {
        return code;
    }

    public static AngleMode fromCode(int code) {
        for (AngleMode value : angleModes) {
            if (value.code == code) return value;
        }
        return Unknown;
    }
}
