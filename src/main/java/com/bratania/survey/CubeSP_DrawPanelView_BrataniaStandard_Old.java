/*
 * Draws a survey map panel in a fixed order. First comes a guide line from the configured start
 * point, with a field of parallel lines and station dots spaced by the settings radii. Then comes
 * the A-B line with lettered circles at its ends, and last the device position marker. drawContent
 * reads the current position from the shared SolutionManager inside lockWithTrace/endTrace pairs
 * and ends by calling drawMarker. drawMarker draws a crosshair ring and then either a
 * sensor-offset arrow cluster or, failing that, the one from drawStationMarker. The paint and
 * bounds fields are shared across steps, so each step sets style, colour and width before drawing.
 */
package com.bratania.survey;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.text.TextPaint;
import android.util.AttributeSet;

import beltabex.CommConnection;
import com.bratania.cube.config.AntennaConfig;
import com.bratania.cube.config.BoundingBox;
import com.bratania.cube.config.SystemConfig;
import com.bratania.cube.v5.R;
import com.bratania.project.CoordinateProject;
import com.bratania.project.CoordinateSystemManager;
import com.bratania.project.ProjectManager;
import com.bratania.survey.cubesp.CustomizationManager;
import app.files.GeoMath;
import app.files.Line;
import app.files.Point2D;
import app.files.Point3D;
import app.util.Interpolator2;
import app.activity.License;
import numeric.MathUtil;
import gnss.data.AttitudeData;
import gnss.data.GeoPose;
import app.coord.PooledBlhCoord;
import app.gnss.cube.SensorState;
import gnss.solution.HeadMode;
import gnss.solution.SessionHandle;
import gnss.solution.SolutionManager;
import app.survey2.ObservationStyle;
import app.survey2.ServiceSettings;
import unnamed.AntennaCodes;

public class CubeSP_DrawPanelView_BrataniaStandard_Old extends DrawPanelViewBase {

    /**
     * Filled by scene.fillViewShape at the start of every drawContent; its four corners choose
     * where the parallel lines start, and it is the clip rectangle for every grid line.
     */
    private final BoundingBox bounds = new BoundingBox(1);
    /**
     * Shared by every drawing step in this class; style, colour and stroke width carry over
     * between steps, so each step sets what it needs first.
     */
    private final Paint paint = new Paint();

    /**
     * Used only to measure the A and B glyph bounds; the letters themselves are drawn with paint.
     */
    private final TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);

    protected ObservationStyle settings;


    public CubeSP_DrawPanelView_BrataniaStandard_Old(Context context, AttributeSet attrs) {
        super(context, attrs);
        new DashPathEffect(new float[]{10, 10}, 0);
        new Rect();
        // The cast requires getSurveyConfig to return an ObservationStyle, otherwise construction
        // fails with ClassCastException; drawContent reads points, shifts, radii and colours from
        // this object on each frame.
        settings = (ObservationStyle) ProjectManager.getInstance().getSurveyConfig(false);
    }

    /**
     * Draws the position ring and crosshair at the screen point of position, then tries a
     * sensor-driven arrow cluster; when that branch draws nothing, drawStationMarker gets the same
     * screen point and ring radius. snapshot must be a SolutionManager because it is cast to one.
     */
    protected void drawMarker(SessionHandle snapshot, Point3D position, Canvas canvas) {

        // Marker geometry scales with this size; for 40 px the ring radius r is 80 and the
        // crosshair half-length r1 is 72.
        int markerSize = getResources().getDimensionPixelSize(R.dimen.font_size_16sp);

        paint.setAntiAlias(true);
        paint.setTextSize(markerSize);

        paint.setStrokeWidth(2);

        Point p = scene.toScreenPoint(position);
        float r = markerSize * 2;

        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.BLACK);
        paint.setStrokeWidth(3);
        // Black circles at r-3 and r+3 with a white one at r form a white ring edged in black, so
        // it stays visible on light and dark map content.
        canvas.drawCircle(p.x, p.y, r - 3, paint);
        canvas.drawCircle(p.x, p.y, r + 3, paint);
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(3);
        canvas.drawCircle(p.x, p.y, r, paint);

        float r1 = r * 0.9f;
        paint.setColor(Color.BLACK);
        paint.setStrokeWidth(5);
        // Each crosshair line is drawn black at 5 px and then white at 3 px over it, leaving a 1
        // px black edge on each side.
        canvas.drawLine(p.x - r1, p.y, p.x + r1, p.y, paint);
        canvas.drawLine(p.x, p.y - r1, p.x, p.y + r1, paint);
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(3);
        canvas.drawLine(p.x - r1, p.y, p.x + r1, p.y, paint);
        canvas.drawLine(p.x, p.y - r1, p.x, p.y + r1, paint);

        boolean drawn = false;

        if (License.isExpired()) {
            if (position.isValid() && ((SolutionManager) snapshot).isSolutionValid()) {

                CommConnection po = CommConnection.getInstance();
                final ServiceSettings prefs = ServiceSettings.getInstance();

                // A missing preference returns the empty default, so only the exact string "yes"
                // selects the older protocol.
                String reciverProtocol = prefs.getString("canuseolderinclinometerpkt", "");
                boolean useOlderProtocol = reciverProtocol.equals("yes");

                // The timeout preference defaults to 0 when unset; nothing below runs unless the
                // returned state reports ready.
                SensorState inclState = po.querySensorState
                        (CustomizationManager.getInstance().matchesCode("STD-ROOFTROLLEY"),
                                useOlderProtocol, prefs.getInt("cangenericmsgtmout", 0));

                if (inclState.ready) {
                    double tm = 2;

                    // thirdValue feeds the horizontal offset and secondValue the vertical one,
                    // both scaled with tm = 2.
                    float dx = (float) TrigScale.scaledSine(inclState.thirdValue, tm, scene);
                    float dy = (float) TrigScale.scaledSine(inclState.secondValue, tm, scene);

                    float sz = markerSize * 2;

                    // rc is half the diagonal of an sz-sided square; for sz = 80, rc is about
                    // 56.6.
                    double rc = sz * Math.sqrt(2.0) * 0.5;

                    // arrow head polygon, drawn four times rotated by 90 degrees
                    float[] p1 = new float[8];
                    // Triangle relative to the centre: with sz = 80 it is (56.6, -56.6), (136.6,
                    // -79.2), (79.2, -136.6), closed back to the first point.
                    p1[0] = (float) rc;
                    p1[1] = (float) -rc;
                    p1[2] = (float) (rc + sz);
                    p1[3] = (float) (-rc * 1.4);
                    p1[4] = (float) (rc * 1.4);
                    p1[5] = (float) (-rc - sz);
                    p1[6] = p1[0];
                    p1[7] = p1[1];

                    int color;
                    // Green is chosen when |sin(firstValue) * 2| < 0.02, that is when firstValue
                    // is within about 0.57 degrees of zero.
                    double tilt = Math.sin(Math.toRadians(inclState.firstValue)) * tm;

                    if (Math.abs(tilt) < 0.02) {
                        color = 0xc000ff00;
                    } else
                        color = 0xc0ffffff;

                    int count = p1.length / 2;
                    // dx is added and dy subtracted because screen y grows downward while the
                    // offset counts upward.
                    dx = p.x + dx;
                    dy = p.y - dy;
                    // Moves all four polygon points from centre-relative to screen coordinates.
                    for (int t = 0, i = count * 2; t < i; t += 2) {
                        p1[t] += dx;
                        p1[t + 1] += dy;
                    }

                    paint.setStrokeWidth(2);
                    paint.setStyle(Paint.Style.STROKE);
                    // Keeps the RGB with bit 0x10 of each channel cleared and forces alpha 0xd0;
                    // green 0xc000ff00 becomes 0xd000ef00.
                    paint.setColor(color & 0xefefef | 0xd0000000);

                    // The offset circle has the same radius as the ring, so at zero offset it sits
                    // on top of the ring.
                    canvas.drawCircle(dx, dy, r, paint);

                    paint.setStyle(Paint.Style.FILL);
                    paint.setColor(color);

                    Path pth = new Path();
                    pth.moveTo(p1[0], p1[1]);
                    pth.lineTo(p1[2], p1[3]);
                    pth.lineTo(p1[4], p1[5]);
                    pth.lineTo(p1[6], p1[7]);
                    pth.close();

                    // save/restore keep the four 90-degree rotations about (dx, dy) from affecting
                    // later drawing; each rotation places one more arrow head.
                    canvas.save();

                    for (int t = 0; t < 4; t++) {
                        canvas.drawPath(pth, paint);
                        canvas.rotate(90, dx, dy);

                    }

                    canvas.restore();
                    // A second pass strokes the same path in black over the fills to outline the
                    // four arrows.
                    canvas.save();

                    paint.setStyle(Paint.Style.STROKE);
                    paint.setColor(Color.BLACK);
                    paint.setStrokeWidth(5);

                    for (int t = 0; t < 4; t++) {
                        canvas.drawPath(pth, paint);
                        canvas.rotate(90, dx, dy);
                    }

                    canvas.restore();
                    // Only this ready-sensor path sets drawn; every other outcome falls through to
                    // drawStationMarker.
                    drawn = true;
                }
            }
        }

        // fall back to the station marker
        if (!drawn) {
            drawStationMarker(snapshot, position, p, r, canvas);
        }
    }

    /**
     * Draws the arrow cluster from solution data instead of sensor data. It returns early without
     * drawing when sensor mode is 1, the position or solution is invalid, or the head mode code is
     * neither 2 nor 3. The cluster uses the same shape as drawMarker, sized by r.
     */
    protected void drawStationMarker(SessionHandle snapshot, Point3D position, Point p, float r, Canvas canvas) {

        float markerNS_px = 0;
        float markerEW_px = 0;

        boolean tilted = false;
        double tm = 0;

        // Stays 1 when the branch's solution object is null, which gives a red cluster with zero
        // offset, centred on p.
        int fixStatus = 1;

        if (SystemConfig.getInstance().getSensorMode() == 1) {
            return;
        }

        if (!position.isValid()) {
            return;
        }

        SolutionManager sm = (SolutionManager) snapshot;

        if (!sm.isSolutionValid())
            return;

        int ll = AntennaCodes.toCode(HeadMode.getInstance().getMode());

        switch (ll) {
            case 3:
                AttitudeData js = sm.copyPositionSolution();

                if (js != null) {
                    fixStatus = js.getFixQuality();
                    double ns = js.getNorthSpeed();
                    double ew = js.getEastSpeed();
                    js.getUpSpeed();

                    // Combines the east and north speeds; the result is used below as an angle in
                    // degrees.
                    double speed = MathUtil.hypot(ew, ew, ns * ns);

                    tm = js.ageSeconds;

                    // The negated test also catches NaN, so a zero, negative or NaN age falls back
                    // to the antenna height.
                    if (!(tm > 0)) {
                        tm = AntennaConfig.getInstance().getAntennaHeight();
                    }

                    markerEW_px = (float) TrigScale.scaledSine(-ew, tm, scene);
                    markerNS_px = (float) TrigScale.scaledSine(-ns, tm, scene);
                    // True when the scaled sine is below 0.02, which selects green below.
                    tilted = Math.abs(Math.sin(Math.toRadians(speed)) * tm) < 0.02;
                }

                break;

            case 2:
                GeoPose pose = sm.getGpsSolution();

                if (pose != null) {
                    // Either value avoids the red colour, which is kept for fixStatus 1.
                    fixStatus = pose.isValid() ? 3 : 2;

                    double ew = pose.getOffsetY();
                    double ns = pose.getOffsetX();

                    double angle = pose.getTiltAngle();

                    tm = AntennaConfig.getInstance().getAntennaHeight();

                    // Offset X feeds the east-west screen offset and offset Y the north-south one,
                    // both negated.
                    markerEW_px = (float) TrigScale.scaledSine(-ns, tm, scene);
                    markerNS_px = (float) TrigScale.scaledSine(-ew, tm, scene);

                    tilted = Math.abs(Math.sin(Math.toRadians(angle)) * tm) < 0.02;
                }

                break;

            default:
                return;
        }

        // With r passed from drawMarker as markerSize * 2, the arrows match the sensor-path arrows
        // in size.
        float sz = r;

        double rc = sz * Math.sqrt(2.0) * 0.5;

        // arrow head polygon, drawn four times rotated by 90 degrees
        float[] p1 = new float[8];
        p1[0] = (float) rc;
        p1[1] = (float) -rc;
        p1[2] = (float) (rc + sz);
        p1[3] = (float) (-rc * 1.4);
        p1[4] = (float) (rc * 1.4);
        p1[5] = (float) (-rc - sz);
        p1[6] = p1[0];
        p1[7] = p1[1];

        int color;

        // Red for fixStatus 1, otherwise semi-transparent green when tilted holds, else
        // semi-transparent white.
        if (fixStatus == 1) {
            color = Color.RED;
        } else
            color = tilted ? 0xc000ff00 : 0xc0ffffff;

        int count = p1.length / 2;
        float dx = markerEW_px + p.x;
        // Both offsets are added directly to the screen point, so a positive north-south offset
        // moves the cluster down.
        float dy = markerNS_px + p.y;

        for (int t = 0, i = count * 2; t < i; t += 2) {
            p1[t] += dx;
            p1[t + 1] += dy;
        }

        paint.setStrokeWidth(2);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(color & 0xefefef | 0xd0000000);
        canvas.drawCircle(dx, dy, r, paint);

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(color);

        Path pth = new Path();
        pth.moveTo(p1[0], p1[1]);
        pth.lineTo(p1[2], p1[3]);
        pth.lineTo(p1[4], p1[5]);
        pth.lineTo(p1[6], p1[7]);
        pth.close();

        canvas.save();

        for (int t = 0; t < 4; t++) {
            canvas.drawPath(pth, paint);
            canvas.rotate(90, dx, dy);
        }

        canvas.restore();
        canvas.save();

        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.BLACK);
        paint.setStrokeWidth(5);

        for (int t = 0; t < 4; t++) {
            canvas.drawPath(pth, paint);
            canvas.rotate(90, dx, dy);
        }

        canvas.restore();
    }


    /**
     * Runs the drawing steps in order and draws nothing when fillViewShape fails to fill bounds.
     */
    @Override
    public void drawContent(Canvas canvas) {

        if (!scene.fillViewShape(bounds))
            return;

        ProjectManager.getInstance().getTeltanexConfig(false);

        int markerSize = getResources().getDimensionPixelSize(R.dimen.font_size_16sp);

        paint.setAntiAlias(true);
        paint.setTextSize(markerSize);
        paint.setStrokeWidth(2);

        SessionHandle handle = SolutionManager.getSharedInstance();
        PooledBlhCoord coord;

        try {
            // The trace is ended in finally, so an exception while copying the position still
            // closes it; coord provides the altitude for both A and B.
            SolutionManager sm = ((SolutionManager) handle).lockWithTrace("onDraw2D_FullMap()");
            coord = sm.copyPosition(null);
            sm.getLocalPosition();
        } finally {
            ((SolutionManager) handle).profiler.endTrace("onDraw2D_FullMap()");
        }

        final CoordinateProject startProj = CoordinateSystemManager.getInstance();
        // A and B are converted at the current altitude, so both ends share the device height.
        final Point3D startPoint = startProj.blhToXyz(settings.startPoint.latitude, settings.startPoint.longitude,
                coord.getAltitude(), null);
        final CoordinateProject endProj = CoordinateSystemManager.getInstance();
        final Point3D endPoint = endProj.blhToXyz(settings.endPoint.latitude, settings.endPoint.longitude,
                coord.getAltitude(), null);

        //
        // 1 - Draw line
        //
        Line line = new Line();

        // When setFromPoints returns false, the whole grid block is skipped and only the A-B line,
        // labels and position marker are drawn.
        if (line.setFromPoints(startPoint, endPoint)) {
            Point2D mainPoint = new Point2D();
            line.shiftAndProject(settings.shiftX, startPoint, mainPoint);

            //
            // Increase distance between main markers if screen distance is too small.
            //
            final double minScreenOffset = 15; // pixels

            double sx = settings.radiusX;

            // Doubles the spacing until neighbouring lines are at least 15 px apart; radiusX 1 at
            // 4 px per unit goes 4, 8, 16 px, leaving sx = 4.
            while (scene.toScreenLength(sx) < minScreenOffset)
                sx *= 2;

            double sy = settings.radiusY;

            while (scene.toScreenLength(sy) < minScreenOffset)
                sy *= 2;

            //
            // Draw the main line
            //
            Point mm = scene.toScreenPoint(startPoint);
            Point rr = scene.toScreenPoint(mainPoint);

            // draw main line
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(2);
            paint.setColor(settings.arrowColor);
            canvas.drawLine(mm.x, mm.y, rr.x, rr.y, paint);

            // draw start marker
            paint.setStyle(Paint.Style.FILL);
            canvas.drawCircle(rr.x, rr.y, 5, paint);

            //
            // Find the bounds corner farthest from the line and
            // start drawing the parallel lines from there.
            //
            double x0 = 0;
            double y0 = 0;
            double d = -1e30;

            for (int i = 0; i <= 3; i++) {
                final BoundingBox b = this.bounds;

                switch (i) {
                    case 0:
                        x0 = b.minX;
                        y0 = b.minY;
                        break;

                    case 1:
                        x0 = b.maxX;
                        y0 = b.minY;
                        break;

                    case 2:
                        x0 = b.maxX;
                        y0 = b.maxY;
                        break;

                    case 3:
                        x0 = b.minX;
                        y0 = b.maxY;
                        break;

                    case 4:
                        x0 = Interpolator2.interpolate(b.maxX, b.minX, 0.5, b.minX);
                        y0 = Interpolator2.interpolate(b.maxY, b.minY, 0.5, b.minY);
                        break;
                }

                double shiftVal = -(line.coefA * x0 + line.coefB * y0 + line.offset);

                // The first corner always sets d, so -1e30 is never kept.
                if (i == 0 || Math.abs(shiftVal) > Math.abs(d)) {
                    d = shiftVal;
                }
            }

            // Rounds the start offset to a whole step: d = -23.5 with sx = 4 gives floor(-5.875) +
            // 1 = -5, so d = -20. sgn then points back toward the line.
            d = (Math.floor(d / sx) + 1) * sx;
            int sgn = d < 0 ? 1 : -1;

            line.shiftAndProject(d, mainPoint, mainPoint);

            Point2D s = new Point2D();
            Point2D e = new Point2D();

            // Steps at most 100 times until the shifted line first intersects bounds; if none
            // does, the loop below draws nothing.
            for (int i = 0; i < 100; i++) {
                if (line.clipToRect(mainPoint, bounds, s, e))
                    break;

                line.shiftAndProject(sgn * sx, mainPoint, mainPoint);
            }

            // Start time for the 500 ms drawing budget checked at the end of each grid line.
            long dt = System.currentTimeMillis();

            // One-element arrays serve as output holders for parameterFromPoints.
            final double[] lineMarkerN1 = new double[1];
            final double[] lineMarkerN2 = new double[1];

            // Each pass draws one clipped line with its stations and then shifts by one step; it
            // stops once the line leaves bounds or time runs out.
            while (line.clipToRect(mainPoint, bounds, s, e)) {
                Point x1 = scene.toScreenPoint(s);
                Point x2 = scene.toScreenPoint(e);

                // draw line segment
                paint.setStyle(Paint.Style.STROKE);
                paint.setColor(settings.gridColor);
                paint.setStrokeWidth(5);
                // The 5 px grid colour under a 3 px highlight gives each line a 1 px border.
                canvas.drawLine(x1.x, x1.y, x2.x, x2.y, paint);

                paint.setColor(settings.highlightFillColor);
                paint.setStrokeWidth(3);
                canvas.drawLine(x1.x, x1.y, x2.x, x2.y, paint);

                line.parameterFromPoints(mainPoint, s, lineMarkerN1);
                line.parameterFromPoints(mainPoint, e, lineMarkerN2);

                //
                // Draw station markers
                //
                lineMarkerN1[0] = Math.floor(lineMarkerN1[0] / sy) * sy;
                lineMarkerN2[0] = Math.floor(lineMarkerN2[0] / sy) * sy;

                lineMarkerN1[0] += settings.shiftY;
                lineMarkerN2[0] += settings.shiftY;

                paint.setStyle(Paint.Style.FILL);

                // Walks from the first end toward the second in steps of sy, in whichever
                // direction that needs.
                double yValDir = lineMarkerN1[0] < lineMarkerN2[0] ? 1 : -1;

                // The negated comparisons make the end value inclusive.
                for (double yVal = lineMarkerN1[0];
                     yValDir > 0 ? !(yVal > lineMarkerN2[0]) : !(yVal < lineMarkerN2[0]);
                     yVal += yValDir * sy) {

                    // Steps along the line using (coefB, -coefA) as its direction from mainPoint.
                    double px = mainPoint.xCoord + line.coefB * yVal;
                    double py = mainPoint.yCoord - line.coefA * yVal;

                    rr = scene.toScreenPoint(py, px);

                    // draw markers
                    paint.setColor(settings.shadowColor);
                    // A 7 px shadow circle under a 5 px fill circle gives each station a 2 px
                    // ring.
                    canvas.drawCircle(rr.x, rr.y, 7, paint);

                    paint.setColor(settings.fillColor);
                    canvas.drawCircle(rr.x, rr.y, 5, paint);
                }

                line.shiftAndProject(sgn * sx, mainPoint, mainPoint);

                // limit drawing time to 500 ms
                if (System.currentTimeMillis() - dt > 500)
                    break;
            }
        }

        //
        // 2 - Draw the A-B line.
        //
        final Point startPix = scene.toScreenPoint(startPoint);
        final Point endPix = scene.toScreenPoint(endPoint);

        // compute line direction and angle
        double dirX = endPix.x - startPix.x;
        double dirY = endPix.y - startPix.y;

        // When len is 0, nx and ny keep their value of 1 and are not divided.
        final double len = MathUtil.hypot(dirY, dirY, dirX * dirX);

        // compute angle direction
        double nx = 1;

        if (len != 0)
            nx = dirX / len;

        double ny = 1;

        if (len != 0)
            ny = dirY / len;

        double angle = 0;

        // A vertical line gets plus or minus half pi directly, by the sign of dirY.
        if (dirX != 0)
            angle = Math.atan2(dirY, dirX);
        else
            angle = (dirY < 0 ? -Math.PI : Math.PI) * 0.5;

        //
        // Draw main line.
        //
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(settings.lineColor);
        paint.setStrokeWidth(5);

        canvas.drawLine(startPix.x, startPix.y, endPix.x, endPix.y, paint);
        paint.setStyle(Paint.Style.FILL);

        //
        // 4 - Draw A and B points at end of line
        //
        paint.setColor(Color.BLACK);

        float r = markerSize * 0.1f;
        canvas.drawCircle(startPix.x, startPix.y, Math.max(r + 1, 3), paint);
        canvas.drawCircle(endPix.x, endPix.y, Math.max(r + 1, 3), paint);

        textPaint.setTextSize(markerSize);
        textPaint.setTextAlign(Paint.Align.CENTER);

        Rect rcA = new Rect();
        textPaint.getTextBounds("A", 0, 1, rcA);

        Rect rcB = new Rect();
        textPaint.getTextBounds("B", 0, 1, rcB);

        // move the A and B labels beyond the line ends
        startPix.x -= Math.cos(GeoMath.degreesToRadians(0) + angle) * nx * markerSize;
        startPix.y -= Math.sin(GeoMath.degreesToRadians(0) + angle) * ny * markerSize;

        endPix.x += Math.cos(GeoMath.degreesToRadians(180) + angle) * nx * markerSize;
        endPix.y += Math.sin(GeoMath.degreesToRadians(180) + angle) * ny * markerSize;

        // Draw circle behind AB 'letters'
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.WHITE);
        canvas.drawCircle(startPix.x, startPix.y, markerSize * 0.5f, paint);
        canvas.drawCircle(endPix.x, endPix.y, markerSize * 0.5f, paint);

        // Draw a circle rim.
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(3);
        paint.setColor(Color.BLACK);
        canvas.drawCircle(startPix.x, startPix.y, markerSize * 0.5f + 2, paint);
        canvas.drawCircle(endPix.x, endPix.y, markerSize * 0.5f + 2, paint);

        // Draw AB
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.BLACK);

        // Text is drawn at its baseline; subtracting the glyph's exact vertical centre centres the
        // letter on its circle.
        canvas.drawText("A", startPix.x, startPix.y - rcA.exactCenterY(), paint);
        canvas.drawText("B", endPix.x, endPix.y - rcB.exactCenterY(), paint);

        //
        // 5 - Draw device position on map.
        //
        handle = SolutionManager.getSharedInstance();

        try {
            String holder = "DrawCurrPositionMarker()";
            // drawMarker runs while this lock is held, and the finally block ends the trace
            // whether or not it throws.
            SolutionManager sm = ((SolutionManager) handle).lockWithTrace(holder);

            if (sm.isSolutionValid()) {
                drawMarker(sm, sm.getLocalPosition(), canvas);
            }
        } finally {
            ((SolutionManager) handle).profiler.endTrace("DrawCurrPositionMarker()");
        }

    }
}
