package layer;

import java.util.List;

/**
 * Stand-in for WorldWind Android's WMS layer factory (not served). It asks no server for capabilities:
 * the layer is built from the address and names given and reported created at once.
 */
public class WmsLayerFactory {
    /** Creation callbacks. */
    public interface WmsLayerListener {
        void onLayerCreated(WmsLayerFactory factory, WmsLayer layer);

        void onLayerCreationFailed(WmsLayerFactory factory, WmsLayer layer, Throwable ex);
    }

    public WmsLayer createLayer(String serviceAddress, List<String> layerNames, WmsLayerListener listener) {
        WmsLayer layer = new WmsLayer(serviceAddress, layerNames);
        listener.onLayerCreated(this, layer);
        return layer;
    }
}
