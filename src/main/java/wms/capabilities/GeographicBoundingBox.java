/*
 * Builds a geographic bounding box from either minx/miny/maxx/maxy or the west/south/east/north
 * bound tags. Both sets of names map onto the same four fields.
 */
package wms.capabilities;

import app.store2.StoreBase;

public class GeographicBoundingBox extends StoreBase {

    /**
     * NaN means a limit has not been set yet; isEmpty relies on this, so using 0.0 here would make
     * a missing limit look real.
     */
    protected double maxY = Double.NaN;
    protected double maxX = Double.NaN;
    protected double minY = Double.NaN;
    protected double minX = Double.NaN;

    @Override
    public void put(String tagName, Object value) {
        if (tagName.equals("minx")) {
            this.minX = Double.parseDouble((String)value);
        } else if (tagName.equals("miny")) {
            this.minY = Double.parseDouble((String)value);
        } else if (tagName.equals("maxx")) {
            this.maxX = Double.parseDouble((String)value);
        } else if (tagName.equals("maxy")) {
            this.maxY = Double.parseDouble((String)value);
        } else if (tagName.equals("westBoundLongitude")) {
            this.minX = Double.parseDouble((String)value);
        } else if (tagName.equals("southBoundLatitude")) {
            this.minY = Double.parseDouble((String)value);
        } else if (tagName.equals("eastBoundLongitude")) {
            this.maxX = Double.parseDouble((String)value);
        } else if (tagName.equals("northBoundLatitude")) {
            this.maxY = Double.parseDouble((String)value);
        }
    }

    public double getMinX() {
        return minX;
    }

    public double getMaxX() {
        return maxX;
    }

    public double getMinY() {
        return minY;
    }

    public double getMaxY() {
        return maxY;
    }

    /** True until all four limits are known. */
    public boolean isEmpty() {
        return Double.isNaN(minX) || Double.isNaN(maxX) || Double.isNaN(minY) || Double.isNaN(maxY);
    }
}
