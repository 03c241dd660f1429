/*
 * Collects a list of map points for an on-screen measuring overlay and draws the polyline through
 * them, with a length label on each segment and a running total. Once the points enclose a
 * non-zero area, it also draws a closing edge and an area label. Points enter through
 * addScreenPoint, which converts a screen tap through the projection only while the tool is
 * enabled, or through addPoint, which ignores that flag; reset disables the tool and drops every
 * point. getArea and getPerimeter treat the list as a closed ring, and draw reuses both the
 * distance helper and getArea on each call.
 */
package app.map.overlay;

import android.graphics.Canvas;
import android.graphics.Paint;

import angle.LengthUnit;
import app.files.Point2D;
import app.settings.UnitsConfig;
import com.geo.coordconvert.xyhCoord;
import com.bratania.base.UnitUtils;
import com.bratania.device.rtk_setting.FormatHelper;
import strings.StringUtils;
import text.StringFormat;

import java.util.ArrayList;
import java.util.Locale;

public class MeasureTool {
    /**
     * Points in map units, kept in the order they were added, which is also the drawing and ring
     * order.
     */
    private ArrayList<xyhCoord> points;
    /**
     * Gates only addScreenPoint; addPoint and draw ignore it.
     */
    private boolean enabled;
    private static MeasureTool instance;

    /**
     * Lazily creates one shared instance; the constructor stays public, so other instances can
     * still be made directly.
     */
    public static MeasureTool getInstance() {
        if (instance == null) {
            ScreenProjection.getInstance();
            instance = new MeasureTool();
        }
        return instance;
    }

    public MeasureTool() {
        this.points = new ArrayList<>();
        this.enabled = false;
    }

    /**
     * Plain Euclidean distance over dx and dy in map units, e.g. (0,0) to (3,4) gives 5.
     */
    private double distance(xyhCoord p1, xyhCoord p2) {
        double dx = p1.getDx() - p2.getDx();
        double dy = p1.getDy() - p2.getDy();
        return Math.sqrt(dx * (p1.getDx() - p2.getDx()) + dy * (p1.getDy() - p2.getDy()));
    }

    /** Polygon area by the shoelace formula over the closed point ring. */
    public double getArea() {
        // Each step adds (x_i + x_next)(y_i - y_next), and the modulo wraps the last point back to
        // the first; for the unit square (0,0),(1,0),(1,1),(0,1) the sum is -2, so the result is 1
        // whichever way the ring winds.
        int n = points.size();
        if (n < 3) return 0;
        double area = 0;
        double y0 = points.get(0).getDy();
        double x0 = points.get(0).getDx();
        for (int i = 0; i < n; i++) {
            double y = points.get((i + 1) % n).getDy();
            double x = points.get((i + 1) % n).getDx();
            area += (x0 + x) * (y0 - y);
            y0 = y;
            x0 = x;
        }
        return Math.abs(area) * 0.5;
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    public double getPerimeter() {
        int n = points.size();
        if (n < 2) return 0;
        double perimeter = 0;
        for (int i = 1; i < points.size(); i++) {
            perimeter += distance(points.get(i - 1), points.get(i));
        }
        // Adds the closing edge from last point to first, so two points count their one segment
        // twice: (0,0) and (3,4) give 10.
        perimeter += distance(points.get(0), points.get(points.size() - 1));
        return perimeter;
    }

    public void addPoint(xyhCoord coord) {
        this.points.add(coord);
    }

    public boolean addScreenPoint(ScreenProjection projection, float screenX, float screenY) {
        if (!enabled) return false;
        xyhCoord coord = new xyhCoord();
        Point2D worldPoint = new Point2D();
        projection.screenToWorld(screenX, screenY, worldPoint);
        // Stores world y as dx and world x as dy, the same swapped order that
        // ScreenMapConverter.screenToCoord uses for xyhCoord.
        coord.setDx(worldPoint.yCoord);
        coord.setDy(worldPoint.xCoord);
        this.points.add(coord);
        return true;
    }

    /**
     * Always returns true; also disables the tool, so later taps are not added until enable is
     * called.
     */
    public boolean reset() {
        this.enabled = false;
        this.points.clear();
        return true;
    }

    public void enable() {
        this.enabled = true;
    }

    public void draw(ScreenProjection projection, Canvas canvas) {
        float sum_x = 0;
        float sum_y = 0;
        // A single point has no segment, so nothing is drawn.
        if (points.size() <= 1) return;

        double scaleFactor = canvas.getWidth();
        Double.isNaN(scaleFactor);
        // Scales text with canvas width relative to 240 px: a 480 px wide canvas gives ratio 2 and
        // 14 px text.
        float ratio = (float) (scaleFactor / (240.0 * (1.0)));
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(-16711936);
        paint.setTextSize(7 * ratio);

        double[] srcCoords = new double[4];
        float[] dstCoords = new float[4];
        double totalLength = 0.0;

        for (int i = 1; i < this.points.size(); i++) {
            srcCoords[0] = this.points.get(i - 1).getDx();
            srcCoords[1] = this.points.get(i - 1).getDy();
            srcCoords[2] = this.points.get(i).getDx();
            srcCoords[3] = this.points.get(i).getDy();
            projection.toScreenArray(srcCoords, dstCoords);
            
            canvas.drawLine(dstCoords[0], dstCoords[1], dstCoords[2], dstCoords[3], paint);
            
            // Labels use the map-unit distance rather than screen length, so they do not change
            // with zoom.
            double lineLength = distance(this.points.get(i - 1), this.points.get(i));
            
            if (UnitsConfig.getInstance().getLength() == LengthUnit.Meter) {
                String lineText = StringFormat.formatWithLocale(Locale.ENGLISH, "%.2fm", lineLength);
                canvas.drawText(lineText, (dstCoords[0] + dstCoords[2]) / 2.0F + 2.0F * ratio, (dstCoords[1] + dstCoords[3]) / 2.0F + 2.0F * ratio, paint);
                totalLength += lineLength;
                String totalText = StringFormat.formatWithLocale(Locale.ENGLISH, "%.2fm", totalLength);
                canvas.drawText(totalText, dstCoords[2] + 10.0F, dstCoords[3] + 10.0F, paint);
            } else {
                double lineFeet = UnitUtils.toDisplayLength(lineLength);
                StringBuilder sb = new StringBuilder();
                String lineText = FormatHelper.appendFormatted(Locale.ENGLISH, "%.2f", new Object[]{lineFeet}, sb, "ft");
                canvas.drawText(lineText, (dstCoords[0] + dstCoords[2]) / 2.0F + 2.0F * ratio, (dstCoords[1] + dstCoords[3]) / 2.0F + 2.0F * ratio, paint);
                // The running total stays in map units and is converted as a whole each time,
                // rather than summing separately converted segments.
                totalLength += lineLength;
                double totalFeet = UnitUtils.toDisplayLength(totalLength);
                StringBuilder sb2 = new StringBuilder();
                String totalText = FormatHelper.appendFormatted(Locale.ENGLISH, "%.2f", new Object[]{totalFeet}, sb2, "ft");
                canvas.drawText(totalText, dstCoords[2] + 2.0F * ratio, dstCoords[3] + 2.0F * ratio, paint);
            }
            
            // Adds each segment's start point; the closing edge below adds the last point, so
            // every vertex is summed exactly once for the area label position.
            sum_x += dstCoords[0];
            sum_y += dstCoords[1];
        }

        double area = getArea();
        // Collinear points have (near) zero area, so no closing edge or area label is drawn for
        // them.
        if (area > 0.0001) {
            paint.setColor(-65536);
            srcCoords[0] = this.points.get(this.points.size() - 1).getDx();
            srcCoords[1] = this.points.get(this.points.size() - 1).getDy();
            srcCoords[2] = this.points.get(0).getDx();
            srcCoords[3] = this.points.get(0).getDy();
            
            projection.toScreenArray(srcCoords, dstCoords);
            canvas.drawLine(dstCoords[0], dstCoords[1], dstCoords[2], dstCoords[3], paint);
            
            sum_x += dstCoords[0];
            sum_y += dstCoords[1];
            
            paint.setTextAlign(Paint.Align.CENTER);
            int pointCount = this.points.size();
            String areaText = UnitUtils.formatLengthDigits(area, 2);
            
            if (UnitsConfig.getInstance().getLength() == LengthUnit.Meter) {
                areaText = StringUtils.appendUnit(areaText, "m\u00b2");
            } else {
                areaText = StringUtils.appendUnit(UnitUtils.formatLengthDigits(UnitUtils.toDisplayLength(area), 2), "ft\u00b2");
            }
            // Places the area label at the mean of the vertices' screen positions.
            canvas.drawText(areaText, sum_x / pointCount, sum_y / pointCount, paint);
        }
    }
}
