package s8;

/** A tile overlay on the map, as maps.delegate.GoogleMap hands it out. */
public final class MapTileOverlay {
    private final n8.TileOverlayDelegate delegate;

    public MapTileOverlay(n8.TileOverlayDelegate delegate) {
        this.delegate = delegate;
    }
}
