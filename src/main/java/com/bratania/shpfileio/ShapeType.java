package com.bratania.shpfileio;

import app.files.CodedEnum;

/** The geometry type of a shapefile or of one of its objects; codes are those of the file format. */
public enum ShapeType implements CodedEnum {

    NULL(0),
    POINT(1),
    POLYLINE(3),
    POLYGON(5),
    MULTIPOINT(8),
    POINTZ(11),
    POLYLINEZ(13),
    POLYGONZ(15),
    MULTIPOINTZ(18),
    POINTM(21),
    POLYLINEM(23),
    POLYGONM(25),
    MULTIPOINTM(28),
    MULTIPATCH(31);

    private static final ShapeType[] all = values();
    private final int code;
    ShapeType(int code) { this.code = code; }

    /** An unknown code gives NULL. */
    public static ShapeType fromCode(int code) {
        for (ShapeType t : all)
            if (t.code == code) return t;
        return NULL;
    }

    @Override public int getCode() { return code; }

}
