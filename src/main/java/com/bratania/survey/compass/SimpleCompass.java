/*
 * Draws a round compass face with a needle and N, S, W, E letters turned by the heading, plus a
 * triangle marker turned by the bearing when hasBearing is set. setHeading and setBearing store a
 * value and request a redraw only when it changes. onDraw recomputes all geometry from the view
 * size each time, reusing one Paint, one Path and the point arrays. The marker is green when the
 * bearing is within 3 degrees of the heading and orange otherwise.
 */
package com.bratania.survey.compass;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import app.activity.License;

public class SimpleCompass extends View {

    private double heading = 0;
    /**
     * Fixed from the two License checks when the view is built; nothing here changes it later.
     */
    private boolean hasBearing = License.isFullLicense() || License.isExpired();
    private double bearing = 0;
    private final Paint p = new Paint();
    private final Point center = new Point();
    private final PointF[] needlePoints = new PointF[] { new PointF(), new PointF(), new PointF(), new PointF(), };
    private final PointF[] bearingPoints = new PointF[] { new PointF(), new PointF(), new PointF(), };
    private final Path path = new Path();
    private final Rect bounds = new Rect();

    public SimpleCompass(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public SimpleCompass(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean hasBearing() {
        return hasBearing;
    }

    public void setBearing(double value) {
        // NaN becomes 0 because NaN never equals the stored value, so without this it would
        // request a redraw on every call.
        if (Double.isNaN(value)) {
            value = 0;
        }
        if (value != bearing) {
            bearing = value;
            invalidate();
        }
    }

    public void setHeading(double value) {
        if (Double.isNaN(value)) {
            value = 0;
        }
        if (value != heading) {
            heading = value;
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);

        float w = getWidth();
        float h = getHeight();
        // Radius is 90% of half the smaller side: a 200 by 300 view gives 100, then 90, a text
        // size of 27 and a text ring radius of 90 - 27 - 2 = 61.
        float radius = 0.5f * Math.min(w, h);
        if (radius <= 0) {
            radius = 0.01f;
        }
        radius *= 0.9f;
        float textSize = radius * 0.3f;
        float textRadius = radius - textSize - 2;

        p.setColor(Color.BLUE);
        p.setAntiAlias(true);
        center.x = (int) (w * 0.5);
        center.y = (int) (h * 0.5);

        // shadow
        p.setStyle(Paint.Style.FILL);
        p.setColor(Color.argb(64, 32, 32, 32));
        canvas.drawCircle(center.x + 2, center.y + 2, radius, p);
        // dial
        p.setColor(Color.argb(200, 64, 64, 64));
        canvas.drawCircle(center.x, center.y, radius, p);
        // highlight
        if (radius > 3) {
            p.setColor(Color.argb(200, 255, 255, 255));
            canvas.drawCircle(center.x, center.y, radius - 3, p);
        }

        // draw dial grads
        p.setColor(Color.argb(200, 128, 128, 128));
        // Twelve lines from the centre to the rim, one every 30 degrees; angle 0 points right and,
        // with y growing downward, the angles run clockwise.
        for (int i = 0; i < 360; i += 30) {
            double a = (double) i;
            canvas.drawLine(center.x, center.y, center.x + (float) (radius * Math.cos((float) (a * Math.PI / 180.0))), center.y
                    + (float) (radius * Math.sin((float) (a * Math.PI / 180.0))), p);

        }

        if (hasBearing) {
            // draw bearing
            boolean onBearing = Math.abs(Math.IEEEremainder(bearing - heading, 360.0)) < 3.0;
            {
                // Marker points are in units of radius around the centre: the tip sits just past
                // the rim above the centre at -1.02, and the base 0.9 below it.
                bearingPoints[0].x = 0; // top
                bearingPoints[0].y = -1.02f;
                bearingPoints[1].x = 0.2f; // right
                bearingPoints[1].y = 0.9f;
                bearingPoints[2].x = -0.2f; // left
                bearingPoints[2].y = 0.9f;
                for (PointF p : bearingPoints) {
                    p.x = p.x * radius + center.x;
                    p.y = p.y * radius + center.y;
                }
            }
            canvas.save();
            // Canvas rotation is clockwise in degrees about the centre, so bearing 0 points the
            // marker up; save and restore keep this rotation off the needle.
            canvas.rotate((float) bearing, center.x, center.y);

            if (onBearing) {
                p.setColor(Color.argb(160, 0, 200, 0));
            }
            else {
                p.setColor(Color.argb(160, 200, 100, 0));
            }
            p.setStyle(Paint.Style.FILL);
            p.setStrokeWidth(2);
            path.reset();
            path.moveTo(bearingPoints[0].x, bearingPoints[0].y);
            path.lineTo(bearingPoints[1].x, bearingPoints[1].y);
            path.lineTo(bearingPoints[2].x, bearingPoints[2].y);
            path.close();
            canvas.drawPath(path, p);

            canvas.restore();

        }

        {
            // draw needle
            needlePoints[0].x = 0; // top
            needlePoints[0].y = -0.9f;
            needlePoints[1].x = -0.4f; // left
            needlePoints[1].y = 0.8f;
            needlePoints[2].x = 0; // mid
            needlePoints[2].y = 0.3f;
            needlePoints[3].x = 0.4f; // right
            needlePoints[3].y = 0.8f;
            for (PointF p : needlePoints) {
                // The needle is scaled by the text ring radius, so its tip at 0.9 of that ring
                // stays inside the letters.
                p.x = p.x * textRadius + center.x;
                p.y = p.y * textRadius + center.y;
            }
            canvas.save();
            canvas.rotate((float) heading, center.x, center.y);

            p.setColor(Color.argb(255, 0, 0, 255));
            p.setStyle(Paint.Style.STROKE);
            p.setStrokeWidth(1);
            path.reset();
            path.moveTo(needlePoints[0].x, needlePoints[0].y);
            path.lineTo(needlePoints[1].x, needlePoints[1].y);
            path.lineTo(needlePoints[2].x, needlePoints[2].y);
            path.lineTo(needlePoints[3].x, needlePoints[3].y);
            path.close();
            canvas.drawPath(path, p);
            // The same path is drawn twice: first as an opaque 1-pixel outline, then as a
            // translucent fill.
            p.setColor(Color.argb(200, 0, 0, 255));
            p.setStyle(Paint.Style.FILL);
            canvas.drawPath(path, p);

            // draw dial map
            p.setColor(Color.argb(200, 0, 0, 0));
            p.setTextAlign(Paint.Align.CENTER);
            p.setStyle(Paint.Style.FILL);
            p.setTextSize(textSize);
            p.getTextBounds("N", 0, 1, bounds);
            float textHeight = bounds.height();
            // Letters are drawn on the rotated canvas, so they turn with the needle. The baseline
            // of S is moved down by the glyph height so it mirrors N across the centre, and W and
            // E are centred on the horizontal axis by half that height.
            canvas.drawText("N", center.x, center.y - textRadius, p);
            canvas.drawText("S", center.x, center.y + textRadius + bounds.height(), p);
            canvas.drawText("W", center.x - textRadius, center.y + textHeight * 0.5f, p);
            canvas.drawText("E", center.x + textRadius, center.y + textHeight * 0.5f, p);

            canvas.restore();

        }

    }
}
