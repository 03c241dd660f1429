/*
 * Holds a rectangle of minimum and maximum X and Y plus a reference-system label. It is filled
 * either from a WMS bounding box, which supplies its own CRS as the label, or from a geographic
 * bounding box whose label the caller gives.
 */
package app.tiles;

import wms.capabilities.BoundingBox;
import wms.capabilities.GeographicBoundingBox;

/**
 * Layer bounds with the label of their reference system
 */
public class LayerBounds
{
    protected double minX = 0;
    protected double maxX = 0;
    protected double minY = 0;
    protected double maxY = 0;

    protected String label = "";

    /**
     * Default bounds are all zero with an empty label.
     */
    public LayerBounds()
    {
    }

    public double getMinX()
    {
        return minX;
    }

    public double getMaxX()
    {
        return maxX;
    }

    public double getMinY()
    {
        return minY;
    }

    public double getMaxY()
    {
        return maxY;
    }

    public LayerBounds(final BoundingBox box)
    {
        label = box.getCrs();
        maxX = box.getMaxX();
        minX = box.getMinX();
        maxY = box.getMaxY();
        minY = box.getMinY();
    }

    public LayerBounds(final GeographicBoundingBox mapBox, String label)
    {
        this.label = label;
        maxX = mapBox.getMaxX();
        minX = mapBox.getMinX();
        maxY = mapBox.getMaxY();
        minY = mapBox.getMinY();
    }
}
