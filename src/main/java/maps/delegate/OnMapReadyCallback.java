package maps.delegate;

/**
 * A callback to be notified when the GoogleMap is ready to use.
 */
public interface OnMapReadyCallback {

    /**
     * Called when the map is ready to use.
     *
     * @param googleMap the GoogleMap that is ready
     */
    public void onMapReady(GoogleMap googleMap);
}
