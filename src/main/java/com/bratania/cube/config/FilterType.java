/*
 * Lists the point filter choices with fixed integer codes. fromCode() scans the cached values and
 * returns NoFiltering for any code not listed, such as 7.
 */
package com.bratania.cube.config;

import app.files.CodedEnum;

public enum FilterType implements CodedEnum {
    NoFiltering(0),
    FilterByNameOrCode(1),
    LimitToLastNPoints(2);

    /**
     * values() returns a new array on each call, so it is cached once here.
     */
    private static final FilterType[] ALL_VALUES = values();
    private final int code;

    private FilterType(int code) {
        this.code = code;
    }

    public static FilterType fromCode(int i) {
        for (FilterType filterType : ALL_VALUES) {
            if (filterType.code == i) {
                return filterType;
            }
        }
        return NoFiltering;
    }

    @Override
    public int getCode() {
        return this.code;
    }
}
