/*
 * Lists instrument request commands, each with a fixed integer code, and maps a code back to its
 * command, giving Unknown for any code not listed.
 */
package command;

import app.files.CodedEnum;

public enum Command implements CodedEnum {
    Unknown(-1),
    EDM_SetLaserPointer(1004),
    EDM_GetLaserPointer(1005),
    TMC_SetEdmMode(2020),
    TMC_GetEdmMode(2021),
    TMC_GetFace(2026),
    TMC_GetAngle(2107),
    TMC_SetOrientation(2113),
    BAP_MeasDistanceAngle(17017),
    TMC_GetCurrParameterSettings(40000),
    NAD_GetBatteryLevel(50005),
    NAD_SetTargetMode(50011),
    NAD_GetTargetMode(50012),
    // GeoCOM requests of the total-station debug screen's presets (TPSDebugIODataActivity);
    // appended so that the ordinals above stay.
    CSV_GetInstrumentName(5004),
    CSV_GetIntTemp(5011),
    NAD_GetAngleAndPtName(50002);

    /**
     * Cached once because values() returns a new array on each call. fromCode scans it in
     * declaration order, so for example 2107 gives TMC_GetAngle.
     */
    private static final Command[] ALL = Command.values();

    private final int code;

    Command(int code) {
        this.code = code;
    }

    public static Command fromCode(int code) {
        for (Command m : ALL) {
            if (m.code == code) {
                return m;
            }
        }

        return Unknown;
    }

    @Override
    public int getCode() {
        return code;
    }
}
