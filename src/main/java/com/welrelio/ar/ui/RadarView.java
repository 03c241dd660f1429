/*
 * Draws a circular radar: four translucent discs in the theme's primary colour, two black lines
 * forming a 90° wedge that opens upward, an optional compass bitmap turned against the heading,
 * and a dot for each point closer than maxRange, placed by its angle and scaled distance. Callers
 * set points, heading, maxRange and compassEnabled directly. onMeasure sets size and center, which
 * onDraw depends on, so both are zero until the first measure. RadarMarkers holds the dot styles,
 * and the point flagged by isSelectedradar gets an extra orange dot.
 */
package com.welrelio.ar.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;

import com.welrelio.ar.WelrelioLine.Lines;
import com.welrelio.ar.point.Point;
import com.bratania.cube.v5.R;

import java.util.List;

import numeric.MathUtil;

public class RadarView extends View {
    public List<Point> points;
    public double heading;
    /**
     * Points at or beyond this distance get no dot; the value also divides the scaled radius when
     * a dot is placed.
     */
    public double maxRange;
    public final int arrowResId;
    public float center;
    /**
     * Resolved from the theme's primary-colour attribute; only its RGB is used, and each disc
     * supplies its own alpha.
     */
    public int accentColor;
    public Bitmap compassImage;
    public boolean compassEnabled;
    public List<Lines> lines;
    public int size;
    public RadarMarkers markers;
    public RadarView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        arrowResId = R.drawable.ar_arrow;
        size = 0;
        TypedValue typedValue = new TypedValue();
        Resources.Theme theme = context.getTheme();
        theme.resolveAttribute(ch.leica.sdk.R.attr.colorPrimary, typedValue, true);
        accentColor = typedValue.data;
        init();
    }

    public RadarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        arrowResId = R.drawable.ar_arrow;
        size = 0;
        TypedValue typedValue = new TypedValue();
        Resources.Theme theme = context.getTheme();
        theme.resolveAttribute(ch.leica.sdk.R.attr.colorPrimary, typedValue, true);
        accentColor = typedValue.data;
        init();
    }

    private void init() {
        markers = new RadarMarkers();
        maxRange = 500;
        heading = 0;
        compassImage = BitmapFactory.decodeResource(getResources(), arrowResId);
        compassEnabled = false;
    }

    public class RadarMarkers {
        /**
         * Stacks circles from outer to inner with rising alpha, so a faint halo fades into a solid
         * core: white with radii 7 to 3 for ordinary points (-1 is opaque white), and red with
         * radii 5 to 3 when selected.
         */
        void getMarkerPoint(Canvas c, float x, float y, boolean selected) {
            Paint markerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            if (!selected) { // radar marker
                markerPaint.setColor(0x04FFFFFF);
                c.drawCircle(x, y, 7, markerPaint);
                markerPaint.setColor(0x09FFFFFF);
                c.drawCircle(x, y, 6, markerPaint);
                markerPaint.setColor(0x66FFFFFF);
                c.drawCircle(x, y, 5, markerPaint);
                markerPaint.setColor(0x99FFFFFF);
                c.drawCircle(x, y, 4, markerPaint);
                markerPaint.setColor(-1);
                c.drawCircle(x, y, 3, markerPaint);
            } else { // Selected marker
                markerPaint.setColor(0x44FF0000);
                c.drawCircle(x, y, 5, markerPaint);
                markerPaint.setColor(0x33FF0000);
                c.drawCircle(x, y, 4, markerPaint);
                markerPaint.setColor(0xFFFF0000);
                c.drawCircle(x, y, 3, markerPaint);
            }
        }

        /**
         * An orange dot of radius 5 drawn over the normal marker of the radar-selected point.
         */
        void getSelectedMarkerPoint(Canvas c, float x, float y) {
            Paint markerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            markerPaint.setColor(0xFFE97034);
            c.drawCircle(x, y, 5, markerPaint);
            markerPaint.setColor(0xFFE97034);
            c.drawCircle(x, y, 4, markerPaint);
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Point selectedPoint = null;
        Paint radarPaint;
        // fondo circulos
        radarPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        String colorstring = String.format("#%06X", 0xFFFFFF & accentColor);
        int red = Color.red(accentColor);
        int green = Color.green(accentColor);
        int blue = Color.blue(accentColor);
        radarPaint.setColor(Color.argb(180, red, green, blue));
        // Radii use integer division: at size 400 they are 50, 100, 150 and 200 px, and at size
        // 405 the third is still 150 because size / 8 truncates to 50 first; each larger disc
        // blends over the smaller ones, so the centre collects the most colour.
        canvas.drawCircle(center, center, size / 8, radarPaint);
        radarPaint.setColor(Color.argb(125, red, green, blue));
        canvas.drawCircle(center, center, size / 4, radarPaint);
        radarPaint.setColor(Color.argb(80, red, green, blue));
        canvas.drawCircle(center, center, size / 8 * 3, radarPaint);
        radarPaint.setColor(Color.argb(40, red, green, blue));
        canvas.drawCircle(center, center, size / 2, radarPaint);

        radarPaint.setColor(0xFF00FF00);
        // The lines run from the rim at 45° and 135° to the centre, with y subtracted because
        // screen y grows downward; at size 400 and center 200 the right rim point is near (341,
        // 59).
        double x = center + ((size / 2) * Math.cos(Math.PI / 4));
        double y = center - ((size / 2) * Math.sin(Math.PI / 4));
        double x2 = center + ((size / 2) * Math.cos((Math.PI * 3) / 4));
        double y2 = center - ((size / 2) * Math.sin((Math.PI * 3) / 4));
        Paint linepaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        linepaint.setStrokeWidth(2);
        linepaint.setColor(0xFF000000);
        canvas.drawLine((float) x, (float) y, center, center, linepaint); // linea derecha
        canvas.drawLine((float) x2, (float) y2, center, center, linepaint); // linea izq

        canvas.drawCircle(center, center, 5, radarPaint); // punto verde
        radarPaint.setColor(0xFF000000); //negro
        radarPaint.setStrokeWidth(1);
        radarPaint.setStyle(Paint.Style.STROKE);
        canvas.drawCircle(center, center, (size / 2) - 1, radarPaint);
        // Compass image
        if (compassImage == null) {
            Log.d("compassangle", "rotation div null");
        }
        if (compassImage != null && compassEnabled) {
            Log.d("compassangle", "" + Double.toString(Math.toDegrees(heading)));
            Matrix matrix = new Matrix();
            RectF drawableRect = new RectF(0, 0, compassImage.getWidth(), compassImage.getHeight());
            RectF viewRect = new RectF(0, 0, getWidth(), getWidth());
            // Scales the bitmap to fit, centred, in a square as wide as the view; preRotate
            // applies the turn first, in bitmap coordinates, so the pivot is the bitmap's own
            // centre, and the negated radian heading turns the image against the device.
            matrix.setRectToRect(drawableRect, viewRect, Matrix.ScaleToFit.CENTER);
            matrix.preRotate((float) (-Math.toDegrees(heading)), compassImage.getWidth() / 2, compassImage.getHeight() / 2);

            canvas.drawBitmap(compassImage, matrix, null);
        }
        Log.d("compassangle", "ondraw");
        if (points != null) {
            for (Point p : points) {
                if (p.getDistance() < maxRange) {
                    if (markers != null) {
                        // The MathUtil.scale radius is divided by maxRange, and y is subtracted
                        // from center so that angles measured counter-clockwise from the right
                        // appear upward on screen.
                        double arRadius = MathUtil.scale(center, center, p.getDistance(), center);
                        double scaledDistance = arRadius / maxRange;
                        double markerYScaledPos = Math.sin(p.getAngle()) * scaledDistance;
                        double markerY = center - markerYScaledPos;
                        double markerX = center + (Math.cos(p.getAngle()) * scaledDistance);

                        // A point beyond maxRange never reaches this check, and if several points
                        // are flagged, the last one in list order wins.
                        if (p.isSelectedradar()) {
                            selectedPoint = p;
                        }
                        // The dot's colour follows isSelected, a flag separate from
                        // isSelectedradar.
                        markers.getMarkerPoint(canvas, (float) markerX, (float) (markerY), p.isSelected());
                    }
                }
            }
        }

        //selecciona punto en el radar
        if (selectedPoint != null) {
            // Uses the same placement as the loop, and is drawn after every dot so the highlight
            // stays on top.
            double arRadius = MathUtil.scale(center, center, selectedPoint.getDistance(), center);
            double scaledDistance = arRadius / maxRange;
            double markerYScaledPos = Math.sin(selectedPoint.getAngle()) * scaledDistance;
            double markerY = center - markerYScaledPos;
            double markerX = center + (Math.cos(selectedPoint.getAngle()) * scaledDistance);

            markers.getSelectedMarkerPoint(canvas, (float) markerX, (float) (markerY));
        }
        // Cube Position
        Paint selpaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        selpaint.setColor(0xFF0000FF);
        canvas.drawCircle(center, center, 5, selpaint);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The width alone sets size and so the disc radii, while center comes from the larger
        // side; the view always reports a square of that larger side.
        int w = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        int h = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
        size = w;
        int max = Math.max(w, h);
        center = max / 2;
        setMeasuredDimension(max, max);
    }
}
