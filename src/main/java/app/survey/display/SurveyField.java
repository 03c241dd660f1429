/*
 * Maps survey display fields to fixed integer codes and back. Unknown codes resolve to Invalid
 * instead of failing.
 */
package app.survey.display;

import app.files.CodedEnum;

public enum SurveyField implements CodedEnum {
    /**
     * Sentinel that fromCode returns for any unmatched code.
     */
    Invalid(-1),

    PointName(0),
    North(1),
    East(2),
    Height(3),
    Longitude(4),
    Latitude(5),
    Altitude(6),
    AntennaHeight(7),
    Velocity(8),
    LocalTime(9),
    DistanceFromBase(10),
    DistFromLastSurveyedPoint3D(11),
    DistFromLastSurveyedPoint2D(12),
    HeightDiffFromLastSurveyedPoint(13),
    /**
     * Codes skip values, so lookups compare codes rather than ordinals.
     */
    LastSurveyPointCode(16),
    TargetName(20),
    Distance(21),
    DeltaNorthing(22),
    DeltaEasting(23),
    CutAndFill(24),
    LineMileage(26),
    LineOffset(27),
    StartMileageDiff(28),
    EndMileageDiff(29),
    DesignHeight(30),
    RoadMileage(31),
    RoadOffset(32),
    LevelDistance(33),
    VerticalDistance(34),
    HeightDiff(35),
    DistToSlope(36),
    DistToTopBottom(37),
    TargetNodeName(38),
    ToBigSmall(39),
    ToLeftRight(40),
    SlopeDist(41),
    StartDist(42),
    EndDist(43),
    ElevationControlSlopePercent(50),
    Slope(55),
    ElevationControlSlope(56);

    /**
     * Cached once because values() builds a new array on each call.
     */
    private static final SurveyField[] VALUES = values();

    private final int code;

    SurveyField(int code) {
        this.code = code;
    }

    /**
     * Linear scan over distinct codes, so the first match is the only one. Example: 16 gives
     * LastSurveyPointCode, and 14 gives Invalid.
     */
    public static SurveyField fromCode(int code) {
        for(var value : VALUES) {
            if(value.code == code) {
                return value;
            }
        }

        return Invalid;
    }

    @Override
    public int getCode() {
        return this.code;
    }
}
