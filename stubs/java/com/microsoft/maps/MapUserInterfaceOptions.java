/*
 * Flags are only stored here; the Bing Maps SDK applies them to its map's controls.
 */
package com.microsoft.maps;

/** Stand-in for the Bing Maps SDK (not served): the map's controls and gestures, held as flags. */
public class MapUserInterfaceOptions {
    boolean compassButtonVisible = true;
    boolean zoomButtonsVisible = true;
    boolean tiltButtonVisible = true;
    boolean zoomGestureEnabled = true;
    boolean panGestureEnabled = true;
    boolean rotateGestureEnabled = true;
    boolean tiltGestureEnabled = true;

    public void setCompassButtonVisible(boolean v) {
        compassButtonVisible = v;
    }

    public void setZoomButtonsVisible(boolean v) {
        zoomButtonsVisible = v;
    }

    public void setTiltButtonVisible(boolean v) {
        tiltButtonVisible = v;
    }

    public void setZoomGestureEnabled(boolean v) {
        zoomGestureEnabled = v;
    }

    public void setPanGestureEnabled(boolean v) {
        panGestureEnabled = v;
    }

    public void setRotateGestureEnabled(boolean v) {
        rotateGestureEnabled = v;
    }

    public void setTiltGestureEnabled(boolean v) {
        tiltGestureEnabled = v;
    }
}
