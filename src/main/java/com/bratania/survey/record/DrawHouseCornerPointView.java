/*
 * Plots the current strategy's qualified points as blue crosses and the entries of cornerPoints as
 * red ringed crosses on a black background, with a yellow X/Y axis marker in the bottom-left
 * corner. In layout edit mode no ScreenProjection is created and onDraw returns at once. Otherwise
 * each draw fits the projection to the bounding box of both point sets and then draws with it.
 * cornerPoints is a package-visible list that starts empty.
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

import app.activity.CoordHolder;
import app.files.Point2D;
import app.map.overlay.ScreenProjection;

import java.util.ArrayList;
import java.util.List;

public class DrawHouseCornerPointView extends View {


    public DrawHouseCornerPointView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // In the layout editor coordMapper stays null, which onDraw checks.
        if (!isInEditMode()) {
            coordMapper = new ScreenProjection("DrawHouseCornerPointView-Local");
        }
    }

    public DrawHouseCornerPointView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        if (!isInEditMode()) {
            coordMapper = new ScreenProjection("DrawHouseCornerPointView-Local");
        }
    }

    ScreenProjection coordMapper = null;
    List<CoordHolder> cornerPoints = new ArrayList<CoordHolder>();

    @Override
    public void onDraw(Canvas canvas) {

        // The edit-mode check is made on the root view.
        if (getRootView().isInEditMode())
            return;

        if (coordMapper == null)
            return;

        Rect clipBounds = canvas.getClipBounds();
        coordMapper.setViewSize(clipBounds);
        ArrayList<GpsPosData> gpsPositionList = RecordStrategyRegistry.getInstance2().getCurrentStrategy().getQualifiedPoints();
        // With no qualified points the scale is fixed at 1000, and corner points do not affect the
        // window.
        if (gpsPositionList.size() <= 0) {
            coordMapper.setScale(1000);
        } else {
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
            // Adjust the meaningful window depending on the corner points
            for (CoordHolder pos : cornerPoints) {
                double tmpMinX = pos.getX();
                maxX = Math.max(maxX, tmpMinX);
                minX = Math.min(minX, tmpMinX);
                double tmpMinY = pos.getY();
                maxY = Math.max(maxY, tmpMinY);
                minY = Math.min(minY, tmpMinY);
            }
            // Axes are swapped as in DrawControlPointView: the Y midpoint becomes the first center
            // component and the X midpoint the second.
            double deltaX = (maxY + minY) * 0.5;
            double deltaY = (maxX + minX) * 0.5;
            Point2D deltaC = new Point2D(deltaX, deltaY);
            coordMapper.setCenter(deltaC);
            // The larger of the span-per-half-view ratios is used, so both spans fit in half the
            // view.
            double scale1 = (maxY - minY) / (0.5 * coordMapper.getViewRect().width());
            double scale2 = (maxX - minX) / (0.5 * coordMapper.getViewRect().height());
            double scale = scale2 > scale1 ? scale2 : scale1;
            // The floor caps 1/scale at 1000, the same value as the empty case, for example when
            // all points coincide.
            if (scale < 0.001)
                scale = 0.001;
            coordMapper.setScale(1.0 / scale);
        }

        canvas.drawColor(Color.BLACK);

        Rect rect = canvas.getClipBounds();

        final float strokeWidth = (float) (canvas.getWidth() / 240.0);
        ArrayList<GpsPosData> gpsPositionList1 = RecordStrategyRegistry.getInstance2().getCurrentStrategy().getQualifiedPoints();

        Paint paint = new Paint();
        paint.setStrokeWidth(strokeWidth);
        paint.setAntiAlias(true);

        paint.setColor(Color.YELLOW);
        paint.setTextSize(8*strokeWidth);
        // Axis arrows are one fifth of the width long and start 10 px inside the bottom-left
        // corner. For a width of 1000 the X tip is at left+210 and the Y tip at bottom-210.
        int leng =  rect.width()/5;
        Point ejeX = new Point(rect.left + 10, rect.bottom - 10);
        Point ejeY = new Point(rect.left + 10, rect.bottom - 10);
        ejeX.x += leng;
        ejeY.y -= leng;
        // Arrowhead ends sit 6 px back from each tip, on both sides.
        Point ejeX1 = new Point(ejeX.x - 6, ejeX.y - 6);
        Point ejeX2 = new Point(ejeX.x - 6, ejeX.y + 6);
        Point ejeY1 = new Point(ejeY.x - 6, ejeY.y + 6);
        Point ejeY2 = new Point(ejeY.x + 6, ejeY.y + 6);

        canvas.drawLine(rect.left + 10, rect.bottom - 10, ejeX.x, ejeX.y, paint);
        canvas.drawLine(rect.left + 10, rect.bottom - 10, ejeY.x, ejeY.y, paint);
        canvas.drawLine(ejeX.x, ejeX.y, ejeX1.x, ejeX1.y, paint);
        canvas.drawLine(ejeX.x, ejeX.y, ejeX2.x, ejeX2.y, paint);
        canvas.drawLine(ejeY.x, ejeY.y, ejeY1.x, ejeY1.y, paint);
        canvas.drawLine(ejeY.x, ejeY.y, ejeY2.x, ejeY2.y, paint);
        // The axis letters are placed just past the tips.
        canvas.drawText("X", ejeX.x + 6, ejeX.y, paint);
        canvas.drawText("Y", ejeY.x, ejeY.y - 6, paint);

        paint.setColor(Color.BLUE);
        paint.setStrokeWidth(strokeWidth);
        for (int i = 0; i < gpsPositionList1.size(); i++) {
            GpsPosData posDat = gpsPositionList1.get(i);
            CoordHolder pos = posDat.getPosition();
            Point punto = coordMapper.toScreenPoint(pos.getX(), pos.getY());
            canvas.drawLine(punto.x -2*strokeWidth, punto.y, punto.x + 2*strokeWidth, punto.y, paint);
            canvas.drawLine(punto.x, punto.y - 2*strokeWidth, punto.x, punto.y + 2*strokeWidth, paint);
        }
        paint.setColor(Color.RED);
        // Each corner draws a filled red disc with a black disc 2 px smaller on top, which leaves
        // a red ring, and then a red cross.
        for (CoordHolder pos : cornerPoints) {
            Point punto = coordMapper.toScreenPoint(pos.getX(), pos.getY());
            canvas.drawCircle(punto.x, punto.y, 2*strokeWidth, paint);
            // The colour must return to red after the black disc, or the cross and the next
            // corner's ring would be drawn black.
            paint.setColor(Color.BLACK);
            canvas.drawCircle(punto.x, punto.y, 2*strokeWidth -2 , paint);
            paint.setColor(Color.RED);
            canvas.drawLine(punto.x -2*strokeWidth, punto.y, punto.x + 2*strokeWidth, punto.y, paint);
            canvas.drawLine(punto.x, punto.y - 2*strokeWidth, punto.x, punto.y + 2*strokeWidth, paint);
        }
    }
}
