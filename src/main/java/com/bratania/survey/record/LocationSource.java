package com.bratania.survey.record;

import app.files.CodedEnum;
import json.JsonInput;

public enum LocationSource implements CodedEnum {
    Local(0),
    GPS(1),
    ;

    private final int code;

    LocationSource(int code) {
        this.code = code;
    }

    /**
     * Only 0 maps to Local; every other code, including unknown ones, reads back as GPS.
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

    /**
     * Stores the enum as its integer code and reads it back through fromCode.
     */
    public static final class LocationSourceAdapter extends com.google.gson.x {
        @Override
        public Object b(JsonInput in) {
            return LocationSource.fromCode(in.readInt());
        }

        @Override
        public void c(com.google.gson.stream.b_2 out, Object value) {
            out.x(((LocationSource) value).getCode());
        }
    }
}
