/*
 * Lists the driver features that a TotalStationDriver can mark as supported in its
 * supportedProperties map, each with an integer code. Codes are grouped in ranges, for example
 * 2000 to 2005 for measure modes and 3000 to 3003 for target types.
 */
package app.instrument;

import app.files.CodedEnum;

public enum DriverProperty implements CodedEnum {

    Invalid(0),
    Motor(100),
    BatteryLevel(900),
    LaserPointer(1000),
    GuideLight(1010),
    LaserPlummet(1020),
    CanStop(1200),
    MeasModeSingleCoarse(2000),
    MeasModeSingleFine(2001),
    MeasModeLoopCoarse(2002),
    MeasModeLoopFine(2003),
    MeasModeAverageFine(2004),
    MeasModeLoopCoarseButFineShot(2005),
    TargetTypeNoPrism(3000),
    TargetTypeReflectorTape(3001),
    TargetTypePrism(3002),
    TargetTypeRemotePrism(3003),
    ATR(4500),
    LockIn(4501),
    MotorChangeFace(5000),
    MotorRotateOf(5001),
    MotorRotateTo(5002),
    PrismSearchLeftRight(6000),
    PrismSearchUpDown(6001),
    PrismSearchInWindow(6002),
    /**
     * Unlike the other coded enums in this package, this one has no fromCode, so a code can be
     * read but not mapped back to a constant.
     */
    DriverOption_AlwaysSendsMeters(32000),
    DriverOption_DecDegDividerIs1000(32010),
    DriverOption_DecDegDividerIs10000(32011);

    private final int code;

    DriverProperty(int code) {
        this.code = code;
    }

    @Override
    public int getCode() {
        return code;
    }
}
