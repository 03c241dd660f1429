package com.microsoft.maps;

/** Stand-in for the Bing Maps SDK (not served): the built-in styles the app picks. */
public final class MapStyleSheets {
    private MapStyleSheets() {
    }

    public static MapStyleSheet empty() {
        return new MapStyleSheet("empty");
    }

    public static MapStyleSheet roadLight() {
        return new MapStyleSheet("roadLight");
    }

    public static MapStyleSheet roadCanvasLight() {
        return new MapStyleSheet("roadCanvasLight");
    }

    public static MapStyleSheet aerial() {
        return new MapStyleSheet("aerial");
    }
}
