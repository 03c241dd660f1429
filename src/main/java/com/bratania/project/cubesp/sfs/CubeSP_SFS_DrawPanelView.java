/*
 * Map view for the SFS wizard that draws step-dependent overlays over the base 2D drawing: picked
 * points C, D and E as coloured circles, one or two segments, a direction marker, and a pending
 * point with arrows toward the current GNSS position. The field state selects behaviour in
 * getScaledTarget, draw2D and setPickedPoint by its ordinal, so all three must be kept in step
 * with the WizardStep order. setPickedPoint stores a point into the C, D or E slot and clears that
 * slot's show flag; the next draw2D sees the cleared flag and highlights the point instead of
 * drawing it. setHighlight appends point.copy() to pointHistory, which states 42 to 48 draw as red
 * circles, and clearHighlight discards both pointHistory and pendingPoint.
 */
package com.bratania.project.cubesp.sfs;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.util.AttributeSet;
import android.util.Log;

import app.files.Point3D;

import com.bratania.base.ProjectReferences;
import com.bratania.cube.v5.R;
import com.bratania.survey.DrawPanelView;

import gnss.solution.SessionHandle;
import gnss.solution.SolutionManager;

import com.bratania.project.cubesp.sfs.WizardStepBuilder.WizardStep;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements the SFS draw panel.
 *
 */
public class CubeSP_SFS_DrawPanelView extends DrawPanelView {

    /**
     * Marker images decoded lazily from drawable resources (standard, green, yellow), each paired
     * with its own scaled cache that scaleBitmap may reuse.
     */
    protected Bitmap targetBitmap2;
    protected Bitmap greenTargetBitmap;
    protected Bitmap yellowTargetBitmap;
    protected Bitmap scaledTargetBitmap2;
    protected Bitmap scaledGreenBitmap;
    protected Bitmap scaledYellowBitmap;

    /**
     * A false flag means the matching point was just set by setPickedPoint and should be
     * highlighted rather than drawn as a circle; draw2D sets the flags again for each state.
     */
    private boolean showPointC = false;
    private boolean showPointD = false;
    private boolean showPointE = false;

    /**
     * Slots filled by setPickedPoint, chosen by the state at the moment of picking.
     */
    protected Point3D pointC;
    protected Point3D pointD;
    protected Point3D pointE;
    /**
     * Current wizard step; it must be non-null before drawing, picking or getScaledTarget, because
     * its ordinal is read directly.
     */
    protected WizardStep state;
    /**
     * First segment, filled by setSegmentPoints in every state except the second-segment pick
     * step.
     */
    protected Point3D lineStart;
    protected Point3D lineEnd;
    /**
     * Second segment, filled by setSegmentPoints only in FR_PREPARE_2LINE_PICK_SEGMENT2.
     */
    protected Point3D line2Start;
    protected Point3D line2End;

    /**
     * Drawn in states 42 to 48 with an arrow toward the current position; reset by clearHighlight.
     */
    protected Point3D pendingPoint;
    /**
     * Created on the first setHighlight and dropped by clearHighlight.
     */
    PointHistory pointHistory;

    /**
     * Scales so the width becomes scale * 4 pixels, keeping the aspect ratio and never going below
     * 1 pixel. The cached result is reused only when the factor is within 0.01 of 1; otherwise a
     * new bitmap is built on each call. For a 64 by 64 image and scale 16, s = 1.0, so an existing
     * cache is returned; with scale 8, s = 0.5 and a new 32 by 32 image is made.
     */
    private static final Bitmap scaleBitmap(Bitmap bitmap, float scale, Bitmap result) {
        float s = scale * 4 / (float) bitmap.getWidth();
        if (result == null || Math.abs(s - 1.0f) > 0.01)
            result = Bitmap.createScaledBitmap(bitmap,
                    Math.max(1, (int) (bitmap.getWidth() * s)),
                    Math.max(1, (int) (bitmap.getHeight() * s)), true);
        return result;
    }

    /**
     * Decodes only while the cached bitmap is null, so each marker is read from resources once and
     * then reused.
     */
    private static final Bitmap decodeIfMissing(Resources res, int id, Bitmap bitmap) {
        if (bitmap == null)
            bitmap = BitmapFactory.decodeResource(res, id);
        return bitmap;
    }

    /**
     * @see DrawPanelView#initView()
     */
    @Override
    protected void initView() {
        super.initView();
        setProject(new ProjectReferences("srvsmc"));
    }

    /**
     * Picks the marker for the current pick state and returns it scaled. The cases test
     * state.ordinal(), so inserting or reordering WizardStep constants changes which marker each
     * state gets.
     */
    @Override
    protected Bitmap getScaledTarget(Resources res, float scale) {
        // States that reach default keep this marker and return whatever scaled bitmap the base
        // field last held, without rescaling.
        super.targetBitmap = targetBitmap2;
        switch (state.ordinal()) {
            case 13:
            case 14:
            case 21:
            case 22:
            case 29:
            case 30:
            case 34:
            case 35:
            case 42:
            case 43:
            case 46: // force the use of the standard target
                // Decoded on first use; the base field and the local cache both end up pointing at
                // the scaled result.
                targetBitmap2 = decodeIfMissing(res, R.drawable.stk_target_pt_64, targetBitmap2);
                super.targetBitmap = targetBitmap2;
                super.scaledTargetBitmap = scaledTargetBitmap2 = scaleBitmap(super.targetBitmap, scale, scaledTargetBitmap2);
                break;
            case 15:
            case 16:
                // Green marker for states 15 and 16, cached apart from the others so switching
                // colours keeps each scaled image.
                greenTargetBitmap = decodeIfMissing(res, R.drawable.stk_green_target_pt_64, greenTargetBitmap);
                super.targetBitmap = greenTargetBitmap;
                super.scaledTargetBitmap = scaledGreenBitmap = scaleBitmap(super.targetBitmap, scale, scaledGreenBitmap);
                break;
            case 17:
            case 18:
            case 25:
            case 26:
            {
                // Yellow marker for states 17, 18, 25 and 26.
                yellowTargetBitmap = decodeIfMissing(res, R.drawable.stk_yellow_target_pt_64, yellowTargetBitmap);
                super.targetBitmap = yellowTargetBitmap;
                super.scaledTargetBitmap = scaledYellowBitmap = scaleBitmap(super.targetBitmap, scale, scaledYellowBitmap);
                break;
            }
            default:
                break;
        }
        return super.scaledTargetBitmap;
    }

    /**
     * @see DrawPanelView#draw2D(Canvas)
     */
    @Override
    protected void draw2D(Canvas canvas) {
        try {
            // Text labels are shown only while the step lies in the range tested by isPreparing.
            textStyle.visible = isPreparing();
            super.draw2D(canvas);

            // The local position is read while holding the solution manager's trace lock, which
            // the finally block releases even if the read fails.
            SessionHandle gps = SolutionManager.getInstance();
            Point3D gps_local;
            try {
                gps_local = ((SolutionManager) gps).lockWithTrace("onDraw2D()").getLocalPosition();
            } finally {
                ((SolutionManager) gps).traceLock.unlock("onDraw2D()");
            }

            // One paint is shared by every branch, so each branch sets its own colour, style and
            // width; settings left by an earlier branch carry over.
            Paint tpaint = new Paint();
            tpaint.setAntiAlias(true);
            tpaint.setStyle(Paint.Style.STROKE);
            tpaint.setStrokeWidth(1);

            Point scrPtC, scrPtD, scrPtE, scrLineStart, scrLineEnd;
            // States 14 to 19, 22 to 27 and 38 leave the switch by break and reach the shared tail
            // that draws the first segment and point C; every other case returns on its own.
            switch (state.ordinal()) {
                // No flag changes here, so these are the only states that can reach the tail with
                // showPointC still false.
                case 14:
                case 22:
                case 24:
                    break;
                case 19:
                case 27:
                case 38:
                    // All three flags are turned on so the stages below draw E and D this frame;
                    // the later stages clear showPointE and showPointD again.
                    showPointE = true;
                    showPointD = true;
                    showPointC = true;
                    // falls through
                case 18:
                case 26:
                    // Draw point e
                    if ((pointE != null) && showPointE) {
                        scrPtE = scene.toScreenPoint(pointE);
                        tpaint.setColor(Color.YELLOW);
                        tpaint.setStyle(Paint.Style.FILL);
                        canvas.drawCircle(scrPtE.x, scrPtE.y, 20, tpaint);
                    }
                    // Draw the win_highlighted feature
                    if (pointE != null && !showPointE) {
                        setPickedPoint(pointE);
                    }
                    // falls through
                case 17:
                case 25:
                    // From here E is hidden and D and C shown, both for states 17 and 25 directly
                    // and for every state that fell through.
                    showPointE = false;
                    showPointD = true;
                    showPointC = true;
                    // falls through
                case 16:
                    // Draw point d
                    if ((pointD != null) && showPointD) {
                        scrPtD = scene.toScreenPoint(pointD);
                        tpaint.setColor(Color.GREEN);
                        tpaint.setStyle(Paint.Style.FILL);
                        canvas.drawCircle(scrPtD.x, scrPtD.y, 20, tpaint);
                    }
                    // Draw the win_highlighted feature
                    if (pointD != null && !showPointD) {
                        // A freshly picked D is handed back to setPickedPoint the same way.
                        setPickedPoint(pointD);
                    }
                    // falls through
                case 15:
                case 23:
                    // Ends the chain with only C shown; the flags persist into the next frame.
                    showPointE = false;
                    showPointD = false;
                    showPointC = true;
                    break;
                case 20:
                case 28:
                    // Each segment case draws 5-pixel lines and returns, skipping point C and the
                    // shared tail; red marks states 20 and 28, blue marks 21 and 29.
                    if (lineStart != null && lineEnd != null) {
                        scrLineStart = scene.toScreenPoint(lineStart);
                        scrLineEnd = scene.toScreenPoint(lineEnd);
                        tpaint.setColor(Color.RED);
                        tpaint.setStrokeWidth(5);
                        canvas.drawLine(scrLineStart.x, scrLineStart.y, scrLineEnd.x, scrLineEnd.y, tpaint);
                    }
                    return;
                case 21:
                case 29:
                    if (lineStart != null && lineEnd != null) {
                        scrLineStart = scene.toScreenPoint(lineStart);
                        scrLineEnd = scene.toScreenPoint(lineEnd);
                        tpaint.setColor(Color.BLUE);
                        tpaint.setStrokeWidth(5);
                        canvas.drawLine(scrLineStart.x, scrLineStart.y, scrLineEnd.x, scrLineEnd.y, tpaint);
                    }
                    return;
                case 30:
                case 31:
                case 32:
                case 33:
                    // States 30 to 33 show the second segment in red over a green first segment;
                    // 34 turns the second blue, and 35 to 37 draw both in green.
                    if (line2Start != null && line2End != null) {
                        scrLineStart = scene.toScreenPoint(line2Start);
                        scrLineEnd = scene.toScreenPoint(line2End);
                        tpaint.setColor(Color.RED);
                        tpaint.setStrokeWidth(5);
                        canvas.drawLine(scrLineStart.x, scrLineStart.y, scrLineEnd.x, scrLineEnd.y, tpaint);
                    }
                    if (lineStart != null && lineEnd != null) {
                        scrLineStart = scene.toScreenPoint(lineStart);
                        scrLineEnd = scene.toScreenPoint(lineEnd);
                        tpaint.setColor(Color.GREEN);
                        tpaint.setStrokeWidth(5);
                        canvas.drawLine(scrLineStart.x, scrLineStart.y, scrLineEnd.x, scrLineEnd.y, tpaint);
                    }
                    return;
                case 34:
                    if (line2Start != null && line2End != null) {
                        scrLineStart = scene.toScreenPoint(line2Start);
                        scrLineEnd = scene.toScreenPoint(line2End);
                        tpaint.setColor(Color.BLUE);
                        tpaint.setStrokeWidth(5);
                        canvas.drawLine(scrLineStart.x, scrLineStart.y, scrLineEnd.x, scrLineEnd.y, tpaint);
                    }
                    if (lineStart != null && lineEnd != null) {
                        scrLineStart = scene.toScreenPoint(lineStart);
                        scrLineEnd = scene.toScreenPoint(lineEnd);
                        tpaint.setColor(Color.GREEN);
                        tpaint.setStrokeWidth(5);
                        canvas.drawLine(scrLineStart.x, scrLineStart.y, scrLineEnd.x, scrLineEnd.y, tpaint);
                    }
                    return;
                case 35:
                case 36:
                case 37:
                    if (line2Start != null && line2End != null) {
                        scrLineStart = scene.toScreenPoint(line2Start);
                        scrLineEnd = scene.toScreenPoint(line2End);
                        tpaint.setColor(Color.GREEN);
                        tpaint.setStrokeWidth(5);
                        canvas.drawLine(scrLineStart.x, scrLineStart.y, scrLineEnd.x, scrLineEnd.y, tpaint);
                    }
                    if (lineStart != null && lineEnd != null) {
                        scrLineStart = scene.toScreenPoint(lineStart);
                        scrLineEnd = scene.toScreenPoint(lineEnd);
                        tpaint.setColor(Color.GREEN);
                        tpaint.setStrokeWidth(5);
                        canvas.drawLine(scrLineStart.x, scrLineStart.y, scrLineEnd.x, scrLineEnd.y, tpaint);
                    }
                    return;
                case 40:
                    // Delegates to the overlay drawer set by the constructors, passing the current
                    // local position.
                    labelStyle.drawDirectionMarker(this, scene, canvas, gps_local);
                    return;
                case 42:
                case 43:
                case 44:
                case 45:
                case 46:
                case 47:
                case 48:
                {
                    // dx and dy hold the screen offset from the pending point to the GPS position
                    // and are reused to draw a parallel arrow from each history point.
                    int dx = 0;
                    int dy = 0;
                    // Draw the pending point with an arrow towards the current position
                    if (pendingPoint != null) {
                        Point scrLine = scene.toScreenPoint(pendingPoint);
                        tpaint.setColor(Color.YELLOW);
                        tpaint.setStyle(Paint.Style.FILL);
                        canvas.drawCircle(scrLine.x, scrLine.y, 20, tpaint);
                        Point scrGps = scene.toScreenPoint(gps_local);
                        drawArrow(tpaint, canvas, scrLine.x, scrLine.y, scrGps.x, scrGps.y);
                    }
                    // Without a history only the pending point and its arrow are drawn.
                    if (pointHistory == null)
                        return;
                    if (pendingPoint != null) {
                        Point scrLine = scene.toScreenPoint(pendingPoint);
                        tpaint.setColor(Color.YELLOW);
                        tpaint.setStyle(Paint.Style.FILL);
                        canvas.drawCircle(scrLine.x, scrLine.y, 20, tpaint);
                        Point scrGps = scene.toScreenPoint(gps_local);
                        // For a pending point at (100, 100) and GPS at (130, 60), dx = 30 and dy =
                        // -40, so a history point at (200, 200) gets an arrow to (230, 160).
                        dx = scrGps.x - scrLine.x;
                        dy = scrGps.y - scrLine.y;
                    }
                    if (pointHistory.points == null)
                        return;
                    for (Point3D point : pointHistory.points) {
                        scrPtD = scene.toScreenPoint(point.yCoord, point.xCoord);
                        // The paint is reset for each point because drawArrow leaves it black with
                        // width 5.
                        tpaint.setAntiAlias(true);
                        tpaint.setColor(Color.rgb(240, 20, 20));
                        tpaint.setStyle(Paint.Style.FILL_AND_STROKE);
                        tpaint.setStrokeWidth(1);
                        canvas.drawCircle(scrPtD.x, scrPtD.y, 20, tpaint);
                        if (pendingPoint != null) {
                            drawArrow(tpaint, canvas, scrPtD.x, scrPtD.y, scrPtD.x + dx, scrPtD.y + dy);
                        }
                    }
                    return;
                }
                default:
                    return;
            }
            // Draw point line
            if (lineStart != null && lineEnd != null) {
                scrLineStart = scene.toScreenPoint(lineStart);
                scrLineEnd = scene.toScreenPoint(lineEnd);
                tpaint.setColor(Color.GREEN);
                tpaint.setStrokeWidth(5);
                canvas.drawLine(scrLineStart.x, scrLineStart.y, scrLineEnd.x, scrLineEnd.y, tpaint);
            }
            // Draw point c
            if ((pointC != null) && showPointC) {
                scrPtC = scene.toScreenPoint(pointC);
                tpaint.setColor(Color.RED);
                tpaint.setStyle(Paint.Style.FILL);
                canvas.drawCircle(scrPtC.x, scrPtC.y, 20, tpaint);
            }
            // Draw the win_highlighted feature
            if (pointC != null && !showPointC) {
                setPickedPoint(pointC);
                showPointC = true;
            }
        } catch (Exception e) {
            // Any drawing error is logged and the rest of the frame skipped; String.valueOf turns
            // a null message into the text null.
            Log.d("Draw-SFS", String.valueOf(e.getMessage()));
        }
    }

    /**
     * Targets the second segment only during the second-segment pick step and the first otherwise,
     * then requests a redraw.
     */
    public void setSegmentPoints(Point3D point1, Point3D point2) {
        if (state == WizardStep.FR_PREPARE_2LINE_PICK_SEGMENT2) {
            this.line2Start = point1;
            this.line2End = point2;
        } else {
            this.lineStart = point1;
            this.lineEnd = point2;
        }
        invalidate();
    }

    public void setPickedPoint(Point3D point) {
        // C is stored in states 13, 21, 29 and 34, D in 15, and E in 17 and 25; other states store
        // nothing. The cleared flag makes the next draw2D treat the slot as freshly picked, and
        // every call still highlights the point.
        switch (state.ordinal()) {
            case 13:
            case 21:
            case 29:
            case 34:
                pointC = point;
                showPointC = false;
                break;
            case 15:
                pointD = point;
                showPointD = false;
                break;
            case 17:
            case 25:
                pointE = point;
                showPointE = false;
                break;
            default:
                break;
        }
        setHighlight(point);
    }

    public boolean isPreparing() {
        // Compares step codes rather than ordinals, giving the half-open range from FR_PREPARE up
        // to but not including FR_SCREW.
        return state.getCode() >= WizardStep.FR_PREPARE.getCode() && state.getCode() < WizardStep.FR_SCREW.getCode();
    }

    @Override
    public void clearHighlight() {
        // The base clear runs only when a pending point or a history was present; points C, D, E
        // and both segments are kept.
        boolean clear = false;
        if (pendingPoint != null) {
            pendingPoint = null;
            clear = true;
        }
        if (pointHistory != null) {
            pointHistory = null;
            clear = true;
        }
        if (clear)
            super.clearHighlight();
    }

    @Override
    public void setHighlight(Point3D point) {
        // A null point throws NullPointerException at point.copy() before the base highlight runs.
        if (pointHistory == null)
            pointHistory = new PointHistory();
        pointHistory.points.add(point.copy());
        super.setHighlight(point);
    }

    /**
     * Draws a black line from (x, y) to (x2, y2) with a filled arrow head at (x2, y2).
     */
    private void drawArrow(Paint paint, Canvas canvas, float x, float y, float x2, float y2) {
        // Draws the shaft, then a triangular head whose two sides are 50 pixels long at 15 degrees
        // either side of the shaft, since ArrowSize is the full 30-degree opening in degrees. For
        // an arrow from (0, 0) to (100, 0), alpha = 0 and the head corners are near (51.7, 12.9)
        // and (51.7, -12.9). The head is filled only if the caller's paint style fills.
        paint.setColor(Color.BLACK);
        paint.setStrokeWidth(5);
        final double ArrowSize = 30.0;
        float alpha = (float) Math.atan2(y2 - y, x2 - x);
        canvas.drawLine(x, y, x2, y2, paint);
        Path path = new Path();
        path.setFillType(Path.FillType.EVEN_ODD);
        path.moveTo(x2, y2);
        final double arrowSize = 50.0f;
        float arrowHeadAngle = (float) (ArrowSize * Math.PI / 180);
        double angle = alpha - arrowHeadAngle / 2.0;
        path.lineTo((float) (x2 - arrowSize * Math.cos(angle)), (float) (y2 - arrowSize * Math.sin(angle)));
        angle = alpha + arrowHeadAngle / 2.0;
        path.lineTo((float) (x2 - arrowSize * Math.cos(angle)), (float) (y2 - arrowSize * Math.sin(angle)));
        path.close();
        canvas.drawPath(path, paint);
    }

    /**
     * Highlighted point copies in insertion order; the list is public and starts with capacity 1.
     */
    public static final class PointHistory {
        public List<Point3D> points = new ArrayList<Point3D>(1);
    }

    public CubeSP_SFS_DrawPanelView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // The overlay drawer installed here is the one draw2D uses for the direction marker in
        // state 40.
        labelStyle = new ScrewOverlayDrawer();
    }

    public CubeSP_SFS_DrawPanelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Same setup as the three-argument constructor.
        labelStyle = new ScrewOverlayDrawer();
    }
}
