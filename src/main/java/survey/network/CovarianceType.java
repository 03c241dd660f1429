package survey.network;

import app.files.CodedEnum;

/**
 * Covariance terms coded -1 for invalid and 0 to 5 for the upper triangle, row by row.
 */
public enum CovarianceType implements CodedEnum {
    vcInvalid(-1),
    vcXX(0),
    vcXY(1),
    vcXZ(2),
    vcYY(3),
    vcYZ(4),
    vcZZ(5);

    private final int code;

    CovarianceType(int code) {
        this.code = code;
    }

    @Override
    public int getCode() {
        return code;
    }
}
