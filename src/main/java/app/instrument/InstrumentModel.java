/*
 * Maps instrument model codes to constants and derives a name for each one by putting "TDT" in
 * front of its code. fromCode and fromName both scan the cached values array in declaration order
 * and fall back to Undefined.
 */
package app.instrument;

import app.files.CodedEnum;
import text.StringFormat;

public enum InstrumentModel implements CodedEnum {

    Undefined(0),
    Sokkia(100),
    Sokkia2Way(101),
    BrataniaR15(1000),
    BrataniaR20(1003),
    BrataniaR25(1005),
    BrataniaR35(1010),
    BrataniaR80(5000),
    GeoMax_GEOCOM(50000);

    private static final InstrumentModel[] models = values();

    private final int code;

    InstrumentModel(int code) {
        this.code = code;
    }

    public static InstrumentModel fromCode(int code) {
        for (InstrumentModel value : models) {
            if (value.code == code) return value;
        }
        return Undefined;
    }

    /**
     * Names are "TDT" plus the code; for example, BrataniaR20 gives "TDT1003". A null or unmatched
     * name returns Undefined.
     */
    public static InstrumentModel fromName(String tdtName) {
        for (InstrumentModel value : models) {
            // equals is called on the generated name, not on the argument, which is how a null
            // argument ends in Undefined instead of a NullPointerException.
            if (value.getTdtName().equals(tdtName)) return value;
        }
        return Undefined;
    }

    @Override
    public int getCode() {
        return code;
    }

    /**
     * Only BrataniaR20, code 1003, answers true; the other Bratania models do not.
     */
    public boolean isR20() {
        return this == BrataniaR20;
    }

    public String getTdtName() {
        // The name is rebuilt on each call, so fromName formats one string for each constant it
        // tries.
        return StringFormat.format("TDT%d", code);
    }
}
