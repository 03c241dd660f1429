// Replacement for the road library's stake-mark type (the library is not available): how a line is divided into stakes.
package com.geo.roadlib;

public enum eMakeType {
    MAKE_TYPE_INTEGRAL_MARK,
    MAKE_TYPE_INTEGRAL_SPACE;

    public int swigValue() {
        return ordinal();
    }

    public static eMakeType swigToEnum(int value) {
        for (eMakeType t : values()) {
            if (t.ordinal() == value) {
                return t;
            }
        }
        throw new IllegalArgumentException("No enum " + eMakeType.class + " with value " + value);
    }
}
