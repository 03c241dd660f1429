package n8;

import com.google.android.gms.maps.model.TileOverlay;

/** The tile-overlay delegate (the served map's overlay) behind s8.MapTileOverlay. */
public class TileOverlayDelegate {
    final TileOverlay overlay;

    public TileOverlayDelegate(TileOverlay overlay) {
        this.overlay = overlay;
    }
}
