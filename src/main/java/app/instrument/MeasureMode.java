/*
 * Maps measurement-mode codes to constants. fromCode returns Unknown for unmatched codes, and
 * StationSettings.reset stores SingleFine as the default mode.
 */
package app.instrument;

import app.files.CodedEnum;

public enum MeasureMode implements CodedEnum {
    Unknown(0),
    SingleCoarse(1),
    SingleFine(2),
    LoopCoarse(3),
    LoopFine(4),
    AverageFine(5),
    /**
     * This constant uses code 32, not 6, so the codes are not contiguous.
     */
    LoopCoarseButFineShot(32);

    private static final MeasureMode[] modes = values();

    private final int code;

    MeasureMode(int code) {
        this.code = code;
    }

    public static MeasureMode fromCode(int code) {
        for (MeasureMode value : modes) {
            if (value.code == code) return value;
        }
        return Unknown;
    }

    @Override
    public int getCode() {
        return code;
    }

    /**
     * Three modes count as loops, LoopCoarseButFineShot among them; AverageFine does not.
     */
    public boolean isLoop() {
        return this == LoopCoarse || this == LoopFine || this == LoopCoarseButFineShot;
    }
}
