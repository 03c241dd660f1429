/*
 * Exposes ScreenMapConverter's transform through two Projector interfaces; projectFloat takes (x,
 * y) but hands the values swapped to worldToScreen, so worldX is measured against center y.
 */
package app.map.overlay;

import app.files.Point2D;
import app.render.MapRenderer.Projector;

public class ScreenMapProjector extends ScreenMapConverter implements Projector, cad.model.CoordinateMapper.Projector {
    public ScreenMapProjector(String title) {
        super(title);
    }

    @Override
    public void projectFloat(double worldX, double worldY, float[] out) {
        Point2D output = new Point2D();
        this.worldToScreen(worldY, worldX, output);
        out[0] = (float) output.xCoord;
        out[1] = (float) output.yCoord;
    }
}
