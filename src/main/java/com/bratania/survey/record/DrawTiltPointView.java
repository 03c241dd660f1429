/*
 * Draws record points as circles around their bounding-box centre, at a fixed projection scale of
 * 50, under axes and a scale bar. Circle size comes from each record's radius and colour from its
 * index. setPoints keeps the caller's list and invalidates the view. Each onDraw resets view size
 * and scale, draws the decorations, then centres on the points' extent and draws each circle.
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
import app.map.overlay.ScreenProjection;
import app.settings.UnitsConfig;
import angle.LengthUnit;
import com.bratania.base.UnitUtils;
import com.bratania.device.rtk_setting.FormatHelper;
import text.StringFormat;

import java.util.ArrayList;
import java.util.Locale;

public class DrawTiltPointView extends View {
    /**
     * Projection rebuilt on every frame except its centre: with no points the centre is not set,
     * so it keeps the last value.
     */
    private ScreenProjection projection = new ScreenProjection("DrawTiltPointView-Local");
    /**
     * Holds the caller's own list object, not a copy, so later changes to that list show up on the
     * next redraw.
     */
    private ArrayList<RecordPoint> points = null;
    private Rect bounds = new Rect();

    public DrawTiltPointView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPoints(ArrayList<RecordPoint> points) {
        this.points = points;
        this.invalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        canvas.getClipBounds(bounds);
        canvas.drawColor(Color.WHITE);

        // View size and scale are reset on every frame, so nothing here keeps a zoom between
        // draws.
        projection.setViewSize(bounds);
        projection.setScale(50.0);

        Rect rcClipBox = canvas.getClipBounds();

        //设置画笔的属性

        float strokeWidth = (float) (canvas.getWidth() / 240.0);

        Paint paint = new Paint();
        paint.setStrokeWidth(strokeWidth);
        paint.setAntiAlias(true);
        paint.setColor(Color.BLACK);
        paint.setTextSize(8.0f * strokeWidth);//设置文本的大小

        int iLength = rcClipBox.width() / 5;//坐标轴的长度
        // Origin of the axes is 10 px in from the left and bottom clip edges.
        int offset = 10;//坐标的偏移量值
        //坐标轴的开始的点
        Point ptZero = new Point(rcClipBox.left + offset, rcClipBox.bottom - offset);
        //坐标轴x方向的终点端点
        Point ptEndX = new Point(ptZero.x + iLength, ptZero.y);
        //坐标轴y方向的终点端点
        Point ptEndY = new Point(ptZero.x, ptZero.y - iLength);

        //箭头的效果（画坐标x轴的箭头效果）
        Point pt1 = new Point(ptEndX.x - 6, ptEndX.y - 6);
        Point pt2 = new Point(ptEndX.x - 6, ptEndX.y + 6);
        //箭头的效果（画坐标Y轴的箭头效果）
        Point pt3 = new Point(ptEndY.x - 6, ptEndY.y + 6);
        Point pt4 = new Point(ptEndY.x + 6, ptEndY.y + 6);
        //画坐标轴
        canvas.drawLine(ptZero.x, ptZero.y, ptEndX.x, ptEndX.y, paint);
        canvas.drawLine(ptZero.x, ptZero.y, ptEndY.x, ptEndY.y, paint);
        //画坐标轴的箭头
        canvas.drawLine(ptEndX.x, ptEndX.y, pt1.x, pt1.y, paint);
        canvas.drawLine(ptEndX.x, ptEndX.y, pt2.x, pt2.y, paint);
        canvas.drawLine(ptEndY.x, ptEndY.y, pt3.x, pt3.y, paint);
        canvas.drawLine(ptEndY.x, ptEndY.y, pt4.x, pt4.y, paint);
        //书写坐标轴的文本的值
        canvas.drawText("X", ptEndX.x + 6, ptEndX.y, paint);
        canvas.drawText("Y", ptEndY.x, ptEndY.y - 6, paint);

        //画比例尺
        float strokeWidth1 = (float) (canvas.getWidth() / 240.0);

        Paint paint1 = new Paint();
        paint1.setAntiAlias(true);
        paint1.setColor(Color.RED);
        paint1.setStrokeWidth(strokeWidth1);
        paint1.setStyle(Paint.Style.STROKE);//设置空心的样式

        Point ptZero1 = new Point();
        ptZero1.y = canvas.getClipBounds().bottom - 10;
        // Cast before ×2: with stroke 2 the bar's left end is 80 px in from the right edge.
        ptZero1.x = canvas.getClipBounds().right - (int) (20.0f * strokeWidth1) * 2;

        Point ptEndY1 = new Point();
        ptEndY1.x = ptZero1.x;
        ptEndY1.y = ptZero1.y + (int) (strokeWidth1 * 1.5) * 2;

        canvas.drawLine(ptZero1.x, ptZero1.y, ptEndY1.x, ptEndY1.y, paint1);//画上左边的竖线

        Point ptZeroX1 = new Point();
        ptZeroX1.x = ptZero1.x + (int) (strokeWidth1 * 17.5) * 2;
        ptZeroX1.y = ptZero1.y;

        Point ptEndY2 = new Point();

        ptEndY2.x = ptZeroX1.x;
        ptEndY2.y = ptZero1.y + (int) (strokeWidth1 * 1.5) * 2;

        canvas.drawLine(ptZeroX1.x, ptZeroX1.y, ptEndY2.x, ptEndY2.y, paint1);//画上右边的竖线

        double y = (ptZero1.y + ptEndY1.y) / 2.0 + 0.5;
        Point ptEnd1 = new Point();
        ptEnd1.x = ptZero1.x;
        ptEnd1.y = (int) y;
        Point ptEnd2 = new Point();
        ptEnd2.x = ptZeroX1.x;
        ptEnd2.y = (int) y;

        canvas.drawLine(ptEnd1.x, ptEnd1.y, ptEnd2.x, ptEnd2.y, paint1);//画横线

        // Scale label reflects the fixed scale of 50, since it is read after setScale(50.0) and
        // centring does not change the scale.
        double value = projection.toMapLength(ptEnd2.x - ptZero1.x);

        String string = "";

        // Same thresholds as the point-set view: under 1 m gives three decimals, under 5 m two,
        // under 1000 m one, and from 1000 m on, kilometres with two.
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
            double feet = UnitUtils.toDisplayLength(value);
            StringBuilder sb = new StringBuilder();
            string = FormatHelper.appendFormatted(Locale.ENGLISH,
                    "%.3f", new Object[]{feet}, sb, "ft");
        }

        Paint paintText = new Paint();

        // Label text is 6 stroke widths tall here, smaller than the 8 used by the point-set view.
        paintText.setTextSize((int) (6.0f * strokeWidth1));
        paintText.setColor(Color.RED);
        paintText.setTextAlign(Paint.Align.CENTER);

        canvas.drawText(string, (ptEnd2.x + ptEnd1.x) / 2, ptEnd1.y - (int) (2.0f * strokeWidth1), paintText);//写一下字

        if (this.points.size() < 1) {
            projection.setScale(50.0);
            return;
        }

        // Min starts at positive infinity and max at negative infinity, so any coordinate widens
        // the box.
        double minX = Double.POSITIVE_INFINITY, maxX = Double.NEGATIVE_INFINITY;
        double minY = Double.POSITIVE_INFINITY, maxY = Double.NEGATIVE_INFINITY;
        for (RecordPoint pt : this.points) {
            // Running min and max of easting and northing. Eastings 10 and 14 with northings 3 and
            // 9 give the box x 10..14, y 3..9.
            maxX = (maxX >= pt.easting ? maxX : pt.easting);
            minX = (minX <= pt.easting ? minX : pt.easting);
            maxY = (maxY >= pt.northing ? maxY : pt.northing);
            minY = (minY <= pt.northing ? minY : pt.northing);
        }

        // Center the view on the bounding box of the points.
        Point2D center = new Point2D();
        center.yCoord = (maxX + minX) * 0.5;
        // Northing's midpoint goes into xCoord and easting's into yCoord, matching the north-as-X
        // order used when coordinates are shown. The box above centres at xCoord 6, yCoord 12.
        center.xCoord = (maxY + minY) * 0.5;
        projection.setCenter(center);

        Point pt;
        int radius, color;
        for (int i = 0; i < this.points.size(); ++i) {
            RecordPoint record_pt = this.points.get(i);
            // Records with radius not above 0.0001 are skipped. The negated comparison also skips
            // NaN, since any comparison with NaN is false.
            if (!(record_pt.radius > 0.0001)) continue;
            pt = projection.toScreenPoint(record_pt.easting, record_pt.northing);
            // Map radius is converted to pixels and truncated, so a circle under one pixel becomes
            // 0 and is skipped.
            radius = (int) projection.toScreenLength(record_pt.radius);

            //draw the circle for each record point
            if (radius == 0) continue;
            color = record_pt.index;
            // Index 0 is red, 1 green and 2 blue. Any other index is used directly as an ARGB
            // colour int.
            color = color == 0 ?
                    Color.RED : color == 1 ?
                    Color.GREEN : color == 2 ?
                    Color.BLUE : color;

            canvas.save();

            float stroke_width = (float) (canvas.getWidth() / 240.0);

            Paint paint_cr = new Paint();
            paint_cr.setStrokeWidth(stroke_width);
            paint_cr.setColor(color);
            paint_cr.setAntiAlias(true);
            paint_cr.setStyle(Paint.Style.STROKE);

            canvas.drawCircle(pt.x, pt.y, radius, paint_cr);

            canvas.restore();
        }
    }
}
