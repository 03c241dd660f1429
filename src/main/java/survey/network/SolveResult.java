package survey.network;

import app.files.CodedEnum;

/**
 * Outcome codes of an adjustment solve: -1 invalid, 0 success, and 1 to 5 separate failure kinds,
 * read via getCode.
 */
public enum SolveResult implements CodedEnum {
    srInvalid(-1),
    srSuccess(0),
    srUnexpectedFailure(1),
    srNoUnknowns(2),
    srUnknownsMoreThanEquations(3),
    srNormalMtxIsSingular(4),
    srCalcFailed(5);

    private final int code;

    SolveResult(int code) {
        this.code = code;
    }

    @Override
    public int getCode() {
        return code;
    }
}
