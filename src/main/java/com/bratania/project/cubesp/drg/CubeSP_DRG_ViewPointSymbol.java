/*
 * Draws one stored point in red on top of the base point-symbol view, except in the layout editor,
 * with the symbol angle fixed at 0. setPoint changes the stored point in place but does not
 * request a redraw.
 */
package com.bratania.project.cubesp.drg;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;

import com.bratania.PointSymbols.ViewPointSymbol;

import app.files.Point2D;

public class CubeSP_DRG_ViewPointSymbol extends ViewPointSymbol {

    private Point2D point = null;

    public CubeSP_DRG_ViewPointSymbol(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Each constructor creates the point, so setPoint and onDraw never see null.
        point = new Point2D();
    }
    
    public CubeSP_DRG_ViewPointSymbol(Context context, AttributeSet attrs, int style) {
        super(context, attrs, style);
        point = new Point2D();
    }

    protected void setPoint(double x, double y)  {
        this.point.xCoord = x;
        this.point.yCoord = y;
    }

    @Override
    protected double getSymbolAngle() {
        return 0;
    }
    
    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (!isInEditMode()) {
            drawPoint(canvas, point, Color.RED);
        }
    }
}
