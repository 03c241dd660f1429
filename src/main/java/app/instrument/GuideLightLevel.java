/*
 * Maps the guide-light level codes 0 to 3 to constants and back. fromCode scans the cached values
 * and returns Off for any code outside that range.
 */
package app.instrument;

import app.files.CodedEnum;

public enum GuideLightLevel implements CodedEnum {
    Off(0),
    Level1(1),
    Level2(2),
    Level3(3);

    private static final GuideLightLevel[] levels = values();

    private final int code;

    GuideLightLevel(int code) {
        this.code = code;
    }

    @Override
    public int getCode() {
        return code;
    }

    public static GuideLightLevel fromCode(int code) {
        for (GuideLightLevel value : levels) {
            if (value.code == code) return value;
        }
        return Off;
    }
}
