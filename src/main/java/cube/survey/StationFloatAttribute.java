/*
 * Maps the station float attribute to its native code through getCode, with Invalid as -1.
 */
package cube.survey;

import app.files.CodedEnum;

public enum StationFloatAttribute implements CodedEnum {
    Invalid(-1),
    FBST_FA_INSTRHEIGHT(0);

    private final int code;

    StationFloatAttribute(int code) {
        this.code = code;
    }

    @Override
    public int getCode() {
        return code;
    }
}
