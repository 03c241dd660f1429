/*
 * Draws a square black plot with cyan axis arrows and two lists of three-value records as crosses,
 * with markers placed by X against Y and points placed by X against Z. The scale and origin fields
 * hold a linear data-to-pixel mapping that toScreen applies and fitView recomputes from the
 * points' X and Z extent. Adding a point whose cross lands outside the plot area counts toward an
 * automatic refit after a few such points. onMeasure sets the plot-area bounds, so it must run
 * before any mapping.
 */
package com.bratania.calibration.fragment;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;

import geo.GeoMath;
import library.geoposition.Incline_MagneticTranslationParameter;

//Canvas
public class xzGraphCanvasView extends View {

    private Canvas canvas;
    //data units per pixel
    private double scale;
    //data coordinate at the lower-left corner of the plot area
    private Point origin;
    //last data to screen translation
    private double screenX;
    private double screenY;
    private double lastX;
    private double lastY;


    private Paint redPaint = new Paint();
    private Paint lightBluePaint = new Paint();
    private Paint axisPaint = new Paint();
    private Paint greenPaint = new Paint();
    private Paint whitePaint = new Paint();
    private Paint markerPaint = new Paint();
    /**
     * Counts points whose X/Z cross fell outside the plot area; past 5 it triggers fitView, and
     * clear resets it.
     */
    private int skipCount = 0;
    Drawable background;
    private Rect bounds = new Rect();

    /**
     * Mapped by X and Y, unlike points, and ignored by fitView.
     */
    public ArrayList<Incline_MagneticTranslationParameter> markers = new ArrayList<Incline_MagneticTranslationParameter>();
    /**
     * Mapped by X and Z in addPoint, fitView and onDraw.
     */
    public ArrayList<Incline_MagneticTranslationParameter> points = new ArrayList<Incline_MagneticTranslationParameter>();

    public boolean drawEnabled = true;
    int width;
    int height;

    public xzGraphCanvasView(Context context, AttributeSet attrs) {
        super(context, attrs);
        ArrayList<Incline_MagneticTranslationParameter> points = new ArrayList<Incline_MagneticTranslationParameter>();

        // With a 500-pixel square, data X 0 sits on the left edge (pixel 50) and data Z 0 at 450 -
        // 500 / 3 + 0.5, cast to 283; the area spans X 0..1200 and Z -500..700.
        origin = new Point();
        origin.x = 0;
        origin.y = -500;
        scale = 3.0;
    }

    public void addMarker(int x, int y, int ellipseZ) {
        this.setDrawingCacheEnabled(true);
        Bitmap b;
        b = Bitmap.createBitmap(getDrawingCache());
        this.setDrawingCacheEnabled(false);
        Incline_MagneticTranslationParameter p = new Incline_MagneticTranslationParameter();
        p.setX(x);
        p.setY(y);
        p.setZ(ellipseZ);
        markers.add(p);
        Point s = new Point();
        toScreen(x, y, s);
        // Rect.contains excludes the right and bottom edges, so a marker exactly there counts as
        // outside.
        if (bounds.contains(s.x, s.y)) {
            markerPaint.setColor(Color.RED);
            Canvas canvas = new Canvas(b.copy(Bitmap.Config.ARGB_8888, true));
            canvas.drawLine(s.x - 3, s.y, s.x + 3, s.y, markerPaint);
            canvas.drawLine(s.x, s.y - 3, s.x, s.y + 3, markerPaint);
        }
    }

    public void addPoint(int x, int y, int ellipseZ) {
        this.setDrawingCacheEnabled(true);
        Bitmap b;
        b = Bitmap.createBitmap(getDrawingCache());
        this.setDrawingCacheEnabled(false);
        Incline_MagneticTranslationParameter p = new Incline_MagneticTranslationParameter();
        p.setX(x);
        p.setY(y);
        p.setZ(ellipseZ);
        points.add(p);
        Point s = new Point();
        // The vertical screen position comes from ellipseZ, not y, matching how fitView and onDraw
        // place points.
        toScreen(x, ellipseZ, s);
        if (bounds.contains(s.x, s.y)) {
            // Green here, but onDraw redraws every point in white.
            markerPaint.setColor(Color.GREEN);
            Canvas canvas = new Canvas(b.copy(Bitmap.Config.ARGB_8888, true));
            canvas.drawLine(s.x - 3, s.y, s.x + 3, s.y, markerPaint);
            canvas.drawLine(s.x, s.y - 3, s.x, s.y + 3, markerPaint);

        } else {
            // Skip
            skipCount++;
            // The sixth out-of-area point refits the view and restarts the count.
            if (skipCount > 5) { // Skip 5 points, then fit displayed graph
                skipCount = 0;
                fitView();
            }
        }
        // Test if scale invalid
        if (scale < Math.pow(10.0D, -6.0D) || scale > 1000) {
            skipCount += 1;
        }
    }

    /**
     * Scale and origin survive, so new points use the last fitted mapping.
     */
    public void clear() {
        points.clear();
        markers.clear();
        skipCount = 0;
        invalidate();
    }

    /**
     * X grows right from bounds.left and the second coordinate grows up from bounds.bottom, at
     * scale data units per pixel, with 0.5 added before the int cast. Below a scale of 1e-6 every
     * coordinate maps to (0,0). The last input and output are kept in the shared fields.
     */
    protected Point toScreen(long longitude, long latitude, Point screen) {
        lastX = longitude;
        lastY = latitude;
        if (scale < Math.pow(10.0D, -6.0D)) {
            screenX = 0;
            screenY = 0;
        } else {
            screenX = (int) (bounds.left + (lastX - origin.x) / scale + 0.5);
            screenY = (int) (bounds.bottom - (lastY - origin.y) / scale + 0.5);
        }
        screen.set((int) screenX, (int) screenY);
        return screen;
    }

    public void fitView() {
        if (points.size() < 2) {
            return;
        }

        int maxX = 0;
        int maxY = 0;
        int minX = 0;
        int minY = 0;
        int j = points.size();

        // The first point seeds min and max; later points widen them, with X and Z truncated to
        // int.
        for (int i = 0; i < j; i++) {
            Incline_MagneticTranslationParameter p = points.get(i);
            if (i == 0) {
                minX = maxX = (int) p.getX();
                minY = maxY = (int) p.getZ();


            } else {
                minX = Math.min(minX, (int) p.getX());
                maxX = Math.max(maxX, (int) p.getX());
                minY = Math.min(minY, (int) p.getZ());
                maxY = Math.max(maxY, (int) p.getZ());
            }
        }
        // The larger units-per-pixel ratio lets both ranges fit at one scale, then 1.5 adds
        // margin. Example: X 0..400 and Z -100..500 on a 400-pixel area give 1.0 and 1.5, so scale
        // 2.25.
        double ratioX = ((maxX - minX) * 1) / ((double) bounds.width());
        double ratioY = ((maxY - minY) * 1) / ((double) bounds.height());
        if (ratioX > ratioY) {
            scale = ratioX;
        } else {
            scale = ratioY;
        }
        scale = scale * 1.5;

        // Centres the data: for the example, X gives 200 - 450 + 0.5, cast to -249; Z gives 200 -
        // 450 + 0.5, also -249.
        origin.x = (int) ((minX + maxX) / 2.0D - (bounds.width() * scale) / 2.0D + 0.5);
        origin.y = (int) ((maxY + minY) / 2.0D - (bounds.height() * scale) / 2.0D + 0.5);

        invalidate();
    }

    /**
     * Heads and labels are drawn only for exactly vertical (y) or horizontal (x) lines. Head size
     * is 5 pixels under a GeoMath.distance result of 100, otherwise a tenth of it.
     */
    public void drawArrow(Canvas canvas, Paint paint, float xStart, float yStart, float xEnd, float yEnd) {
        float arrowSize;
        canvas.drawLine(xStart, yStart, xEnd, yEnd, paint);
        double distance = GeoMath.distance(yEnd - yStart, 2.0D, Math.pow(xEnd - xStart, 2.0D));
        if (distance < 100.0D) {
            arrowSize = 5.0F;
        } else {
            arrowSize = (float) (distance / 10.0D);
        }
        if (xEnd == xStart) {
            // The strokes fall below the tip, so the head points up.
            canvas.drawLine(xEnd, yEnd, xEnd - arrowSize, yEnd + arrowSize, paint);
            canvas.drawLine(xEnd, yEnd, xEnd + arrowSize, yEnd + arrowSize, paint);
            canvas.drawText("y", xEnd, yEnd - arrowSize, paint);
        } else if (yEnd == yStart) {
            // The strokes trail left of the tip, so the head points right.
            canvas.drawLine(xEnd, yEnd, xEnd - arrowSize, yEnd - arrowSize, paint);
            canvas.drawLine(xEnd, yEnd, xEnd - arrowSize, yEnd + arrowSize, paint);
            canvas.drawText("x", xEnd + arrowSize, yEnd, paint);
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        this.canvas = canvas;
        if (!drawEnabled) {
            setBackgroundDrawable(background);
            return;
        }
        redPaint.setColor(Color.RED);
        lightBluePaint.setColor(Color.BLACK);
        axisPaint.setColor(Color.argb(255, 7, 200, 248));
        greenPaint.setColor(Color.GREEN);
        whitePaint.setColor(Color.WHITE);
        // Despite its name, lightBluePaint is set to black just above, so the whole view is filled
        // black.
        canvas.drawRect(0, 0, width, height, lightBluePaint);

        // draw axes
        int lineLength = 0;
        lineLength = Math.min(width, height);
        // On a 500-pixel square the axes run from (50,450) up to (50,300) and right to (200,450).
        drawArrow(canvas, axisPaint, width * 0.1f, height * 0.9f, width * 0.1f, height * 0.9f - lineLength * 0.3f);
        drawArrow(canvas, axisPaint, width * 0.1f, height * 0.9f, width * 0.1f + lineLength * 0.3f, height * 0.9f);

        // draw points
        markerPaint.setColor(Color.rgb(255, 0, 0));
        int size = markers.size();
        Incline_MagneticTranslationParameter p = new Incline_MagneticTranslationParameter();
        Point sP = new Point();
        for (int i = 0; i < size; i++) {
            p = markers.get(i);
            // Markers use Y for height, so they share the axis with points' Z values.
            toScreen((long) (p.getX()), (long) (p.getY()), sP);
            //draw as a cross
            canvas.drawLine(sP.x - 3, sP.y, sP.x + 3, sP.y, markerPaint);
            canvas.drawLine(sP.x, sP.y - 3, sP.x, sP.y + 3, markerPaint);
        }

        markerPaint.setColor(Color.rgb(255, 255, 255));
        p = new Incline_MagneticTranslationParameter();
        sP = new Point();
        size = points.size();
        for (int i = 0; i < size; i++) {
            p = points.get(i);
            // Points are drawn after markers, in white, on top of any overlapping red cross.
            toScreen((long) (p.getX()), (long) (p.getZ()), sP);
            canvas.drawLine(sP.x - 3, sP.y, sP.x + 3, sP.y, markerPaint);
            canvas.drawLine(sP.x, sP.y - 3, sP.x, sP.y + 3, markerPaint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The spec with the smaller size is used for both dimensions, keeping the view square.
        int square = MeasureSpec.getSize(widthMeasureSpec) < MeasureSpec.getSize(heightMeasureSpec) ? widthMeasureSpec : heightMeasureSpec;
        super.onMeasure(square, square);
        width = MeasureSpec.getSize(square);
        height = MeasureSpec.getSize(square);
        width = height = Math.min(width, height);
        // A 500-pixel square gives bounds 50..450 on both axes, a 10% inset per side.
        bounds.set((int) (0.1 * width), (int) (0.1 * height), (int) (0.9 * width), (int) (0.9 * height));

    }
}
