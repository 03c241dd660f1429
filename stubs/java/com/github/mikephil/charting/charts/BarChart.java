/*
 * Draws the bars straight onto a plain View, with no legend, no description text, no right axis
 * and no touch handling, whereas MPAndroidChart draws the first three by default and lets the user
 * drag and zoom.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.data.BarEntry;

import java.util.List;
/*
 * Replacement for the chart library MPAndroidChart (not served): the grouped bar chart that the
 * satellite screen draws. The short class and member names are those the app calls.
 */
/** Grouped bar chart: the sets' bars side by side per x index, with axis labels. */
public class BarChart extends View {
    private final j5.c_2 description = new j5.c_2();
    private final j5.g_2 xAxis = new j5.g_2();
    private final j5.h_2 axisLeft = new j5.h_2();
    private final j5.h_2 axisRight = new j5.h_2();
    private k5.a_2 data = null;
    private float groupFromX = 0f, groupSpace = 0f, barSpace = 0f;
    private boolean grouped = false;
    public boolean touchEnabled = true, dragEnabled = true, scaleEnabled = true, pinchZoom = false, doubleTapZoom = true;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public BarChart(Context context) {
        super(context);
    }

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public j5.c_2 v() { return description; }
    public j5.g_2 D() { return xAxis; }
    public j5.h_2 O() { return axisLeft; }
    public j5.h_2 P() { return axisRight; }
    public void i0(boolean b) { touchEnabled = b; }
    public void e0(boolean b) { dragEnabled = b; }
    public void j0(boolean b) { scaleEnabled = b; }
    public void f0(boolean b) { pinchZoom = b; }
    public void d0(boolean b) { doubleTapZoom = b; }
    public void K(k5.a_2 data) { this.data = data; }
    public k5.a_2 k() { return data; }

    /** Places the groups side by side from fromX. */
    public void h0(float fromX, float groupSpace, float barSpace) {
        this.groupFromX = fromX;
        this.groupSpace = groupSpace;
        this.barSpace = barSpace;
        this.grouped = true;
    }

    /** The data changed: draw again. */
    public void J() {
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float density = getResources().getDisplayMetrics().density;
        float textSize = 11f * density;
        float left = 48f * density, bottom = getHeight() - 28f * density, top = 8f * density, right = getWidth() - 8f * density;
        paint.setTextSize(textSize);
        if (data == null || data.sets.isEmpty() || right <= left || bottom <= top) {
            paint.setColor(Color.DKGRAY);
            canvas.drawText("No chart data available.", left, (top + bottom) / 2, paint);
            return;
        }
        int groups = data.getEntryCount();
        float groupWidth = grouped ? data.q(groupSpace, barSpace) : 1f;
        float xMin = xAxis.hasMin ? xAxis.min : groupFromX;
        float xMax = xAxis.hasMax ? xAxis.max : groupFromX + groupWidth * groups;
        if (xMax <= xMin) xMax = xMin + 1f;
        float yMin = axisLeft.hasMin ? axisLeft.min : 0f;
        // With no maximum set, the y range is fixed at 0 to 60 and taller bars are cut off at the
        // top; MPAndroidChart instead fits the axis to the data.
        float yMax = axisLeft.hasMax ? axisLeft.max : 60f;
        float sx = (right - left) / (xMax - xMin), sy = (bottom - top) / (yMax - yMin);
        // axes and grid
        paint.setColor(Color.GRAY);
        paint.setStrokeWidth(1f);
        canvas.drawLine(left, bottom, right, bottom, paint);
        canvas.drawLine(left, top, left, bottom, paint);
        if (axisLeft.isEnabled()) {
            float step = axisLeft.granularity > 0 ? axisLeft.granularity : 10f;
            for (float v = yMin; v <= yMax; v += step) {
                float y = bottom - (v - yMin) * sy;
                if (axisLeft.drawGrid) canvas.drawLine(left, y, right, y, paint);
                canvas.drawText(axisLeft.formatter.b(v, axisLeft), 2f, y + textSize / 3, paint);
            }
        }
        // bars
        for (int j = 0; j < data.sets.size(); j++) {
            o5.a_2 set = data.sets.get(j);
            List<BarEntry> entries = set.getEntries();
            for (int i = 0; i < entries.size(); i++) {
                BarEntry e = entries.get(i);
                float x0 = grouped ? groupFromX + i * groupWidth + groupSpace / 2 + j * (data.barWidth + barSpace) + barSpace / 2
                        : e.getX() - data.barWidth / 2;
                float px0 = left + (x0 - xMin) * sx, px1 = px0 + data.barWidth * sx;
                float py = bottom - (Math.min(e.getY(), yMax) - yMin) * sy;
                paint.setColor(set.getColor());
                canvas.drawRect(px0, py, px1, bottom, paint);
                if (set.isDrawValues()) {
                    paint.setColor(Color.BLACK);
                    canvas.drawText(set.getValueFormatter().c(e), px0, py - 2f, paint);
                }
            }
        }
        // x labels at the group centers
        if (xAxis.isEnabled()) {
            paint.setColor(Color.BLACK);
            for (int i = 0; i < groups; i++) {
                float cx = grouped ? groupFromX + i * groupWidth + groupWidth / 2 : i;
                float px = left + (cx - xMin) * sx;
                String label = xAxis.formatter.b(i, xAxis);
                canvas.drawText(label, px - paint.measureText(label) / 2, bottom + textSize + 2f, paint);
            }
        }
    }
}
