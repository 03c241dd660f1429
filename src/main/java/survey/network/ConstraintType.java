/*
 * Three constraint kinds, each carrying a fixed integer code (0, 1, 2) through CodedEnum.
 */
package survey.network;

import app.files.CodedEnum;

/**
 * List of constraints
 */

public enum ConstraintType implements CodedEnum {
    ctUnknown(0),
    ctConstraint(1),
    ctFixed(2);

    private final int code;

    @Override
    public int getCode() {
        return code;
    }

    ConstraintType(int code) {
        this.code = code;
    }
}
