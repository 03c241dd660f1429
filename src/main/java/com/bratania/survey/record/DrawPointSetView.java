/*
 * Draws a recorded point set in a white view, with lower-left axes, a lower-right scale bar, a
 * gray crosshair and a red mean marker. setPointSet stores the list and raises needsRedraw. The
 * next onDraw that finds stats re-centres the shared ScreenProjection on the tilt reference or the
 * mean, fits its scale, then clears the flag. Later frames keep the projection's centre and scale,
 * so pans from shiftBy and zooms from zoom or setTarget stay in effect. Each point is projected
 * from its local offset while onDraw holds the list's monitor.
 */
package com.bratania.survey.record;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import app.files.Point2D;
import app.map.overlay.CoordinateListener;
import app.map.overlay.MapChangeListener;
import app.map.overlay.MapChangeType;
import app.map.overlay.MapTouchListener;
import app.map.overlay.ScreenProjection;
import app.settings.UnitsConfig;
import angle.LengthUnit;
import com.bratania.base.UnitUtils;
import com.bratania.device.rtk_setting.FormatHelper;
import scale.ScaleGuard;
import text.StringFormat;

import java.util.Locale;

public class DrawPointSetView extends View implements CoordinateListener, MapChangeListener {

    /**
     * Single projection shared by every draw helper and listener callback; its centre and scale
     * carry over between frames and are only re-fitted when needsRedraw is true.
     */
    private ScreenProjection onTiltUpdate = new ScreenProjection("DrawTiltPointView-Local");

    /**
     * True means the next frame with stats recomputes centre and scale. setPointSet and the
     * no-stats branch of onDraw set it, and onDraw clears it after a fitted frame.
     */
    private boolean needsRedraw = true;

    /**
     * Null makes onDraw paint only the white background. When set, onDraw also uses it as the lock
     * object.
     */
    private PointStatsList pointSet = null;

    private MapTouchListener touchHandler = new MapTouchListener();

    /**
     * Map origin, used as the projection centre and crosshair position while the set has no stats
     * yet.
     */
    final Point2D centerPoint = new Point2D(0.0F, 0.0F);

    /**
     * Reused on each frame to receive the canvas clip bounds instead of allocating a new Rect.
     */
    private Rect visibleRect = new Rect();

    public DrawPointSetView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The touch handler reports back to this view through the listener interfaces it
        // implements.
        touchHandler.setListener(this);
        this.setOnTouchListener(touchHandler);
        // Registers this view with the projection; onMapChanged invalidates on any change type.
        onTiltUpdate.setListener(this);
    }

    /**
     * Axis length is one fifth of the clip width and the arrowheads are fixed 6 px strokes. For
     * example, a 1200 px wide canvas with full clip gives 240 px axes, a 5 px stroke and 40 px
     * labels.
     */
    private void drawAxes(Canvas canvas) {

        Rect rcClipBox = canvas.getClipBounds();

        float strokeWidth = (float) (canvas.getWidth() / 240.0);

        Paint paint = new Paint();
        paint.setStrokeWidth(strokeWidth);
        paint.setAntiAlias(true);
        paint.setColor(Color.BLACK);
        paint.setTextSize(8.0f * strokeWidth);

        int iLength = rcClipBox.width() / 5;
        int offset = 10;
        // Origin sits 10 px in from the left and bottom edges. Y is drawn by subtracting because
        // screen y grows downward, so the Y arrow points up.
        Point ptZero = new Point(rcClipBox.left + offset, rcClipBox.bottom - offset);
        Point ptEndX = new Point(ptZero.x + iLength, ptZero.y);
        Point ptEndY = new Point(ptZero.x, ptZero.y - iLength);

        Point pt1 = new Point(ptEndX.x - 6, ptEndX.y - 6);
        Point pt2 = new Point(ptEndX.x - 6, ptEndX.y + 6);

        Point pt3 = new Point(ptEndY.x - 6, ptEndY.y + 6);
        Point pt4 = new Point(ptEndY.x + 6, ptEndY.y + 6);

        canvas.drawLine(ptZero.x, ptZero.y, ptEndX.x, ptEndX.y, paint);
        canvas.drawLine(ptZero.x, ptZero.y, ptEndY.x, ptEndY.y, paint);

        canvas.drawLine(ptEndX.x, ptEndX.y, pt1.x, pt1.y, paint);
        canvas.drawLine(ptEndX.x, ptEndX.y, pt2.x, pt2.y, paint);
        canvas.drawLine(ptEndY.x, ptEndY.y, pt3.x, pt3.y, paint);
        canvas.drawLine(ptEndY.x, ptEndY.y, pt4.x, pt4.y, paint);

        canvas.drawText("X", ptEndX.x + 6, ptEndX.y, paint);
        canvas.drawText("Y", ptEndY.x, ptEndY.y - 6, paint);
    }

    @Override
    public void setTarget(double easting, double northing) {
        // Zooms the projection about the given map coordinate, always passing 1.2 as the third
        // argument.
        onTiltUpdate.zoomAt(easting, northing, 1.2);
    }

    @Override
    public boolean isNear(double easting, double northing, double pixels) {
        onTiltUpdate.zoomAt(easting, northing, pixels);
        return false;
    }

    @Override
    public void clear() {
    }

    @Override
    public void onMapChanged(MapChangeType mapChange) {
        // Every change type leads to a full redraw; the projection itself is not re-fitted here.
        invalidate();
    }

    @Override
    public void moveTo(double easting, double northing) {

    }

    @Override
    public void shiftBy(double dx, double dy) {
        // Pans the projection only. The new centre survives later frames because onDraw re-centres
        // only while needsRedraw is set.
        onTiltUpdate.pan(dx, dy);
    }

    /*
     * Draws a cross-hair through the given point.
     */
    public void drawCrosshair(Point2D point, Canvas canvas, int color, float fraction) {

        // The lines run across the clip box, inset by fraction of its size at each end. With a
        // 1000×600 clip and fraction 0.1, the horizontal line spans left+100 to right−100 at the
        // point's screen y.
        Point pixels = onTiltUpdate.toScreenPoint(point);
        Rect r = canvas.getClipBounds();
        float dxOblique = r.width() * fraction;
        float dyOblique = r.height() * fraction;
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(1.0f);
        paint.setAntiAlias(true);
        paint.setColor(color);
        canvas.drawLine(r.left + dxOblique, pixels.y, r.right - dxOblique, pixels.y, paint);
        canvas.drawLine(pixels.x, r.top + dyOblique, pixels.x, r.bottom - dyOblique, paint);
    }

    public void drawMarker(Point2D point, Canvas canvas, int color, float fraction) {

        Point pixels = onTiltUpdate.toScreenPoint(point);
        Rect r = canvas.getClipBounds();
        float pixel_dx = r.width() * fraction;
        float pixel_dy = r.height() * fraction;

        // Arm half-length is the smaller of the two fractional sizes, but never below 3 px. An
        // 800×600 clip at 0.1 gives min(80, 60) = 60, so each arm is 120 px long.
        float d = Math.max(3.0F, Math.min(pixel_dx, pixel_dy));

        Paint paint = new Paint();
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(1.0f);
        paint.setAntiAlias(true);
        paint.setColor(color);
        canvas.drawLine(pixels.x - d, pixels.y, pixels.x + d, pixels.y, paint);
        canvas.drawLine(pixels.x, pixels.y - d, pixels.x, pixels.y + d, paint);
    }

    /*
     * Draws a circle at the given screen position, filled when requested.
     */
    public void drawPointCircle(Canvas canvas, float[] points, int color, boolean isTiltPoint) {

        // A null array draws nothing. Otherwise indices 0 and 1 are read as screen x and y.
        if (points == null) {
            return;
        }

        canvas.save();

        float strokeWidth = (float) (canvas.getWidth() / 240.0);

        Paint paint = new Paint();
        paint.setStrokeWidth(strokeWidth);
        paint.setColor(color);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);

        // The outline radius is twice the stroke width. The flagged case adds a filled disc of 1.6
        // strokes inside it.
        canvas.drawCircle(points[0], points[1], 2.0f * strokeWidth, paint);

        if (isTiltPoint) {
            paint.setStyle(Paint.Style.FILL);
            canvas.drawCircle(points[0], points[1], 1.6f * strokeWidth, paint);
        }

        canvas.restore();
    }

    /**
     * Draws a fixed-pixel bracket near the bottom-right corner and labels it with the map length
     * those pixels cover at the current projection scale. Width 480 gives stroke 2, left end 80 px
     * in from the right, a 70 px bar and 6 px end ticks.
     */
    public void drawScaleBar(Canvas canvas) {

        float strokeWidth = (float) (canvas.getWidth() / 240.0);

        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(Color.RED);
        paint.setStrokeWidth(strokeWidth);
        paint.setStyle(Paint.Style.STROKE);

        Point ptZero = new Point();
        ptZero.y = canvas.getClipBounds().bottom - 10;
        // The int cast binds before the ×2, so the fraction is dropped first: stroke 2.3 gives
        // (int)46 × 2 = 92.
        ptZero.x = canvas.getClipBounds().right - (int) (20.0f * strokeWidth) * 2;

        Point ptEndY = new Point();
        ptEndY.x = ptZero.x;
        ptEndY.y = ptZero.y + (int) (strokeWidth * 1.5) * 2;

        canvas.drawLine(ptZero.x, ptZero.y, ptEndY.x, ptEndY.y, paint);

        Point ptZeroX = new Point();
        ptZeroX.x = ptZero.x + (int) (strokeWidth * 17.5) * 2;
        ptZeroX.y = ptZero.y;

        Point ptEndY2 = new Point();

        ptEndY2.x = ptZeroX.x;
        ptEndY2.y = ptZero.y + (int) (strokeWidth * 1.5) * 2;

        canvas.drawLine(ptZeroX.x, ptZeroX.y, ptEndY2.x, ptEndY2.y, paint);

        // Rounds the midpoint of the end ticks to pick the crossbar height: ticks from y to y+6
        // give y+3.5, truncated to y+3.
        double y = (ptZero.y + ptEndY.y) / 2.0 + 0.5;
        Point ptEnd1 = new Point();
        ptEnd1.x = ptZero.x;
        ptEnd1.y = (int) y;
        Point ptEnd2 = new Point();
        ptEnd2.x = ptZeroX.x;
        ptEnd2.y = (int) y;

        canvas.drawLine(ptEnd1.x, ptEnd1.y, ptEnd2.x, ptEnd2.y, paint);

        // Only the pixel length of the bar (ptEnd2.x − ptZero.x) is converted to map units, so the
        // label follows zoom but not the bar's screen size.
        double value = onTiltUpdate.toMapLength(ptEnd2.x - ptZero.x);

        String string = "";

        // Meter precision falls as the length grows: 0.5 gives "0.500m", 3.2 gives "3.20m", 250
        // gives "250.0m", and 1500 gives "1.50km". Locale.ENGLISH keeps a dot as the decimal
        // separator.
        if (UnitsConfig.getInstance().getLength() == LengthUnit.Meter) {

            if (value < 1.0) {
                string = StringFormat.formatWithLocale(
                        Locale.ENGLISH, "%.3fm", value);

            } else if (value < 5.0) {

                string = StringFormat.formatWithLocale(
                        Locale.ENGLISH, "%.2fm", value);

            } else if (value < 1000) {

                string = StringFormat.formatWithLocale(
                        Locale.ENGLISH, "%.1fm", value);

            } else {
                string = StringFormat.formatWithLocale(
                        Locale.ENGLISH, "%.2fkm", value / 1000);
            }

        } else {
            // Any length setting other than Meter goes through UnitUtils.toDisplayLength and is
            // shown with three decimals and an "ft" suffix.
            double feet = UnitUtils.toDisplayLength(value);
            StringBuilder sb = new StringBuilder();
            string = FormatHelper.appendFormatted(Locale.ENGLISH,
                    "%.3f", new Object[]{feet}, sb, "ft");
        }

        Paint paintText = new Paint();
        paintText.setTextSize((int) (8.0f * strokeWidth));
        paintText.setColor(Color.RED);
        paintText.setTextAlign(Paint.Align.CENTER);

        // Label is centred over the bar and lifted two stroke widths above the crossbar.
        canvas.drawText(string, (ptEnd2.x + ptEnd1.x) / 2, ptEnd1.y - (int) (2.0f * strokeWidth), paintText);
    }

    /**
     * Public hook for setting the input set of points to this view.
     *
     * @param pointSet the set of points to draw. May be null for no points.
     */
    public void setPointSet(final PointStatsList pointSet) {
        this.pointSet = pointSet;
        // Raising the flag makes the next frame re-fit centre and scale to the new set's stats,
        // discarding any pan or zoom.
        needsRedraw = true;
        invalidate();
    }

    public void zoom(double factor) {
        // needsRedraw is left alone, so this zoom persists until a new set is given.
        onTiltUpdate.zoomBy(factor);
        invalidate();
    }


    /**
     * Scratch buffer that projectFloat fills for each point in the draw loop; shared so drawing
     * allocates no per-point arrays.
     */
    private final float[] screenPoint = new float[2];

    /*
     * Draws the view.
     */
    @Override
    public void onDraw(Canvas canvas) {

        // Cleared first, so a null set still shows a blank white view.
        canvas.drawColor(Color.WHITE);

        if (null == pointSet) {
            return;
        }

        canvas.getClipBounds(visibleRect);

        // Holding the list's monitor for the whole frame keeps stats, size and elements consistent
        // against other code that synchronizes on the same list.
        synchronized (pointSet) {

            PointStatsList.PointStats stats = pointSet.getStats();

            // Nothing to calculate if stats are null.
            if (null == stats) {

                // Kept true so the first frame that does have stats fits the view to them.
                needsRedraw = true;

                onTiltUpdate.setCenter(centerPoint);
                onTiltUpdate.setViewSize(visibleRect);
                // Placeholder view: the origin at a fixed scale of 20.
                onTiltUpdate.setScale(20.0);

                // Draws a scale, crosshair and an origin axis (positive directions).
                this.drawAxes(canvas);
                this.drawScaleBar(canvas);
                this.drawCrosshair(centerPoint, canvas, Color.GRAY, 0.1f);
                return;
            }

            if (needsRedraw) {

                // Keep the tilt point (or else the mean) at the center.
                if (stats.tilted) {
                    // With a tilt reference that point stays centred, otherwise the mean does;
                    // this applies only on a re-fit frame.
                    onTiltUpdate.setCenter(stats.reference);
                } else {
                    onTiltUpdate.setCenter(stats.mean);
                }
            }

            // Always update with the correct screen viewport dimensions.
            onTiltUpdate.setViewSize(visibleRect);

            if (needsRedraw) {

                ScaleGuard scale = new ScaleGuard();
                // Span is twice the largest deviation on each axis, floored at 1.0 each, and
                // checked against 80% of the visible area. For example, a 1000×800 view uses
                // 800×640. The value ScaleGuard ends up holding becomes the projection scale.
                scale.setScale(stats.maxDeviation.xCoord * 2.0f, stats.maxDeviation.yCoord * 2.0f);
                scale.setMinimum(1.0, 1.0);
                scale.isWithinLimits(visibleRect.width() * 0.8, visibleRect.height() * 0.8);
                double value = scale.getLastValue();
                onTiltUpdate.setScale(value);
            }

            // In both branches the red marker is at the mean; only the crosshair moves to the tilt
            // reference when tilted.
            if (stats.tilted) {
                // Draws a cross-hair at the tilt point and a marker at the mean.
                this.drawCrosshair(stats.reference, canvas, Color.GRAY, 0.1f);
                this.drawMarker(stats.mean, canvas, Color.RED, 0.1f);
            } else {
                // Draws a cross-hair and mean point into view.
                this.drawCrosshair(stats.mean, canvas, Color.GRAY, 0.1f);
                this.drawMarker(stats.mean, canvas, Color.RED, 0.1f);
            }

            // Cleared after the fit, so later frames keep whatever pan and zoom the user applies.
            needsRedraw = false;

            // Draws a scale and an origin axis (positive directions).
            this.drawAxes(canvas);
            this.drawScaleBar(canvas);

            // Draws all points into view including the (possible) tilt point in red.
            final int maxIndex = pointSet.size();

            // Draws all points into view.
            for (int index = 0; index < maxIndex; index++) {

                PointRecord point = pointSet.get(index);

                // Points are placed by their local offset (dx, dy), not by absolute coordinates,
                // through the same projection as the crosshair.
                onTiltUpdate.projectFloat(
                        point.localOffset.getDx(), point.localOffset.getDy(),
                        screenPoint);

                int color = Color.BLACK;
                boolean isTiltPoint = false;

                // With a tilt, index 0 is a filled red circle. Otherwise the last index is a
                // filled blue circle and the rest are black outlines. For three tilted points: 0
                // red filled, 1 black, 2 blue filled. With one untilted point, it is drawn blue
                // and filled.
                if (stats.tilted && 0 == index) {
                    color = Color.RED;
                    isTiltPoint = true;
                } else {
                    // Blue for the last point. Black for all others.
                    color = (maxIndex == index + 1) ?
                            Color.BLUE : Color.BLACK;
                    isTiltPoint = (maxIndex == index + 1);
                }
                this.drawPointCircle(canvas, screenPoint, color, isTiltPoint);
            }
        }
    }
}
