/*
 * Maps target-type codes to constants, with Unknown returned by fromCode for any unmatched code.
 */
package app.instrument;

import app.files.CodedEnum;

public enum TargetType implements CodedEnum {
    Unknown(0),
    NoPrism(1),
    Prism(2),
    Reflector(3),
    RemotePrism(4);

    private static final TargetType[] types = values();
    private final int code;

    TargetType(int code) {
        this.code = code;
    }

    public static TargetType fromCode(int code) {
        for (TargetType value : types) {
            if (value.code == code) return value;
        }
        return Unknown;
    }


    @Override
    public int getCode() {
        return code;
    }

    /**
     * StationSettings.applyActivePsm uses this check to decide whether the configured prism
     * profile applies, so Reflector and NoPrism get zero offsets.
     */
    public boolean isPrism() {
        return this == Prism || this == RemotePrism;
    }
}
