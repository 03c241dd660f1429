package app.util;

import java.text.FieldPosition;
import java.text.NumberFormat;

/** Small numeric checks and formatting shared by the screens. */
public final class NumberFormats {

    private NumberFormats() {
    }

    /** True when a and b differ by more than the tolerance. */
    public static boolean isDifferent(double a, double b, double tolerance) {
        return Math.abs(a - b) > tolerance;
    }

    /** An index or id counts as set from 0 upwards; -1 marks "none". */
    public static boolean isValidIndex(int index) {
        return index >= 0;
    }

    public static boolean isSet(int value) {
        return value >= 0;
    }

    public static boolean isValidType(int type) {
        return type >= 0;
    }

    public static StringBuffer formatDouble(double value, NumberFormat format, StringBuffer dst, FieldPosition pos) {
        return format.format(value, dst, pos);
    }
}
