package com.microsoft.maps;

/** Stand-in for the Bing Maps SDK (not served). */
public enum MapRenderMode {
    RASTER,
    VECTOR
}
