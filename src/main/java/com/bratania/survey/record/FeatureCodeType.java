/*
 * Converts between integer codes and feature-code kinds, and lets Gson read and write the enum as
 * its bare integer code. Any integer other than 0 or 1 reads back as Unknown.
 */
package com.bratania.survey.record;

import app.files.CodedEnum;

public enum FeatureCodeType implements CodedEnum {
    /**
     * 未知的
     */
    Unknown(-1),

    CodeIsIDOfFeatureCode(0),

    CodeIsValueOfFeatureCode(1);

    private final int value;

    FeatureCodeType(int value) {
        this.value = value;
    }

    @Override
    public int getValue() {
        return this.value;
    }

    /**
     * Unknown's own code, -1, also falls to the default branch, so fromValue(getValue()) returns
     * the same constant for all three values.
     */
    public static FeatureCodeType fromValue(int value) {
        switch (value) {
            case 0:
                return CodeIsIDOfFeatureCode;
            case 1:
                return CodeIsValueOfFeatureCode;
            default:
                return Unknown;
        }
    }

    public static final class FeatureCodeTypeAdapter extends com.google.gson.TypeAdapter<Object> {

        @Override
        public Object read(com.google.gson.stream.JsonReader in) throws java.io.IOException {
            return fromValue(in.nextInt());
        }

        @Override
        public void write(com.google.gson.stream.JsonWriter out, Object value) throws java.io.IOException {
            // The adapter is typed on Object, so a value of any other type fails this cast with a
            // ClassCastException.
            FeatureCodeType type = (FeatureCodeType) value;
            out.value(type.getValue());
        }

    }
}
