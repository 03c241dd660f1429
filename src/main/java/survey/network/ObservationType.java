/*
 * Observation and element kinds, each with an integer code. ReportWriter.describe turns these
 * kinds into readable names.
 */
package survey.network;

import app.files.CodedEnum;

/**
 * List of supported observation types
 */

public enum ObservationType implements CodedEnum {

    /**
     * Has no case in ReportWriter.describe, so its description begins with an empty type name.
     */
    LSNA_EID_INVALID(-1),
    LSNA_EID_ROOT(0),
    LSNA_EID_ELEMENT(10),
    LSNA_EID_POINT(20),
    LSNA_EID_DISTANCE(30),
    LSNA_EID_QUASIDISTANCE(31),
    LSNA_EID_NORTHHORZANGLE(32),
    LSNA_EID_HORZRIGHTANGLE(33),
    LSNA_EID_BACKSIGHTHORZANGLE(34),
    LSNA_EID_HEIGHTDIFF(35),
    LSNA_EID_LEVELLING(70),
    LSNA_EID_MAIN(100);

    private final int code;

    @Override
    public int getCode() {
        return code;
    }

    ObservationType(int code) {
        this.code = code;
    }

}
