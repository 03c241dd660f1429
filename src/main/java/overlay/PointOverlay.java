/*
 * Map layer that draws one marked point as three concentric rings sized by screen density, with an
 * optional label, and reports its points to a bounding box.
 */
package overlay;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.bratania.cube.config.BoundingBox;
import com.bratania.survey.DrawPanelViewBase;

import app.files.Point2D;
import app.map.overlay.ScreenProjection;

public class PointOverlay implements DrawPanelViewBase.DrawLayer {

    /**
     * Etiqueta para mostrar por pantalla
     */
    public String label;

    /**
     * Punto base
     */
    public Point2D firstPoint;

    /**
     * Punto marcado en rojo
     */
    public Point2D markedPoint;

    @Override
    public void draw(DrawPanelViewBase dragImageView, Canvas canvas, ScreenProjection mapProjection, float mapRotation, float density) {
        Paint ptPaint = new Paint();
        ptPaint.setColor(0xffff0000);
        ptPaint.setAntiAlias(true);
        ptPaint.setStrokeWidth(2);
        ptPaint.setStyle(Paint.Style.STROKE);
        float[] ptCoords = new float[2];

        // Nothing is drawn when markedPoint is invalid; this class never draws firstPoint, which
        // only widens the bounds.
        boolean markedPointValid = markedPoint.isValid();
        if (markedPointValid) {
            // World y is passed before x, and the filled ptCoords[0] and ptCoords[1] become the
            // ring centre.
            mapProjection.worldToScreenFloat(markedPoint.yCoord,
                    markedPoint.xCoord, ptCoords);
            // Stroke width 4 stays for all rings and the label: red at radius density, blue one
            // unit outside it, white one unit inside, so the label uses white.
            ptPaint.setStrokeWidth(2 * 2);
            ptPaint.setColor(0xFFFF0000);
            canvas.drawCircle(ptCoords[0],
                    ptCoords[1],
                    density, ptPaint);
            ptPaint.setColor(0xFF0000FF);
            canvas.drawCircle(ptCoords[0],
                    ptCoords[1],
                    density + 1.0f, ptPaint);
            ptPaint.setColor(0xFFFFFFFF);
            canvas.drawCircle(ptCoords[0],
                    ptCoords[1],
                    density - 1.0f, ptPaint);
            if (label != null && !label.isEmpty()) {
                dragImageView.drawLabel(canvas, ptPaint, ptCoords[0], ptCoords[1], mapRotation, density, label);
            }
        }
    }

    @Override
    public int updateBounds(BoundingBox bb) {
        // The box is reset and rebuilt from both points on each call, and the result is always 1.
        bb.reset();
        bb.includePoint(firstPoint);
        bb.includePoint(markedPoint);
        bb.clearIfNotEmpty(false);
        return 1;
    }

}
