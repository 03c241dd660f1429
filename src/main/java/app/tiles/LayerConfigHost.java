/*
 * Lets a layer's title, URL and bounding box be handed to a host through setConfig.
 */
package app.tiles;

import com.bratania.cube.config.BoundingBox;

/**
 * Receives the configuration of a layer.
 */
public interface LayerConfigHost
{
    final class LayerConfig
    {
        public String title;
        public String url;
        public BoundingBox bounds;
    }

    void setConfig(LayerConfigHost.LayerConfig layer);
}
