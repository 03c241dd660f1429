package device.queue;

import app.files.CodedEnum;

/**
 * Command codes sent to the instrument.
 */
public enum CommandCode implements CodedEnum {
    /**
     * fromCode returns Unknown for any code not listed, so a switch on its result must tolerate
     * it.
     */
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

    XXX_StopMeasure(51000);


    private final int code;
    /**
     * Cached once because values() returns a new array on each call.
     */
    private final static CommandCode[] VALUES = CommandCode.values();

    CommandCode(int code) {
        this.code = code;
    }

    /**
     * Get command code
     *
     * @return Command code
     */
    @Override
    public int getCode() {
        return code;
    }

    /**
     * Get command by its command code
     *
     * @param code The command code to search for
     * @return The command enum
     */
    public static CommandCode fromCode(int code) {
        // Linear scan that returns the first match, so codes must stay unique for the lookup to be
        // unambiguous.
        CommandCode command;
        for (int i = 0, length = VALUES.length; i < length; i++) {
            command = VALUES[i];
            if (command.code == code) {
                return command;
            }
        }
        return Unknown;
    }
}
