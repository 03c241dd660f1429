/*
 * Maps each measure float attribute to the integer code that the native attribute calls receive
 * through getCode; Invalid carries -1.
 */
package cube.survey;

import app.files.CodedEnum;

public enum MeasureFloatAttribute implements CodedEnum {
    Invalid(-1),
    TargetHeight(0),
    AzimutF1(1),
    AzimutF2(2),
    ZenitF1(3),
    ZenitF2(4),
    SlopeDist(5),
    HorzDist(6),
    ZDiff(7);

    private final int code;

    MeasureFloatAttribute(int code) {
        this.code = code;
    }

    @Override
    public int getCode() {
        return code;
    }
}
