package layer;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for WorldWind Android (not served): a WMS layer (service address and layer names); it draws nothing. */
public class WmsLayer extends Layer {
    private final String serviceAddress;
    private final List<String> layerNames;

    public WmsLayer(String serviceAddress, List<String> layerNames) {
        this.serviceAddress = serviceAddress;
        this.layerNames = new ArrayList<>(layerNames);
    }

    public String getServiceAddress() {
        return serviceAddress;
    }

    public List<String> getLayerNames() {
        return layerNames;
    }
}
