/*
 * Identifies which shift a grid holds; its integer code is stored in binary grid files and mapped
 * back by fromCode.
 */
package app.geoid2;

import app.files.CodedEnum;

public enum GridShift implements CodedEnum {
    Invalid(0),
    HTRS07ToGGRS87_NorthShifts(1),
    HTRS07ToGGRS87_EastShifts(2);

    /**
     * Cached once so fromCode does not copy the array on every call.
     */
    private static final GridShift[] VALUES = GridShift.values();
    private final int value;

    GridShift(int value) {
        this.value = value;
    }

    /**
     * Unknown codes fall back to Invalid instead of failing.
     */
    public static GridShift fromCode(int value) {
        for (GridShift item : VALUES) {
            if (item.value == value) {
                return item;
            }
        }
        return Invalid;
    }

    @Override
    public int code() {
        return value;
    }
}
