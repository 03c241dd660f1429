/*
 * Projects world coordinates to screen coordinates by casting the stored Projector to
 * ScreenMapProjector. A projector of any other type makes both methods throw ClassCastException.
 */
package cad.model;

import app.files.Point2D;
import app.map.overlay.ScreenMapConverter;
import app.map.overlay.ScreenMapProjector;

public final class CoordinateMapper {

    public interface Projector {
    }

    private Projector projection = null;

    public CoordinateMapper(final Projector projector) {
        this.projection = projector;
    }

    /**
     * Writes screen x and y into result[0] and result[1], so result needs at least two slots, and
     * allocates a new Point2D on each call.
     */
    public void projectPoint(final double x, final double y, final double[] result) {
        final ScreenMapConverter converter = (ScreenMapProjector) projection;
        final Point2D tempPt = new Point2D();
        converter.worldToScreen(x, y, tempPt);
        result[0] = tempPt.xCoord;
        result[1] = tempPt.yCoord;
    }

    public void projectFloat(final double x, final double y, final float[] result) {
        // NOTE: swap x,y
        ((ScreenMapProjector) projection).worldToScreenFloat(y, x, result);
    }

}
