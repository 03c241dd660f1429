package app.tiles;

import com.bratania.cube.config.MapExtent;

/**
 * Receives the configuration of a layer.
 */
public interface LayerConfigHost
{
    final class LayerConfig
    {
        public String title;
        public String url;
        public MapExtent bounds;
    }

    void setConfig(LayerConfigHost.LayerConfig layer);
}
