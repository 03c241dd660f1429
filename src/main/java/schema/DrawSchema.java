/*
 * The constructor converts the slot's two geodetic points to grid coordinates once, with the
 * coordinate system that is current at that moment. draw projects them onto the canvas on each
 * call, and updateBounds reports them as the layer's extent. Because the points are final, a later
 * change of coordinate system only shows in a new instance.
 */
package schema;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.bratania.cube.config.BoundingBox;
import com.bratania.project.CoordinateSystemManager;
import com.bratania.survey.DrawPanelViewBase;

import app.files.LatLon;
import app.files.Point2D;
import app.gnss2.DualSlot;
import app.map.overlay.ScreenProjection;

/**
 * The CubeSP job schema on the draw panel: the reference points A and B of the project setup
 * (geodetic, first and second of the slot) and the line A-B, in grid coordinates of the current
 * coordinate system.
 */
public class DrawSchema implements DrawPanelViewBase.DrawLayer {

    private final Point2D pointA;
    private final Point2D pointB;

    public DrawSchema(DualSlot llh) {
        CoordinateSystemManager csm = CoordinateSystemManager.getInstance();
        // The slot's first and second values must be LatLon objects, or these casts throw
        // ClassCastException.
        pointA = csm.blhPointToXy((LatLon) llh.first, null);
        pointB = csm.blhPointToXy((LatLon) llh.second, null);
    }

    @Override
    public void draw(DrawPanelViewBase panel, Canvas canvas, ScreenProjection projection, float textSize, float radius) {
        // Nothing is drawn unless both conversions gave valid points, so the line never has a
        // missing end.
        if (!pointA.isValid() || !pointB.isValid()) {
            return;
        }
        float[] a = new float[2];
        float[] b = new float[2];
        // Arguments go in y, x order, and the array receives the screen x and y used by the
        // drawing calls below.
        projection.projectFloat(pointA.yCoord, pointA.xCoord, a);
        projection.projectFloat(pointB.yCoord, pointB.xCoord, b);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStrokeWidth(3);
        paint.setColor(0xFFFF0000);
        canvas.drawLine(a[0], a[1], b[0], b[1], paint);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0xFF0000FF);
        canvas.drawCircle(a[0], a[1], radius, paint);
        canvas.drawCircle(b[0], b[1], radius, paint);
        paint.setColor(0xFF000000);
        paint.setTextSize(textSize);
        // Each label sits one radius to the right of and above its circle's centre, so it clears
        // the dot.
        canvas.drawText("A", a[0] + radius, a[1] - radius, paint);
        canvas.drawText("B", b[0] + radius, b[1] - radius, paint);
    }

    @Override
    public int updateBounds(BoundingBox bb) {
        bb.reset();
        bb.includePoint(pointA);
        bb.includePoint(pointB);
        bb.clearIfNotEmpty(false);
        return 1;
    }
}
