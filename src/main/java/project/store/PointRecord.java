/*
 * Mutable record of one point's type, label, coordinates, height, code, scale and source object
 * type, filled field by field or from a SurveyPoint.
 */
package project.store;

import app.files.CodedEnum;
import com.bratania.project.data.SurveyPoint;

public class PointRecord {

    public PointRecord() {
        super();
    }

    public int pointType = 0;
    public String label = "";
    public double easting;
    public double northing;
    public double height;
    public String code = "";
    public double scale = 0;
    public ObjectType objectType = ObjectType.poPointTable;

    /**
     * Copies name, coordinates, height and comment; pointType, scale and objectType keep their
     * values.
     */
    public void copyFrom(SurveyPoint src) {
        label = src.getPointName();
        easting = src.getCoordNorthing();
        northing = src.getCoordEasting();
        height = src.getCoordElevation();
        code = src.getComment();
    }

    public enum ObjectType implements CodedEnum {

        poUnknown(0),
        poPointTable(1),
        poDXFLayer(2),
        poSHPLayer(3);

        /**
         * Cached once because values() returns a new array on each call.
         */
        private static final ObjectType[] ALL_VALUES = values();

        /**
         * Linear search by code; an unmatched code such as 9 returns poUnknown, never null.
         */
        public static ObjectType fromCode(int code) {
            for (int s = 0; s < ALL_VALUES.length; s++) {
                if (ALL_VALUES[s].getCode() == code) {
                    return ALL_VALUES[s];
                }
            }
            return poUnknown;
        }

        private final int code;

        private ObjectType(int code) {
            this.code = code;
        }

        @Override
        public int getCode() {
            return code;
        }

    }
}
