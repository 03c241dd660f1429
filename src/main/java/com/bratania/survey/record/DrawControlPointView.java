/*
 * Plots the qualified points of the current recording strategy as blue crosses inside a fixed red
 * and black reference circle. The circle is labelled with its radius converted to centimetres.
 * Each onDraw first fits the ScreenProjection to the points' bounding box and then draws with that
 * projection. The point list is fetched from the registry twice, once for fitting and once for
 * drawing.
 */
package com.bratania.survey.record;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import app.activity.CoordHolder;
import app.files.Point2D;
import app.map.overlay.ScreenProjection;
import text.StringFormat;

import java.util.ArrayList;
import java.util.Locale;

public class DrawControlPointView extends View {

    /**
     * Reused on every draw to receive the canvas clip bounds.
     */
    private Rect clipBounds = new Rect();
    private ScreenProjection coordMapper = new ScreenProjection("DrawControlPointView-Local");

    public DrawControlPointView(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    @Override
    public void onDraw(Canvas canvas) {

        // Adjust viewport
        canvas.getClipBounds(clipBounds);
        coordMapper.setViewSize(clipBounds);
        ArrayList<GpsPosData> gpsPositionList = RecordStrategyRegistry.getInstance2().getCurrentStrategy().getQualifiedPoints();
        // With no points the projection keeps its center and gets a fixed scale of 10000.
        if (gpsPositionList.size() <= 0) {
            coordMapper.setScale(10000);
        } else {
            // The ±1e9 sentinels assume coordinates lie within that range.
            double minX = 1000000000;
            double minY = 1000000000;
            double maxX = -1000000000;
            double maxY = -1000000000;
            for (GpsPosData gpsPos : gpsPositionList) {
                double tmpMinX = gpsPos.getPosition().getX();
                maxX = Math.max(maxX, tmpMinX);
                minX = Math.min(minX, tmpMinX);
                double tmpMinY = gpsPos.getPosition().getY();
                maxY = Math.max(maxY, tmpMinY);
                minY = Math.min(minY, tmpMinY);
            }
            // Axes are swapped: the center's first component is the Y midpoint and its second is
            // the X midpoint, matching X as north and Y as east. For example, x 100..104 and y
            // 200..210 give a center of (205, 102).
            double deltaX = (maxY + minY) * 0.5;
            double deltaY = (maxX + minX) * 0.5;
            Point2D deltaC = new Point2D(deltaX, deltaY);
            coordMapper.setCenter(deltaC);
            // Span divided by half the view size; the larger ratio wins so both spans fit. For
            // example, a y span of 10 over width 1000 gives 0.02 and an x span of 4 over height
            // 800 gives 0.005, so 0.02 is used and setScale receives 50.
            double scale1 = (maxY - minY) / (0.5 * coordMapper.getViewRect().width());
            double scale2 = (maxX - minX) / (0.5 * coordMapper.getViewRect().height());
            double scale = scale2 > scale1 ? scale2 : scale1;
            // When all points coincide the span is 0, and this floor keeps 1/scale finite, at most
            // 100000.
            if (scale < 1e-05) // minimum scale factor
                scale = 1e-05;
            coordMapper.setScale(1.0 / scale);
        }

        canvas.drawColor(Color.WHITE);

        Rect rect = canvas.getClipBounds();

        // Stroke scales with canvas width, for example 1200 px gives 5 px and text size 40.
        final float strokeWidth = (float) (canvas.getWidth() / 240.0);
        ArrayList<GpsPosData> gpsPositionList1 = RecordStrategyRegistry.getInstance2().getCurrentStrategy().getQualifiedPoints();

        Paint paint = new Paint();
        paint.setAntiAlias(true);

        Point center = new Point((rect.left + rect.right)/2, (rect.top + rect.bottom)/2);
        // Integer arithmetic before the float conversion: a 1000 by 800 rect gives 800*9/20 = 360.
        float radio = Math.min(rect.width(), rect.height())*9/20;
        paint.setStyle(Style.STROKE);
        paint.setColor(Color.RED);
        paint.setStrokeWidth(strokeWidth);

        canvas.drawCircle(center.x, center.y, radio, paint);
        paint.setColor(Color.BLACK);
        // The black circle sits one stroke inside the red one.
        canvas.drawCircle(center.x, center.y, radio -strokeWidth, paint);

        paint.setColor(Color.BLUE);
        paint.setTextSize(8*strokeWidth);
        canvas.drawLine(center.x, center.y, center.x -radio, center.y, paint);
        // The pixel radius is converted to map length and multiplied by 100 to give the
        // centimetres in the label.
        String str = StringFormat.formatWithLocale(Locale.ENGLISH, "R=%.1f cm", coordMapper.toMapLength(radio)*100);
        float widthText = paint.measureText(str);
        paint.setStyle(Style.FILL);
        // The label is centered over the left half of the radius line, two strokes above it.
        canvas.drawText(str, center.x -radio/2 - widthText/2, center.y - 2*strokeWidth, paint);
        paint.setColor(Color.BLUE);
        paint.setStyle(Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
        // Each point becomes a cross with arms of 2 strokes.
        for (int i = 0; i < gpsPositionList1.size(); i++) {
            CoordHolder pos = gpsPositionList1.get(i).getPosition();
            Point punto = coordMapper.toScreenPoint(pos.getX(), pos.getY());
            canvas.drawLine(punto.x -2*strokeWidth, punto.y, punto.x + 2 *strokeWidth, punto.y, paint);
            canvas.drawLine(punto.x, punto.y - 2*strokeWidth, punto.x, punto.y + 2*strokeWidth, paint);
        }

    }
}
