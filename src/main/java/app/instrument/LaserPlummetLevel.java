/*
 * Maps the laser-plummet level codes 0 to 3 to constants and back. fromCode scans the cached
 * values and returns Off for any other code, such as 4 or -1.
 */
package app.instrument;

import app.files.CodedEnum;

public enum LaserPlummetLevel implements CodedEnum {
    Off(0),
    Level1(1),
    Level2(2),
    Level3(3);

    private static final LaserPlummetLevel[] levels = values();

    private final int code;

    LaserPlummetLevel(int code) {
        this.code = code;
    }

    @Override
    public int getCode() {
        return code;
    }

    public static LaserPlummetLevel fromCode(int code) {
        for (LaserPlummetLevel value : levels) {
            if (value.code == code) return value;
        }
        return Off;
    }
}
