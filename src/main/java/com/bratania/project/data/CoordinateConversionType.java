/*
 * Maps each coordinate conversion kind to a fixed integer code and back, and stores it in JSON
 * through Gson as that bare integer. fromCode and the adapter's read undo getCode for the codes 0
 * to 2.
 */
package com.bratania.project.data;

import app.files.CodedEnum;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

/**
 * this represents the type of the conversion
 */
public enum CoordinateConversionType implements CodedEnum {
    LocalCoordinateConversion(0),
    unsupported_NetworkCoorinateConversion(1),
    RTCMCoordinateConversion(2);

    private final int code;

    private CoordinateConversionType(int code)
    {
        this.code=code;
    }

    @Override
    public int getCode()
    {
        return code;
    }

    /**
     * Unknown codes, such as 7 or -1, fall back to LocalCoordinateConversion instead of throwing,
     * so any stored integer yields a value.
     */
    public static CoordinateConversionType fromCode(int code)
    {
        switch (code) {
            case 0:
                return LocalCoordinateConversion;
            case 1:
                return unsupported_NetworkCoorinateConversion;
            case 2:
                return RTCMCoordinateConversion;
        }
        return LocalCoordinateConversion;
    }

    /**
     * Gson adapter that stores the type as its integer code, e.g. RTCMCoordinateConversion becomes
     * 2; reading goes through fromCode and its fallback.
     */
    public static final class CoordinateConversionTypeAdapter extends TypeAdapter<CoordinateConversionType> {

        @Override
        public void write(JsonWriter out, CoordinateConversionType value) throws IOException {
            out.value(value.getCode());
        }

        @Override
        public CoordinateConversionType read(JsonReader in) throws IOException {
            return fromCode(in.nextInt());
        }
    }


}
