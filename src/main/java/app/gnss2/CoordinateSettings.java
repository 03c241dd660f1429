/*
 * Holds coordinate output settings with fixed defaults: solution 1, disabled, threshold 3.5,
 * maximum angle 180, code "01", no names and the class-wide default coordinate type.
 * CoordinateType gives each of its three constants an integer code for CodedEnum.
 */
package app.gnss2;

import app.files.CodedEnum;
import app.coord.PooledBlhCoord;

public class CoordinateSettings
{
    public static CoordinateType defaultType;
    public CoordinateType coordType;
    public String code;
    public boolean enabled;
    public int maxAngle;
    public String[] names;
    public PooledBlhCoord settings;
    public int solution;
    public double threshold;
    
    static {
        // This assignment must run before the instance below is built, so that instance's
        // coordType is LLH.
        CoordinateSettings.defaultType = CoordinateType.LLH;
        new CoordinateSettings();
    }
    
    public CoordinateSettings() {
        super();
        this.solution = 1;
        this.enabled = false;
        this.settings = new PooledBlhCoord();
        this.threshold = 3.5;
        this.maxAngle = 180;
        this.code = "01";
        this.names = null;
        this.coordType = CoordinateSettings.defaultType;
    }
    
    public enum CoordinateType implements CodedEnum
    {
        LLH(0), 
        ENZ(1), 
        ECEF(2);
        
        private static final CoordinateType[] ALL;
        private final int code;
        
        static {
            ALL = values();
        }
        
        private CoordinateType(final int code) {
            this.code = code;
        }
        
        /**
         * Searches the cached values in order; an unknown code falls back to LLH, so fromCode(7)
         * returns LLH.
         */
        public static CoordinateType fromCode(int code) {
            for (CoordinateType coordinateType : CoordinateType.ALL) {
                if (coordinateType.code == code) {
                    return coordinateType;
                }
            }
            return CoordinateType.LLH;
        }
        
        @Override
        public int getCode() {
            return this.code;
        }
    }
}
