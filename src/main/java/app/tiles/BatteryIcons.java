package app.tiles;

import com.bratania.wmslib.WmsServerRec;

import java.util.List;

import wms.capabilities.WmsCapabilities;

/**
 * Receives WMS source, busy state and layer list updates.
 */
public interface BatteryIcons
{
    void onSourceChanged(final WmsCapabilities wms);

    void onRefresh();

    void setBusy(boolean busy);

    void onLayersUpdated(
            final WmsServerRec active, List<LayerItem> layers, List<LayerItem> displayed);
}
