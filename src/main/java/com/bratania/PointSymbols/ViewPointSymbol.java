package com.bratania.PointSymbols;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.bratania.cube.config.BoundingBox;

import app.dxf.shapes.LayerConfigManager;
import app.files.Point2D;
import app.map.overlay.ScreenProjection;

/**
 * Shows one point symbol, fitted and centred in the view and turned by getSymbolAngle.
 */
public class ViewPointSymbol extends View {

    private PointSymbol symbol = null;
    private final ScreenProjection projection = new ScreenProjection("viewpointsymbol");
    private final Paint pointPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ViewPointSymbol(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ViewPointSymbol(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setSymbol(PointSymbol symbol) {
        this.symbol = symbol;
        invalidate();
    }

    /** Same as setSymbol (the CAD layer list calls it so). */
    public void setPointSymbol(PointSymbol symbol) {
        setSymbol(symbol);
    }

    /** Degrees the symbol is turned by; the symbol's own angle. */
    protected double getSymbolAngle() {
        return symbol == null ? 0.0 : symbol.getAngle(false);
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (symbol == null || getWidth() <= 0 || getHeight() <= 0)
            return;
        BoundingBox bounds = symbol.getBounds();
        double w = Math.max(bounds.getWidth(), 1e-6);
        double h = Math.max(bounds.getHeight(), 1e-6);
        projection.setViewSize(new Rect(0, 0, getWidth(), getHeight()));
        projection.setScale(0.8 * Math.min(getWidth() / w, getHeight() / h));
        projection.setRotationInverted(getSymbolAngle());
        // PointSymbol.draw places the symbol origin at the screen position of world (0, 0); this
        // centre puts the middle of the bounds in the middle of the view.
        projection.setCenter(new Point2D((bounds.minX + bounds.maxX) * 0.5, -(bounds.minY + bounds.maxY) * 0.5));

        LayerConfigManager.DrawState state = new LayerConfigManager.DrawState();
        state.setTarget(canvas);
        state.renderer = projection;
        state.hasAlpha = true;
        symbol.draw(projection, state);
    }

    /** Marks a point given in symbol coordinates with a filled dot of the given colour. */
    protected void drawPoint(Canvas canvas, Point2D point, int color) {
        if (symbol == null || point == null)
            return;
        Point2D origin = projection.worldToScreen(0.0, 0.0, new Point2D());
        float scale = (float) projection.getScale();
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);
        matrix.postRotate((float) projection.getRotation());
        matrix.postTranslate((float) origin.xCoord, (float) origin.yCoord);
        float[] xy = {(float) point.xCoord, (float) point.yCoord};
        matrix.mapPoints(xy);
        pointPaint.setColor(color);
        pointPaint.setStyle(Paint.Style.FILL);
        canvas.drawCircle(xy[0], xy[1], 6f, pointPaint);
    }
}
