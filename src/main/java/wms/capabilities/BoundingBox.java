/*
 * Builds a bounding box from tag values passed to put one at a time. CRS or SRS gives the
 * coordinate system, and the other tags give numeric limits and resolutions. The getters read the
 * fields back once parsing is done.
 */
package wms.capabilities;

import app.store2.StoreBase;

public class BoundingBox extends StoreBase {

    protected String crs;
    protected double minX;
    protected double maxX;
    protected double minY;
    protected double maxY;
    protected double resX;
    protected double resY;

    @Override
    public void put(String tagName, Object value) {
        // Both CRS and SRS fill the same field in upper case, so "epsg:4326" is stored as
        // "EPSG:4326", and whichever tag comes last wins.
        if (tagName.equals("CRS")) {
            this.crs = ((String)value).toUpperCase();
        } else if (tagName.equals("SRS")) {
            this.crs = ((String)value).toUpperCase();
        } else if (tagName.equals("minx")) {
            // Double.parseDouble throws NumberFormatException on non-numeric text; a limit whose
            // tag never arrives stays 0.0.
            this.minX = Double.parseDouble((String)value);
        } else if (tagName.equals("miny")) {
            this.minY = Double.parseDouble((String)value);
        } else if (tagName.equals("maxx")) {
            this.maxX = Double.parseDouble((String)value);
        } else if (tagName.equals("maxy")) {
            this.maxY = Double.parseDouble((String)value);
        } else if (tagName.equals("resx")) {
            this.resX = Double.parseDouble((String)value);
        } else if (tagName.equals("resy")) {
            this.resY = Double.parseDouble((String)value);
        }
    }

    public String getCrs() {
        return crs;
    }

    public double getMaxX() {
        return maxX;
    }

    public double getMaxY() {
        return maxY;
    }

    public double getMinX() {
        return minX;
    }

    public double getMinY() {
        return minY;
    }
}
