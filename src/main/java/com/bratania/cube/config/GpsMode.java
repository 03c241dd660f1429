/*
 * Two receiver modes with fixed integer codes, so a mode can be stored as a number and turned
 * back.
 */
package com.bratania.cube.config;

import app.files.CodedEnum;

public enum GpsMode implements CodedEnum {
    Classic(0),
    LowEnergy(1);

    private static final GpsMode[] values = values();
    private final int code;

    GpsMode(int code) {
        this.code = code;
    }

    public static GpsMode fromCode(int code) {
        for (GpsMode mode : values) {
            if (mode.code == code)
                return mode;
        }
        // Unknown codes fall back to Classic.
        return Classic;
    }

    @Override
    public int getCode() {
        return code;
    }
}
