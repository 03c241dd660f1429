package app.dxf.shapes;

import geometry.BoundingBox;

/**
 * RenderState is the cached bounding data of a Shape, used for
 * rendering and hit testing.
 */

public class RenderState extends BoundingBox {

    /**
     * Set to -1 whenever Shape creates a cache; prepare rebuilds on every call while it is 0 or
     * above.
     */
    protected int level = -1;

    /**
     * Holds the ARGB value written by Shape.setColor.
     */
    private int weight;

    public int getWeight() {
        return weight;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }
}
