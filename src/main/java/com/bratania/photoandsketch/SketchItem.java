/*
 * Abstract base for sketch items. It keeps the owning document, a type code, color, rotation and a
 * lazily computed bounding box guarded by boundsValid. Subclasses supply bounds, translation,
 * release and XML writing. The base draws a dashed selection frame, gives the bounds center used
 * as the rotation pivot, and invalidates the bounds after each move.
 */
package com.bratania.photoandsketch;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;

import org.xmlpull.v1.XmlSerializer;

import unnamed.AntennaCodes;

public abstract class SketchItem
{
	protected SketchDocument editor;
	protected int type;
	protected int color;
	protected float rotation;
	
	protected RectF bounds;
	protected boolean boundsValid;
	
	public SketchItem(SketchDocument edit, int type)
	{
		editor = edit;
		this.type = type;
		color = 0xFF0000FF;
		rotation = 0.0f;
		bounds = new RectF();
		boundsValid = false;
	}

	public abstract void release();

	protected abstract void updateBounds(Canvas canvas, Paint paint);
	
	protected abstract void translate(float dx, float dy);
	
	public abstract boolean writeXml(XmlSerializer serializer);
	
	public void draw(Canvas canvas, Paint paint)
	{
		int activityMode = editor.mode;
		int w = AntennaCodes.ordinal(activityMode);
		// The frame is drawn only when the mode's ordinal is 1 or 3 and this item is the selected
		// one.
		if (w != 1 && w != 3)
			return;
		
		if (editor.selectedItem != this)
			return;
		
		if (!boundsValid)
		{
			updateBounds(canvas, paint);
		}
		
		// The padding is 5 px on each side. The eight pairs trace the four edges in turn,
		// repeating the shared corners.
		final float h = 5.0f;
		float[] points = new float[] { bounds.left - h, bounds.top - h,
				bounds.right + h, bounds.top - h,
				bounds.right + h, bounds.top - h,
				bounds.right + h, bounds.bottom + h,
				bounds.right + h, bounds.bottom + h,
				bounds.left - h, bounds.bottom + h,
				bounds.left - h, bounds.bottom + h,
				bounds.left - h, bounds.top - h };
		
		PointF center = getCenter(canvas, paint);
		Matrix m = new Matrix();
		// Turning the corners about the center makes the frame follow the item's rotation, since
		// the bounds themselves stay unrotated.
		m.preRotate(rotation, center.x, center.y);
		m.mapPoints(points);
		
		Path p = new Path();
		
		p.moveTo(points[0], points[1]);
		for (int i = 2; i < points.length; i += 2)
		{
			p.lineTo(points[i], points[i+1]);
		}
		
		paint.setColor(0xFFFF0000);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(2.0f); 
		paint.setPathEffect(editor.dashEffect);
		
		// In mode 4 a line also joins the selection's center to the touch point.
		if (activityMode == 4)
		{
			RectF srcBounds = new RectF();
			p.computeBounds(srcBounds, false);
			p.moveTo(srcBounds.centerX(), srcBounds.centerY());
			PointF pf = new PointF(editor.touchX, editor.touchY);
			p.lineTo(pf.x, pf.y);
		}
		
		canvas.drawPath(p, paint);
		// Clearing the path effect keeps the dash out of later drawing with the shared paint.
		paint.setPathEffect(null);
	}

	public PointF getCenter(Canvas canvas, Paint paint)
	{
		if (!boundsValid)
		{
			updateBounds(canvas, paint);
		}
		return new PointF(bounds.centerX(), bounds.centerY());
	}
	
	public void move(float dx, float dy)
	{
		translate(dx, dy);
		// Cleared after translate so that the next draw or getCenter rebuilds the bounds.
		boundsValid = false;
	}
	
	public void rotate(float da)
	{
		rotation += da;
	}
	
}
