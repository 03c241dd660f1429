package app.tiles;

import wms.capabilities.JournalWriter;
import app.store2.StoreBase;

/**
 * Wraps a WMS layer
 */
public class LayerHandle
{
    protected JournalWriter layer;

    public LayerHandle(JournalWriter layer)
    {
        this.layer = layer;
    }

    /**
     * Returns the wrapped layer's store if that is a layer itself, else null
     */
    public JournalWriter getLayer()
    {
        StoreBase store = layer.getStore();
        return (store instanceof JournalWriter) ? (JournalWriter) store : null;
    }
}
