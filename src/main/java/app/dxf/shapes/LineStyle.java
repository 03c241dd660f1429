/*
 * Draws a flat screen array of x,y pairs as a polyline in count stacked passes, each taking its
 * width, color and dash flag from the parallel arrays; a lone point becomes a dot. The result is
 * false when no line was drawn.
 */
package app.dxf.shapes;

import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;

/**
 * Style for polyline drawing.
 */
public class LineStyle extends RenderStyle
{
    /**
     * Pass i reads index i of dashFlags, colors and widths, so each must hold at least count
     * entries.
     */
    public int count = 1;
    public int[] dashFlags = new int[]{0};
    public int[] colors = new int[]{0xFF000000};
    public int[] widths = new int[]{2};

    /**
     * Draw polyline or point set depending on vertex count.
     */
    @Override
    public boolean draw(LayerConfigManager.DrawState state, float[] locations)
    {
        // Fewer than two points: one point (two or three floats) becomes a 6-pixel dot in the
        // first color, and false is returned either way.
        if (locations.length < 4)
        {
            if (locations.length >= 2)
            {
                paint.setStrokeWidth(6.0F);
                paint.setColor(colors[0]);
                state.canvas.drawPoints(locations, paint);
            }
            return false;
        }

        paint.setStyle(Paint.Style.STROKE);
        paint.setAntiAlias(false);
        for (int i = 0; i < count; i++)
        {
            // Widths are multiplied by the inherited scale, so the default width 2 with scale 2
            // gives a 4-pixel stroke.
            paint.setStrokeWidth((float) (widths[i] * scale));
            paint.setColor(colors[i]);
            if (dashFlags[i] == 1)
            {
                Path drawPath = new Path();
                drawPath.moveTo(locations[0], locations[1]);
                // The length - 1 bound keeps a trailing odd float from being read as an x.
                for (int j = 2; j < locations.length - 1; j += 2)
                {
                    drawPath.lineTo(locations[j], locations[j + 1]);
                }
                PathEffect saveEffect;
                DashPathEffect dashEffect = new DashPathEffect(new float[]{5, 6}, 1);
                saveEffect = paint.getPathEffect();
                paint.setPathEffect(dashEffect);
                state.canvas.drawPath(drawPath, paint);
                paint.setPathEffect(saveEffect);
            }
            else
            {
                // drawLines takes separate 4-float segments, so n points give n - 1 segments,
                // which is 2 * length - 4 floats; three points (6 floats) give p0,p1,p1,p2, with
                // the loop below running only for x = 2.
                float[] lines = new float[2 * locations.length - 4];

                for (int j = 0; j < 4; j++)
                {
                    lines[j] = locations[j];
                }

                int x = 2;
                while (x < locations.length - 3)
                {
                    lines[2 * x] = locations[x];
                    lines[2 * x + 1] = locations[x + 1];

                    lines[2 * x + 2] = locations[x + 2];
                    lines[2 * x + 3] = locations[x + 3];
                    x += 2;
                }

                state.canvas.drawLines(lines, paint);
            }
        }
        return true;
    }
}
