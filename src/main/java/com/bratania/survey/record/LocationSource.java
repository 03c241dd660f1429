/*
 * Names where a point's coordinates came from, each with an integer code, and converts it to and
 * from a JSON number through a nested Gson adapter.
 */
package com.bratania.survey.record;

import app.files.CodedEnum;

public enum LocationSource implements CodedEnum {
    Local(0),
    GPS(1),
    ;

    private final int code;

    LocationSource(int code) {
        this.code = code;
    }

    /**
     * Any code other than 0, including negative or unknown values, maps to GPS.
     */
    public static LocationSource fromCode(int code) {
        if (code == 0) {
            return Local;
        } else {
            return GPS;
        }
    }

    @Override
    public int getCode() {
        return code;
    }

    public static final class LocationSourceAdapter extends com.google.gson.TypeAdapter<Object> {
        @Override
        public Object read(com.google.gson.stream.JsonReader in) throws java.io.IOException {
            return LocationSource.fromCode(in.nextInt());
        }

        @Override
        public void write(com.google.gson.stream.JsonWriter out, Object value) throws java.io.IOException {
            // Casts the value to LocationSource, so any other object throws ClassCastException.
            out.value(((LocationSource) value).getCode());
        }
    }
}
