/*
 * GNSS fix levels, from no fix up to fixed, each carrying a stable integer code from 0 to 4 for
 * CodedEnum.
 */
package app.gnss.cube;

import app.files.CodedEnum;

public enum FixType implements CodedEnum {
    NoFix(0),
    Single(1),
    DGNSS(2),
    Float(3),
    Fixed(4);

    private final int code;

    private FixType(int code) {
        this.code = code;
    }

    @Override
    public int getCode() {
        return code;
    }
}
