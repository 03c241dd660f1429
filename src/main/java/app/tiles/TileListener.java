package app.tiles;

import com.bratania.wmslib.WmsServerRec;

import wms.capabilities.WmsCapabilities;

import java.util.List;

/**
 * Receives the progress of a WMS server's capabilities and layers: new capabilities, the chosen
 * layers, busy state and redraw requests.
 */
public interface TileListener {
    void onSourceChanged(WmsCapabilities capabilities);

    void onRefresh();

    void setBusy(boolean busy);

    void onLayersUpdated(WmsServerRec server, List<LayerItem> layerList, List<LayerItem> selectedItems);
}
