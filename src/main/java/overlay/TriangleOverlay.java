/*
 * Map layer that draws up to three points joined by lines and reports all three to a bounding box.
 * Each point is converted to screen coordinates once into its own array, then the edges are drawn,
 * then the circles and labels on top. An edge appears only when both of its endpoints are valid.
 * The third point gets the red, blue and white highlight rings, while the first two get single red
 * circles.
 */
package overlay;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.bratania.cube.config.BoundingBox;
import com.bratania.survey.DrawPanelViewBase;

import app.files.Point2D;
import app.map.overlay.ScreenProjection;

public class TriangleOverlay implements DrawPanelViewBase.DrawLayer {

    /**
     * Etiqueta del primer punto
     */
    public String firstLabel;

    /**
     * Etiqueta del segundo punto
     */
    public String secondLabel;

    /**
     * Etiqueta del tercer punto
     */
    public String thirdLabel;

    /**
     * Punto primero
     */
    public Point2D firstPoint;

    /**
     * Segundo punto
     */
    public Point2D secondPoint;


    /**
     * Tercer punto
     */
    public Point2D thirdPoint;

    @Override
    public void draw(DrawPanelViewBase dragImageView, Canvas canvas, ScreenProjection mapProjection, float mapRotation, float density) {
        Paint ptPaint = new Paint();
        ptPaint.setColor(0xffff0000);
        ptPaint.setAntiAlias(true);
        ptPaint.setStrokeWidth(2);
        ptPaint.setStyle(Paint.Style.STROKE);
        float[] ptCoords = new float[2];
        float[] ptCoords2 = new float[2];
        float[] ptCoords3 = new float[2];
        // Validity is read once per point and reused; an invalid point leaves its array at 0,0,
        // and every edge and circle that would use it is skipped.
        boolean validFirstPoint = firstPoint.isValid();
        boolean validSecondPoint = secondPoint.isValid();
        boolean validThirdPoint = thirdPoint.isValid();
        if (validFirstPoint) {
            mapProjection.worldToScreenFloat(firstPoint.yCoord,
                    firstPoint.xCoord, ptCoords);
        }
        if (validSecondPoint) {
            mapProjection.worldToScreenFloat(secondPoint.yCoord,
                    secondPoint.xCoord, ptCoords2);
        }
        if (validThirdPoint) {
            mapProjection.worldToScreenFloat(thirdPoint.yCoord,
                    thirdPoint.xCoord, ptCoords3);
        }
        // With only one valid point, no edge is drawn and only that point's circle appears.
        if (validFirstPoint && validSecondPoint) {
            canvas.drawLine(
                    ptCoords[0], ptCoords[1],
                    ptCoords2[0], ptCoords2[1],
                    ptPaint);
        }
        if (validFirstPoint && validThirdPoint) {
            canvas.drawLine(
                    ptCoords[0], ptCoords[1],
                    ptCoords3[0], ptCoords3[1],
                    ptPaint);
        }
        if (validSecondPoint && validThirdPoint) {
            canvas.drawLine(
                    ptCoords2[0], ptCoords2[1],
                    ptCoords3[0], ptCoords3[1],
                    ptPaint);
        }
        // The first two points use the initial red paint with stroke width 2; this block must
        // precede the third-point block, which changes the paint's width and color for the rest of
        // the call.
        if (validFirstPoint) {
            canvas.drawCircle(ptCoords[0],
                    ptCoords[1],
                    density, ptPaint);
            if (firstLabel != null && !firstLabel.isEmpty()) {
                dragImageView.drawLabel(canvas, ptPaint, ptCoords[0], ptCoords[1], mapRotation, density, firstLabel);

            }
        }
        if (validSecondPoint) {
            canvas.drawCircle(ptCoords2[0],
                    ptCoords2[1],
                    density, ptPaint);
            if (secondLabel != null && !secondLabel.isEmpty()) {
                dragImageView.drawLabel(canvas, ptPaint, ptCoords2[0], ptCoords2[1], mapRotation, density, secondLabel);
            }
        }
        if (validThirdPoint) {
            // The third point gets width 4 and red, blue and white rings at radii density, density
            // + 1 and density − 1, and its label is drawn with the last color set, white.
            ptPaint.setStrokeWidth(2 * 2);
            ptPaint.setColor(0xFFFF0000);
            canvas.drawCircle(ptCoords3[0],
                    ptCoords3[1],
                    density, ptPaint);
            ptPaint.setColor(0xFF0000FF);
            canvas.drawCircle(ptCoords3[0],
                    ptCoords3[1],
                    density + 1.0f, ptPaint);
            ptPaint.setColor(0xFFFFFFFF);
            canvas.drawCircle(ptCoords3[0],
                    ptCoords3[1],
                    density - 1.0f, ptPaint);
            if (thirdLabel != null && !thirdLabel.isEmpty()) {
                dragImageView.drawLabel(canvas, ptPaint, ptCoords3[0], ptCoords3[1], mapRotation, density, thirdLabel);
            }
        }
    }

    @Override
    public int updateBounds(BoundingBox bb) {
        // All three points go to the box with no isValid check here, and the returned 1 does not
        // depend on them.
        bb.reset();
        bb.includePoint(firstPoint);
        bb.includePoint(secondPoint);
        bb.includePoint(thirdPoint);
        bb.clearIfNotEmpty(false);
        return 1;
    }

}
