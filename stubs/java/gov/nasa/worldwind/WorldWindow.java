package gov.nasa.worldwind;

import android.content.Context;
import android.widget.FrameLayout;

import globe.Globe;
import layer.LayerList;

/**
 * Stand-in for WorldWind Android's globe view (WorldWind and its OpenGL renderer are not served): an
 * empty view holding the layers, globe and camera the app sets; it draws no globe.
 */
public class WorldWindow extends FrameLayout {
    private final b_2 metrics = new b_2();
    private final Globe globe = new Globe();
    private final LayerList layers = new LayerList();
    private final c_2 navigator = new c_2();

    public WorldWindow(Context context) {
        super(context);
    }

    /** Frame metrics. */
    public b_2 d() {
        return metrics;
    }

    /** The globe. */
    public Globe e() {
        return globe;
    }

    /** The layers. */
    public LayerList f() {
        return layers;
    }

    /** The navigator. */
    public c_2 g() {
        return navigator;
    }

    public void onPause() {
    }

    public void onResume() {
    }
}
