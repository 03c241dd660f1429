/*
 * Identifiers for the adjuster's numeric parameters, each with an integer code. fromCode maps a
 * code back to its identifier and returns fpInvalid when no identifier matches.
 */
package survey.network;

import app.files.CodedEnum;

/**
 * List of supported parameter IDs
 */

public enum ParameterId implements CodedEnum {
    fpInvalid(-1),
    fpVarianceOfUnitWeightAPrioriForDistances(0),
    fpVarianceOfUnitWeightAPrioriForAngles(1),
    /**
     * Codes 10 to 15 are consecutive. Point2.getCovariance relies on this to reach a covariance
     * parameter by adding an offset to the code of fpDefaultCoordsVarCovarQxx.
     */
    fpDefaultCoordsVarCovarQxx(10),
    fpDefaultCoordsVarCovarQxy(11),
    fpDefaultCoordsVarCovarQxz(12),
    fpDefaultCoordsVarCovarQyy(13),
    fpDefaultCoordsVarCovarQyz(14),
    fpDefaultCoordsVarCovarQzz(15),
    fpDefaultDistanceVar(100),
    fpDefaultHorzAngleVar(150),
    fpDefaultHeightDiffVar(160),
    fpDefaultLevellingVar(200);

    /**
     * Cached once because values() returns a new array on every call.
     */
    private static final ParameterId values[] = values();

    /**
     * A linear scan over all identifiers, so fromCode(150) gives fpDefaultHorzAngleVar and
     * fromCode(7) gives fpInvalid.
     */
    public static ParameterId fromCode(int code) {
        for(ParameterId id : values) {
            if(id.code == code) {
                return id;
            }
        }
        return fpInvalid;
    }

    private final int code;
    @Override
    public int getCode() {
        return code;
    }
    ParameterId(int code) {this.code = code;}
}
