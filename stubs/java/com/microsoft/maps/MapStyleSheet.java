package com.microsoft.maps;

/** Stand-in for the Bing Maps SDK (not served): a named map style. */
public class MapStyleSheet {
    private final String name;

    MapStyleSheet(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
