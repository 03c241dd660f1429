package app.dxf.shapes;

import android.graphics.Paint;

/**
 * Base styling for vector draw operations.
 */
public abstract class RenderStyle
{
    /**
     * Multiplies every stroke width the subclasses set.
     */
    public int scale = 2;
    protected Paint paint = new Paint();

    /**
     * locations holds interleaved screen x, y pairs.
     */
    public abstract boolean draw(LayerConfigManager.DrawState state, float[] locations);
}
