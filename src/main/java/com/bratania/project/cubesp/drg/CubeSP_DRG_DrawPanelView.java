package com.bratania.project.cubesp.drg;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.util.AttributeSet;

import com.bratania.PointSymbols.PointSymbol;
import com.bratania.PointSymbols.SymbolListManager;
import com.bratania.project.data.PointLayer;
import com.bratania.project.data.SurveyPoint;
import com.bratania.survey.DrawPanelView;

import app.files.Point2D;
import app.files.Point3D;

import app.dxf.shapes.DrawingLayer;
import app.dxf.shapes.LayerConfigManager;
import app.map.overlay.ScreenProjection;

import gnss.solution.SolutionManager;

/**
 * Draws the dredge symbol at pointSource's position, turned to that point's symbol angle, on top
 * of the base drawing.
 */
public class CubeSP_DRG_DrawPanelView extends DrawPanelView {
	SurveyPoint pointSource;
	/**
	 * Create a DrawPanelView with a given XML configuration
	 * 
	 * @param context Current context definition
	 * @param attrs Attributes container class
	 */
	
	public CubeSP_DRG_DrawPanelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Both constructors must install a DredgePointerDrawer, because draw2D casts labelStyle to
		// it unconditionally.
		labelStyle = new DredgePointerDrawer();
	}

	/**
	 * Create a DrawPanelView with a given XML configuration and a given Style
	 * reference
	 *
	 * @param context
	 *            Current context definition
	 * @param attrs
	 *            Attributes container class
	 * @param defStyle
	 *            Default style layer
	 */
	public CubeSP_DRG_DrawPanelView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		labelStyle = new DredgePointerDrawer();
	}

	@Override
	protected void draw2D(Canvas c) {

		super.draw2D(c);

		Point3D dp = SolutionManager.getInstance().getLocalPositionLocked();

		labelStyle.drawDirectionMarker(this, scene, c, dp);

		DredgePointerDrawer drawer = (DredgePointerDrawer) labelStyle;
		SurveyPoint source = pointSource;
		if (source != null) {
			// the dredge symbol is created on first use
			if (drawer.dredgeSymbol == null) {
				// Created once and reused on later frames.
				drawer.viewport = new ScreenProjection("drg-selectedpt");
				drawer.dredgeSymbol = DredgeUtils.createDredgeSymbol();
			}
			source.getCoordinates2D();
			source.getSymbol().getAngle(false);
			Point2D position = source.getCoordinates2D();
			Point screenPoint = scene.toScreenPoint(position.yCoord, position.xCoord);
			drawer.dredgeSymbol.setAngle(source.getSymbol().getAngle(false));
			PointLayer.getInstance();
			PointSymbol symbol = drawer.dredgeSymbol;
			ScreenProjection transform = drawer.viewport;
			if (symbol != null) {
				double scale = symbol.getScale(true);
				double angle = symbol.getAngle(true);
				Point2D origin = symbol.getPoint(true);
				// The symbol's own scale is multiplied by the scene scale.
				transform.setScale(scene.getScale() * scale);
				transform.setCenter(origin);
				transform.setRotation(angle);
				transform.setOrigin(new Point2D(screenPoint.x, screenPoint.y));
				LayerConfigManager.DrawState options = new LayerConfigManager.DrawState();
				options.setTarget(c);
				options.renderer = transform;
				options.hasAlpha = true;
				double size = symbol.getDiagonal();
				// draw the full symbol only while it stays smaller than twice the view width
				if ((int) (scene.getScale() * size) < getWidth() * 2) {
					symbol.draw(transform, options);
				} else {
					DrawingLayer graphic = symbol.getSymbol();
					if (graphic != null) {
						graphic.draw(transform, options);
					}
				}
			}
		}
	}

	/**
	 * Returns the store's symbol 2, or null when labelStyle is not a DredgePointerDrawer.
	 */
	protected PointSymbol getPointSymbol() {
		if (labelStyle instanceof DredgePointerDrawer)
			return SymbolListManager.getInstance().getSymbol(2);
		else
			return null;
	}

}
