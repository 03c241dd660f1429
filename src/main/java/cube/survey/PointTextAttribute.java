/*
 * Maps each point text attribute to the integer code passed to native calls through getCode, with
 * Invalid as -1.
 */
package cube.survey;

import app.files.CodedEnum;

public enum PointTextAttribute implements CodedEnum {
    Invalid(-1),
    Name(0),
    Remark(1),
    DATRemark(2),
    PFCodePart1(3),
    PFCodePart2(4),
    PFCodePart3(5);

    private final int code;

    PointTextAttribute(int code) {
        this.code = code;
    }

    @Override
    public int getCode() {
        return code;
    }
}
