/*
 * Exposes, as a public method, the long handle CCoordinateCalculate.getCPtr returns for this
 * instance.
 */
package com.bratania.setting.correct;

import com.geo.coordconvert.CCoordinateCalculate;

public class CoordinateCalculateWrapper extends CCoordinateCalculate {
    public long getNativePointer() {
        return CCoordinateCalculate.getCPtr(this);
    }

}
