/*
 * Maps each point integer attribute to the code passed to native calls through getCode, with
 * Invalid as -1.
 */
package cube.survey;

import app.files.CodedEnum;

public enum PointIntAttribute implements CodedEnum {
    Invalid(-1),
    Flags(0),
    DATFlags(1),
    DATPlnRel(2),
    DATAltRel(3),
    GPSFlags(4);

    private final int code;

    PointIntAttribute(int code) {
        this.code = code;
    }

    @Override
    public int getCode() {
        return code;
    }
}
