package com.microsoft.maps;

/** Stand-in for the Bing Maps SDK (not served). */
public enum MapProjection {
    WEB_MERCATOR,
    GLOBE
}
