/*
 * Maps each station integer attribute to the code passed to native calls through getCode; Invalid
 * is -1.
 */
package cube.survey;

import app.files.CodedEnum;

public enum StationIntAttribute implements CodedEnum {
    Invalid(-1),
    FBST_IA_FLAGS(0),
    FBST_IA_DATAFLAGS(1),
    FBST_IA_INSTRTYPE(2);

    private final int code;

    StationIntAttribute(int code) {
        this.code = code;
    }

    @Override
    public int getCode() {
        return code;
    }
}
