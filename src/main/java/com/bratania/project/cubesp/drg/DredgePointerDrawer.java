/*
 * Paints the dredge symbol on the map at the filtered track position, turned by the heading offset
 * from the shared GNSS solution. The constructor builds the symbol from the settings and keeps its
 * configured angle minus 90 as a base. Each draw sets the symbol's angle, aims a reusable
 * projection at the symbol's reference point and the screen position, then draws either the whole
 * symbol or only its drawing layer, depending on its size on screen.
 */
package com.bratania.project.cubesp.drg;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;

import com.bratania.PointSymbols.PointSymbol;
import com.bratania.project.data.PointLayer;
import com.bratania.survey.DrawPanelViewBase;

import app.files.Point2D;
import app.files.Point3D;
import app.map.overlay.MapOverlayPainter;
import app.map.overlay.ScreenProjection;
import app.dxf.shapes.DrawingLayer;
import app.dxf.shapes.LayerConfigManager;
import gnss.solution.SessionHandle;
import gnss.solution.SolutionManager;
import app.tracking.TrackFilter;
import app.tracking.TrackFilterManager;

public class DredgePointerDrawer extends MapOverlayPainter
{
    ScreenProjection viewport;
    
    double baseAngle = 0;
    
    PointSymbol dredgeSymbol = null;
        PointSymbol altSymbol = null;

        /**
         * Reused on every draw and set up afresh each time, so it holds nothing between draws.
         */
        ScreenProjection drgState = new ScreenProjection("drg");
	
	public DredgePointerDrawer()
	{
		super();

            dredgeSymbol = DredgeUtils.createDredgeSymbol();
            // A configured dredge angle of 30 gives a base of -60.
            baseAngle = dredgeSymbol.getAngle(false) - 90.0;
        }
	
	/**
             * Draws the dredge symbol at the filtered position, rotated by the current heading offset.
         */
    @Override
    public void drawDirectionMarker(DrawPanelViewBase parent, ScreenProjection ownaltplan, Canvas graphics, Point3D selpoint)
        {
            parent.getOrientationRadians(true);

            TrackFilter filter = TrackFilterManager.getInstance().getFilter(1);

            // Nothing is drawn until track filter 1 has a valid position.
            if (!filter.isValid()) {
                return;
            }

            double driveKF;
            SessionHandle handle = SolutionManager.getSharedInstance();
            try {
                // The heading offset is read under the traced solution lock, and the trace is
                // ended in finally even if the read fails.
                driveKF = ((SolutionManager) handle).lockWithTrace("DrawPointerWithOrientationByLastPositions()")
                        .applyPrimaryOffset(0.0);
            } finally {
                ((SolutionManager) handle).traceLock.end("DrawPointerWithOrientationByLastPositions()");
            }

            double phiG = (driveKF);

            Point2D point = filter.getPosition();
            // The projection is given the y coordinate first and then x.
            Point screenPoint = ownaltplan.toScreenPoint(point.yCoord, point.xCoord);

            // With a base of -60 and an offset of 15 the symbol is drawn at -45.
            dredgeSymbol.setAngle(baseAngle + phiG);
            PointSymbol symbol = dredgeSymbol;
            

            // draw it
            PointLayer.getInstance();

            ScreenProjection renderer = drgState;

            if (symbol != null) {
                double scale = symbol.getScale(true);
                double rotation = symbol.getAngle(true);
                Point2D p = symbol.getPoint(true);
                
                // The symbol's own scale is multiplied by the view scale, its reference point
                // becomes the projection centre, and the screen position becomes the origin.
                renderer.setScale(ownaltplan.getScale() * scale);
                renderer.setCenter(p);
                renderer.setRotationInverted(rotation);
                renderer.setOrigin( new Point2D(screenPoint.x, screenPoint.y));
                
                LayerConfigManager.DrawState state = new LayerConfigManager.DrawState();
                state.setTarget( graphics );
                state.renderer = renderer;
                state.hasAlpha = true;

                // draw the simplified layer when the symbol is larger than twice the view width
                double symbolDiagonalMM = symbol.getDiagonal();
                // At view scale 4 a symbol diagonal of 300 gives 1200 pixels; on a view 500 wide
                // the limit is 1000, so only the drawing layer is drawn.
                int symbolDiagonal = (int) (ownaltplan.getScale() * symbolDiagonalMM);
                
                state.levelIndex = Color.RED;
                
                if (symbolDiagonal < parent.getWidth() * 2) {
                    symbol.draw(renderer, state);
                } else {
                    DrawingLayer drawingLayer = symbol.getSymbol();
                    if (drawingLayer != null) {
                        drawingLayer.draw(renderer, state);
                    }
                }
            }
	}
}
