/*
 * Lists map providers with the integer codes used to store them. The codes jump from 4 to 20, and
 * fromCode() returns None for any number not listed, including the gap from 5 to 19.
 */
package com.bratania.cube.config;

import app.files.CodedEnum;

public enum MapProvider implements CodedEnum {
    None(0),
    GoogleMaps(1),
    OpenStreetMap(2),
    OpenStreetMapWithGoogle(3),
    OpenStreetMapWithBing(4),
    obsolete_BingMaps(20),
    BingMapsNew(21);

    private static final MapProvider[] ALL_VALUES = values();
    private final int code;

    private MapProvider(int code) {
        this.code = code;
    }

    public static MapProvider fromCode(int i) {
        for (MapProvider mapProvider : ALL_VALUES) {
            if (i == mapProvider.code) {
                return mapProvider;
            }
        }
        return None;
    }

    @Override
    public int getCode() {
        return this.code;
    }
}
