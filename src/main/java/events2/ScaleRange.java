/*
 * Accepts an old and a new SurveyDeviceType but stores neither, so instances hold no state.
 */
package events2;

import com.bratania.cube.config.SurveyDeviceType;

public class ScaleRange {
    public ScaleRange(SurveyDeviceType oldType, SurveyDeviceType newType) {
    }
}
