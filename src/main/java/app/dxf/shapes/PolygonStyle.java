/*
 * Draws a flat x,y screen array as a filled polygon whose outline is stroked count times, each
 * pass with its own width, color and dash flag from parallel arrays. Inputs with fewer than three
 * points fall back to a segment or a dot and return false. With no stroke pass the shape is only
 * filled, at a fixed alpha.
 */
package app.dxf.shapes;

import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;

/**
 * Style for polygon fill and border drawing.
 */
public class PolygonStyle extends RenderStyle
{
    public int count = 1;
    public int[] dashFlags = new int[]{0};
    public int[] colors = new int[]{0xFF00FF00};
    public int[] widths = new int[]{1};
    /**
     * The value -1 (opaque white as a color int) is the no-fill marker in the pass loop.
     */
    public int fillColor = 0xFF0000FF;
    public int fillAlpha = 150;
    public boolean closed = true;

    @Override
    public boolean draw(LayerConfigManager.DrawState state, float[] locations)
    {
        // Fewer than six floats is fewer than three points: two points become one segment, and one
        // point becomes a dot four times the first width times scale (8 pixels by default).
        if (locations.length < 6)
        {
            if (locations.length >= 4)
            {
                paint.setColor(colors[0]);
                paint.setStrokeWidth((float) (widths[0] * scale));
                state.canvas.drawLines(locations, paint);
            }
            else if (locations.length >= 2)
            {
                paint.setColor(colors[0]);
                paint.setStrokeWidth((float) (widths[0] * 4 * scale));
                state.canvas.drawPoints(locations, paint);
            }
            return false;
        }

        // With no stroke passes the loop below does nothing, so this fill at alpha 200, ignoring
        // fillAlpha and the -1 marker, is the only drawing.
        if (count <= 0)
        {
            Path drawPath = new Path();
            drawPath.moveTo(locations[0], locations[1]);
            int j = 2;
            while (j < locations.length)
            {
                drawPath.lineTo(locations[j], locations[j + 1]);
                j += 2;
            }
            paint.setColor(fillColor);
            paint.setAlpha(200);
            paint.setStyle(Paint.Style.FILL);
            state.canvas.drawPath(drawPath, paint);
            paint.setAlpha(255);
        }

        for (int i = 0; i < count; i++)
        {
            Path drawPath = new Path();
            drawPath.moveTo(locations[0], locations[1]);
            for (int j = 2; j < locations.length; j += 2)
            {
                drawPath.lineTo(locations[j], locations[j + 1]);
            }

            // The fill sits inside the pass loop, so with several passes it is painted once per
            // pass, each time before that pass's outline.
            if (-1 != fillColor)
            {
                paint.setColor(fillColor);
                paint.setAlpha(fillAlpha);
                paint.setStyle(Paint.Style.FILL);
                state.canvas.drawPath(drawPath, paint);
                paint.setAlpha(255);
            }

            // The fill is already drawn, so the closing segment only affects the outline.
            if (closed)
            {
                drawPath.lineTo(locations[0], locations[1]);
            }

            paint.setStrokeWidth((float) (widths[i] * scale));
            paint.setColor(colors[i]);
            // Style is set back to STROKE because the fill just above may have left this shared
            // paint in FILL.
            paint.setStyle(Paint.Style.STROKE);
            if (dashFlags[i] == 1)
            {
                PathEffect saveEffect;
                DashPathEffect dashEffect = new DashPathEffect(new float[]{4, 5}, 1);
                saveEffect = paint.getPathEffect();
                paint.setPathEffect(dashEffect);
                state.canvas.drawPath(drawPath, paint);
                paint.setPathEffect(saveEffect);
            }
            else
            {
                state.canvas.drawPath(drawPath, paint);
            }
        }
        return true;
    }
}
