package com.microsoft.maps;

/** Stand-in for the Bing Maps SDK (not served). */
public interface OnMapSceneCompletedListener {
    void onMapSceneCompleted(boolean completed);
}
