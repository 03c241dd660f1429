/*
 * Maps each measure integer attribute to its native code through getCode, with Invalid as -1.
 */
package cube.survey;

import app.files.CodedEnum;

public enum MeasureIntAttribute implements CodedEnum {
    Invalid(-1),
    FBMS_IA_FLAGS(0),
    FBMS_IA_DATAFLAGS(1);

    private final int code;

    MeasureIntAttribute(int code) {
        this.code = code;
    }

    @Override
    public int getCode() {
        return code;
    }
}
