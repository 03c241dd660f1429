package app.render;

/**
 * Drawing of map content through a projection from world to screen coordinates.
 */
public final class MapRenderer {
    private MapRenderer() {
    }

    /** Projects a world position (the caller's order of the two coordinates) to screen floats. */
    public interface Projector {
        void projectFloat(double worldX, double worldY, float[] out);
    }
}
