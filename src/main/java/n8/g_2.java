package n8;

import com.google.android.gms.maps.model.TileOverlay;

/** The tile-overlay delegate (the served map's overlay) behind s8.d_2. */
public class g_2 {
    final TileOverlay overlay;

    public g_2(TileOverlay overlay) {
        this.overlay = overlay;
    }
}
