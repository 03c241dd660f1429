/*
 * Interface for drawing staking graphics onto a map canvas; draw receives a DrawContext bundling
 * canvas, view, screen projection, origin, overlay painter and text scale.
 */
package com.bratania.survey.teltanex;

import android.graphics.Canvas;

import app.files.Point3D;
import app.map.overlay.MapOverlayPainter;
import app.map.overlay.ScreenProjection;
import com.bratania.survey.DrawPanelViewBase;

/**
 * 点放样信息渲染支持类
 */
public interface TeltanexRenderer {

	/**
	 * 绘制时的上下文
	 */
	final class DrawContext {
		public Canvas canvas;
		public DrawPanelViewBase view;
		public ScreenProjection transform;
		public double rotation;
		public Point3D origin;
		public MapOverlayPainter projection;
		/**
		 * A value of zero or less makes the draw implementations set it to canvas width / 240 and
		 * write it back here.
		 */
		public float textScale;
	}
	
	/**
	 * 绘制
	 * @param drawContext 绘制上下文
	 */
	public void draw(DrawContext drawContext);
	
}
