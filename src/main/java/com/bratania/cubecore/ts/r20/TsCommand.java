/*
 * Lists command codes, each with an integer code, and maps a received code back to its constant,
 * returning Unknown for codes not listed.
 */
package com.bratania.cubecore.ts.r20;

import app.files.CodedEnum;

public enum TsCommand implements CodedEnum {
    Unknown(-1),
    NAD_GetBatteryLevel(0x1388),
    BAP_MeasDistanceAngle(0x13EC),
    XXX_StopMeasure(0x13EC),
    TMC_GetAngle(0x13ED),
    EDM_GetLaserPointer(0x13F8),
    EDM_SetLaserPointer(0x13F9),
    NAD_GetTargetMode(0x13FA),
    NAD_SetTargetMode(0x13FB),
    TMC_GetEdmMode(0x13FE),
    TMC_SetEdmMode(0x13FF),
    TMC_SetOrientation_old(0x07E6),
    TMC_SetOrientation(0x1409),
    NAD_GetAverageCounts(0x140A),
    NAD_SetAverageCounts(0x140B),
    XXX_EnableSendMsDataForTSInitiatedMeasures(0x140D),
    XXX_EnableDisableRECButton(0x140F),
    XXX_AutoSentMeasureData(0x145A);
    /**
     * values() returns a new array on each call; caching one copy avoids that allocation on every
     * lookup.
     */
    private static final TsCommand[] VALUES = TsCommand.values();
    private final int code;

    private TsCommand(int code) {this.code = code;}

    public static TsCommand fromCode(int x) {
        // Linear scan in declaration order, so the first match wins: 0x13EC maps to
        // BAP_MeasDistanceAngle, never XXX_StopMeasure.
        for (TsCommand e : VALUES) {
            if (e.code == x) return e;
        }
        return Unknown;
    }

    @Override
    public int getCode() {return this.code;}
}
