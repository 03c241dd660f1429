package survey.network;

import app.files.CodedEnum;

/**
 * Kinds of adjustment, coded -1 for invalid and 0 to 3 for the valid kinds, read via getCode.
 */
public enum StationType implements CodedEnum {
    stInvalid(-1),
    stLinearRegression(0),
    stRegressionPlane(1),
    stLevelling(2),
    stNet2D(3);

    private final int code;

    StationType(int code) {
        this.code = code;
    }

    @Override
    public int getCode() {
        return code;
    }
}
