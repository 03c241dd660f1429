/*
 * Lists the kinds of survey point with fixed integer codes, and converts between those codes,
 * resource keys made of "PTE" plus the code, and English display names. Lookups by code or by key
 * scan a cached array of the constants and fall back to POINT_TYPE_INPUT when nothing matches. The
 * nested Gson adapter stores a type as its bare integer code and reads it back through fromCode.
 */
package com.bratania.project.data;

import app.files.CodedEnum;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

import text.StringFormat;

public enum PointType implements CodedEnum {

    POINT_TYPE_AUX(0),

    POINT_TYPE_SURVEY(1),

    POINT_TYPE_CONTROL(2),

    POINT_TYPE_INPUT(3),

    POINT_TYPE_CALCULATE(4),

    POINT_TYPE_TELTANEX(5),

    POINT_TYPE_SCREEN(6),

    POINT_TYPE_CREATEDBYSTAKEOUT(7),

    /**
     * Code 99 stands apart from the sequential codes 0 to 7; getDisplayName has no case for it, so
     * it is shown as "Input".
     */
    POINT_TYPE_ALL(99);

    private final int code;

    private PointType(int code)
    {
        this.code=code;
    }

    @Override
    public int getCode() {
        return code;
    }

    public String getResourceKey() {
        // Produces keys such as "PTE5" for POINT_TYPE_TELTANEX; fromLabel relies on this exact
        // format.
        return StringFormat.format("PTE%d", code);
    }

    /**
     * Cached once because values() returns a new array on each call; fromCode and fromLabel only
     * read it.
     */
    private static final PointType[] VALUES = PointType.values();

    /**
     * Linear scan by code; e.g. 5 gives POINT_TYPE_TELTANEX, 99 gives POINT_TYPE_ALL, and 42
     * matches nothing and yields POINT_TYPE_INPUT.
     */
    public static PointType fromCode(int code)
    {
        for (PointType value : VALUES) {
            if (value.code == code) {
                return value;
            }
        }
        return POINT_TYPE_INPUT; // fall-back to this value
    }

    /**
     * Compares the label with each constant's resource key, so "PTE2" gives POINT_TYPE_CONTROL; a
     * null or unknown label matches nothing and yields POINT_TYPE_INPUT.
     */
    public static PointType fromLabel(String label)
    {
        for (PointType value : VALUES) {
            if (value.getResourceKey().equals(label)) {
                return value;
            }
        }
        return POINT_TYPE_INPUT; // fall-back to this value
    }

    public String getDisplayName()
    {
        switch (this) {
            case POINT_TYPE_AUX:
                return "Auxiliary";
            case POINT_TYPE_SURVEY:
                return "Survey";
            case POINT_TYPE_CONTROL:
                return "Control";
            case POINT_TYPE_CALCULATE:
                return "Calculated";
            case POINT_TYPE_TELTANEX:
                return "Teltanex";
            case POINT_TYPE_SCREEN:
                return "Screen";
            case POINT_TYPE_CREATEDBYSTAKEOUT:
                return "Staked-out";
            case POINT_TYPE_INPUT:
            default:
                return "Input";
        }
    }

    /**
     * Write emits getCode() as a JSON number; read expects a number and maps it through fromCode.
     */
    public static final class PointTypeAdapter extends TypeAdapter<PointType> {

        @Override
        public void write(JsonWriter out, PointType value) throws IOException {
            out.value(value.getCode());
        }

        @Override
        public PointType read(JsonReader in) throws IOException {
            return fromCode(in.nextInt());
        }
    }


}
