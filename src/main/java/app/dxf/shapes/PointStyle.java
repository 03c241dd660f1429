/*
 * Draws every x,y pair in the screen array as a point in one color, sized size times scale (10
 * pixels by default), and always returns true.
 */
package app.dxf.shapes;

/**
 * Simple point marker style.
 */
public class PointStyle extends RenderStyle
{
    public int color = 0xFFFF0000;
    public int size = 5;

    @Override
    public boolean draw(LayerConfigManager.DrawState state, float[] locations)
    {
        this.paint.setColor(color);
        this.paint.setStrokeWidth(size * scale);
        state.canvas.drawPoints(locations, paint);
        return true;
    }
}
