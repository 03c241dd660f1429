package maps.delegate;

/** A callback to be notified when the StreetViewPanorama is ready to use. */
public interface OnStreetViewPanoramaReadyCallback {

    /**
     * Called when the StreetViewPanorama is ready to use.
     *
     * @param streetViewPanorama the StreetViewPanorama that is ready
     */
    public void onStreetViewPanoramaReady2(StreetViewPanorama streetViewPanorama);
}
