/*
 * Maps each instrument command to the integer code it carries on the wire. Codes are grouped by
 * prefix, and fromCode turns a received code back into a constant. Unknown (-1) stands for any
 * code that is not listed.
 */
package instrument.r80;

import app.files.CodedEnum;

public enum BrataniaCommand implements CodedEnum {

    Unknown(-1),

    EDM_SetLaserPointer(1004),
    EDM_SetEglIntensity(1059),
    EDM_SetLaserPlummet(50009),

    TMC_DoMeasure(2008),
    TMC_SetEdmMode(2020),
    TMC_GetEdmMode(2021),
    TMC_GetFace(2026),
    TMC_GetAngle(2107),
    TMC_GetSimpleMea(2108),
    TMC_SetOrientation(2113),

    CSV_GetInstrumentName(5004),
    CSV_GetIntTemp(5011),

    MOT_Stop(6002),
    MOT_SetVelocity(6004),
    MOT_ReadLockStatus(6021),

    AUS_LockIn(9013),
    AUT_MakePositioning(9027),
    AUT_ChangeFace(9028),
    AUT_Search(9029),
    AUT_FineAdjust(9037),
    BAP_MeasDistanceAngle(17017),

    AUS_SetUserAtrState(18005),
    AUS_GetUserAtrState(18006),
    AUS_SetUserLockState(18007),
    AUS_GetUserLockState(18008),

    NAD_SetPointName(50001),
    NAD_GetAngleAndPtName(50002),
    NAD_GetBatteryLevel(50005),
    NAD_SetTargetMode(50011),
    NAD_GetTargetMode(50012),
    NAD_MeasDistanceAngle(50013),
    NAD_SetAverageCounts(50015),
    NAD_GetAverageCounts(50016),

    XXX_PrismSearchLeftRight(50020),
    XXX_PrismSearchUpDown(50021),
    XXX_BeginContinuousTrackingMeas(50022),
    XXX_StopContinuousTrackingMeas(50023),

    XXX_GetLightStatus(50024),
    XXX_JoystickAction(50041),

    SPC_ManualMeasure(65536),
    SPC_WaitForTrackingDistance(65537);

    /**
     * values() returns a new array on every call, so it is cached once for fromCode's lookups.
     */
    private static final BrataniaCommand[] VALUES = BrataniaCommand.values();

    private final int code;

    BrataniaCommand(int code) { this.code = code; }

    @Override
    public int getCode() { return code; }

    /**
     * Linear scan over all constants; returns Unknown instead of null when no code matches, so
     * callers can compare without a null check.
     */
    public static BrataniaCommand fromCode(int code) {
        for (BrataniaCommand v : VALUES) {
            if (v.code == code) return v;
        }
        return Unknown;
    }
}
