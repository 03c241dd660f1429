/*
 * Draws an aiming overlay centred on the view: a ring and shaded circles, then labels and markers
 * for three independent inputs (the nearest point, a target line segment and a selected point),
 * each gated by a null check or a distance limit. Callers push data through setTargetInfo, which
 * stores it and requests a redraw, and switch the ring's colour and thickness with setHighlight.
 * onDraw reads the public fields and changes circlePaint, maxDistance, arrowAngle and targetInView
 * as it goes, so state left by one frame carries into the next. When the selected point is
 * off-centre or not visible, a triangle on the ring points toward it.
 */
package com.welrelio.ar.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import com.welrelio.ar.point.Point;

import geo.GeoMath;

import unnamed.ArTarget;

public class HudView extends View {
    /**
     * Half the stroke of the ring drawn at radius 33 around the centre; onDraw doubles it, so 5
     * gives a 10 px ring.
     */
    public int strokeWidth = 0;
    public String desc1 = "";
    public String desc2 = "";
    public Paint textPaint, textOutlinePaint;
    public Paint ringPaint, circlePaint, arrowPaint;
    public float radius;
    public float arrowWidth;
    public float arrowLength;
    public float arrowGap;
    public float margin;
    public float arrowAngle;
    public double distance;
    public boolean targetInView;
    public Point nearestPoint;
    public ArTarget target;
    public Point selectedPoint;
    /**
     * Shared by the outer ring and the nearest-point ring; setHighlight switches it between its
     * two ARGB values.
     */
    public int ringColor = 0xBBE97034;
    /**
     * Distance limit for showing the nearest point and the target segment, compared with
     * Point.getDistance and the target's distances; onDraw raises it to 10000000 once a selected
     * point is present, and nothing in this class lowers it again.
     */
    public float maxDistance;
    /**
     * Left false unless a caller sets it; only then are the selected point's dot and labels drawn.
     */
    public boolean showLabels;

    public HudView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    public HudView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPaints();
    }

    /**
     * Both constructors call this before any draw; the two text paints share size, alignment and
     * typeface, so the white FILL_AND_STROKE copy drawn underneath forms a halo around the blue
     * fill.
     */
    private void initPaints() {
        ringPaint = new Paint();
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setColor(ringColor);
        ringPaint.setStrokeWidth(12);

        circlePaint = new Paint();
        circlePaint.setStyle(Paint.Style.STROKE);
        circlePaint.setColor(0xBB0000FF);
        circlePaint.setStrokeWidth(9);

        textOutlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textOutlinePaint.setStyle(Paint.Style.FILL_AND_STROKE);
        textOutlinePaint.setTextAlign(Paint.Align.CENTER);
        textOutlinePaint.setStrokeWidth(4);
        textOutlinePaint.setTextSize(60);
        textOutlinePaint.setTypeface(Typeface.SANS_SERIF);
        textOutlinePaint.setColor(0xFFFFFFFF);

        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setStrokeWidth(3);
        textPaint.setTextSize(60);
        textPaint.setTypeface(Typeface.SANS_SERIF);
        textPaint.setColor(0xFF0C63A5);

        arrowPaint = new Paint();
        arrowPaint.setStyle(Paint.Style.FILL);
        arrowPaint.setColor(0xBBE97034);

        // These sizes are in dp and scale with density: at 480 dpi the 15 dp ring radius becomes
        // 45 px and the arrow base 90 px wide.
        arrowWidth = dpToPx(30);
        arrowLength = dpToPx(12);
        arrowGap = dpToPx(4);
        margin = dpToPx(12);
        radius = dpToPx(15);
        arrowAngle = 0f;
        nearestPoint = null;
        target = null;
        selectedPoint = null;
        maxDistance = 900;
    }

    /**
     * Multiplies by the display's densityDpi over the 160 dpi baseline; for example, 12 dp at 320
     * dpi gives 24 px.
     */
    public float dpToPx(float dips) {
        float density = getContext().getResources().getDisplayMetrics().densityDpi;
        return (dips * (density / 160f));
    }

    /**
     * Any of the points or the target may be null, which skips that block in onDraw; desc1 and
     * desc2 label only the target, while the points supply their own text.
     */
    public void setTargetInfo(ArTarget verfz, Point nearest, Point selected, int stroke_width, String description1, String description2, double dist) {
        strokeWidth = stroke_width;
        nearestPoint = nearest;
        selectedPoint = selected;
        target = verfz;
        desc1 = description1;
        desc2 = description2;
        distance = dist;
        invalidate();
    }

    /**
     * Replaces ringPaint instead of editing it, green and 20 px when found, orange and 12 px
     * otherwise; it does not request a redraw, so the change appears on the next draw, and
     * ringColor also tints the nearest-point ring.
     */
    public void setHighlight(boolean targetFound) {
        if (targetFound) {
            ringColor = 0xBB00FF00;
            ringPaint = new Paint();
            ringPaint.setStyle(Paint.Style.STROKE);
            ringPaint.setColor(ringColor);
            ringPaint.setStrokeWidth(20);
        } else {
            ringColor = 0xBBE97034;
            ringPaint = new Paint();
            ringPaint.setStyle(Paint.Style.STROKE);
            ringPaint.setColor(ringColor);
            ringPaint.setStrokeWidth(12);
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int w = getWidth();
        int h = getHeight();
        // A quarter of the shorter side bounds how close to the centre the selected point must be;
        // on a 1080 x 1920 view this is 270 px before margin is taken off.
        int minSize = Math.min(w / 4, h / 4);
        int cx = w / 2;
        int cy = h / 2;
        canvas.drawCircle(cx, cy, radius, ringPaint);
        // circlePaint is recoloured and restroked several times per frame, and later drawPoint
        // calls inherit whatever state the previous block left.
        circlePaint.setColor(0x6FFFFFFF);
        // A 60 px stroke centred on radius 21 covers everything from the centre out to 51 px, so
        // this draws a filled translucent white disc.
        circlePaint.setStrokeWidth(60);
        canvas.drawCircle(cx, cy, 21, circlePaint);
        circlePaint.setColor(0x6F000000);
        circlePaint.setStrokeWidth(4);
        canvas.drawCircle(cx, cy, 66, circlePaint);
        // Punto cercano
        if (nearestPoint != null) {
            // With the default limit of 900, a nearest point at 950 draws nothing.
            if (nearestPoint.getDistance() < maxDistance) {
                circlePaint.setColor(ringColor);
                circlePaint.setStrokeWidth(strokeWidth * 2);
                canvas.drawCircle(cx, cy, 33, circlePaint);
                circlePaint.setStrokeWidth(7);
                canvas.drawPoint(nearestPoint.getxScreen(), nearestPoint.getyScreen(), circlePaint);
                // The outline copy is drawn first so the blue fill lands on its white halo; all
                // three blocks write labels at the same two heights, so a later block's text
                // covers an earlier one's.
                canvas.drawText(nearestPoint.getArobj().getDesc1() + ":" + nearestPoint.getArobj().getDesc2(), cx, cy - 170, textOutlinePaint);
                canvas.drawText(nearestPoint.getArobj().getDesc1() + ":" + nearestPoint.getArobj().getDesc2(), cx, cy - 170, textPaint);

                // Above 1000 the distance is shown divided by 1000 with two decimals, so 1534
                // becomes "1.53 Km"; otherwise it is rounded to whole units, so 87.6 becomes "88
                // m".
                if (nearestPoint.getDistance() > 1000) {
                    canvas.drawText(Integer.toString(nearestPoint.getArobj().getId()) + " " + String.format("%.2f", nearestPoint.getDistance() / 1000) + " Km", cx, cy - 110, textOutlinePaint);
                    canvas.drawText(Integer.toString(nearestPoint.getArobj().getId()) + " " + String.format("%.2f", nearestPoint.getDistance() / 1000) + " Km", cx, cy - 110, textPaint);
                } else {
                    canvas.drawText(Integer.toString(nearestPoint.getArobj().getId()) + " " + String.format("%.0f", nearestPoint.getDistance()) + " m", cx, cy - 110, textOutlinePaint);
                    canvas.drawText(Integer.toString(nearestPoint.getArobj().getId()) + " " + String.format("%.0f", nearestPoint.getDistance()) + " m", cx, cy - 110, textPaint);
                }
            }
        }
        // Punto verificado
        if (target != null) {
            // Either end within the limit is enough, so a segment that starts far away but ends
            // close is still drawn.
            if (target.startDistance < maxDistance || target.endDistance < maxDistance) {
                circlePaint.setColor(0xBBFF0000);
                circlePaint.setStrokeWidth(strokeWidth * 2);
                canvas.drawCircle(cx, cy, 33, circlePaint);
                circlePaint.setStrokeWidth(7);
                // Joins the target's two screen positions with the red 7 px stroke set just above.
                canvas.drawLine(target.startX, target.startY, target.endX, target.endY, circlePaint);
                canvas.drawText(desc1 + ":" + desc2, cx, cy - 170, textOutlinePaint);
                canvas.drawText(desc1 + ":" + desc2, cx, cy - 170, textPaint);
                if (distance > 1000) {
                    canvas.drawText(Integer.toString(target.id), cx, cy - 110, textOutlinePaint);
                    canvas.drawText(Integer.toString(target.id), cx, cy - 110, textPaint);

                } else {
                    canvas.drawText(Integer.toString(target.id), cx, cy - 110, textOutlinePaint);
                    canvas.drawText(Integer.toString(target.id), cx, cy - 110, textPaint);
                }
            }
        }
        //punto seleccionado
        if (selectedPoint != null) {
            // The nearest-point and target checks have already run for this frame, so the raised
            // limit takes effect from the next frame on.
            maxDistance = 10000000;
            // muestra distancia y nombre de punto seleccionado
            if (showLabels) {
                // Uses circlePaint as the earlier blocks left it: red and 7 px after a target,
                // ringColor and 7 px after only a nearest point, or dark and 4 px when neither was
                // drawn.
                canvas.drawPoint(selectedPoint.getxScreen(), selectedPoint.getyScreen(), circlePaint);
                canvas.drawText(selectedPoint.getArobj().getDesc1() + ":" + selectedPoint.getArobj().getDesc2(), cx, cy - 170, textOutlinePaint);
                canvas.drawText(selectedPoint.getArobj().getDesc1() + ":" + selectedPoint.getArobj().getDesc2(), cx, cy - 170, textPaint);
                if (selectedPoint.getDistance() > 1000) {
                    canvas.drawText(String.format("%.2f", selectedPoint.getDistance() / 1000) + " Km", cx, cy - 110, textOutlinePaint);
                    canvas.drawText(String.format("%.2f", selectedPoint.getDistance() / 1000) + " Km", cx, cy - 110, textPaint);
                } else {
                    canvas.drawText(String.format("%.0f", selectedPoint.getDistance()) + " m", cx, cy - 110, textOutlinePaint);
                    canvas.drawText(String.format("%.0f", selectedPoint.getDistance()) + " m", cx, cy - 110, textPaint);
                }
            }
            // the point counts as in view when it is visible and close enough to the centre
            targetInView = (float) GeoMath.hypot((selectedPoint.getyScreen() - cy), 2.0, Math.pow((selectedPoint.getxScreen() - cx), 2.0)) <= minSize - margin
                    && selectedPoint.isScreenVisible();

            // The angle is updated only while the point is out of view, so it keeps its last
            // direction when the point comes back; atan2 works in screen axes, where y grows
            // downward, so a point straight below the centre gives π/2.
            if (!targetInView) {
                arrowAngle = (float) Math.atan2(selectedPoint.getyScreen() - cy, selectedPoint.getxScreen() - cx);
            }
            // Drawing the ring again here puts it above the labels and markers drawn earlier in
            // the frame.
            canvas.drawCircle(cx, cy, radius, ringPaint);
            if (!targetInView) {
                // dibuja la flecha de selección
                float cosAngle = (float) Math.cos(arrowAngle);
                float sinAngle = (float) Math.sin(arrowAngle);
                // The base sits arrowGap outside the ring and the tip arrowLength further out; at
                // 480 dpi that is 57 px and 93 px from the centre.
                float baseDist = radius + arrowGap;
                float tipDist = baseDist + arrowLength;

                float tipX = cx + (tipDist * cosAngle);
                float tipY = cy + (tipDist * sinAngle);

                // The two base corners are offset by half the width along the perpendicular (-sin,
                // cos); at angle 0 they fall at (cx + baseDist, cy ± arrowWidth / 2), giving a
                // triangle that points right.
                float baseX1 = cx + (baseDist * cosAngle) - ((arrowWidth / 2f) * sinAngle);
                float baseY1 = cy + (baseDist * sinAngle) + ((arrowWidth / 2f) * cosAngle);

                float baseX2 = cx + (baseDist * cosAngle) - ((-arrowWidth / 2f) * sinAngle);
                float baseY2 = cy + (baseDist * sinAngle) + ((-arrowWidth / 2f) * cosAngle);

                Path arrow = new Path();
                arrow.moveTo(baseX1, baseY1);
                arrow.lineTo(tipX, tipY);
                arrow.lineTo(baseX2, baseY2);
                arrow.lineTo(baseX1, baseY1);
                arrow.close();
                canvas.drawPath(arrow, arrowPaint);
            }
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
