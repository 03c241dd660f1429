package app.tiles;

/**
 * Map source holding its root layer.
 */
public abstract class MapSource
{
    public WmsTileLayer rootLayer;
}
