/*
 * Maps each point float attribute to its native code through getCode; codes jump from 4 to 100 for
 * the partial coordinates, and Invalid is -1.
 */
package cube.survey;

import app.files.CodedEnum;

public enum PointFloatAttribute implements CodedEnum {
    Invalid(-1),
    XNoPostElab(0),
    YNoPostElab(1),
    ZNoPostElab(2),
    XY(3),
    XYZ(4),

    XPartial(100),
    YPartial(101),
    ZPartial(102);

    private final int code;

    PointFloatAttribute(int code) {
        this.code = code;
    }

    @Override
    public int getCode() {
        return code;
    }
}
