/*
 * Holds a line as a list of points in sketch coordinates, with a color and a rotation. addPoint
 * grows the cached bounds when they are valid. translate shifts the points themselves, while
 * rotation is applied only when drawing, around the bounds center. XML holds a vertex count
 * followed by that many vertex elements.
 */
package com.bratania.photoandsketch;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;

import java.util.Iterator;
import java.util.LinkedList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;
import util.NumberParser;

public final class PolylineItem extends SketchItem
{
	protected LinkedList<PointF> points;

	public PolylineItem(SketchDocument edit)
	{
		super(edit, 3);
		points = new LinkedList<PointF>();
	}
	
	@Override
	public void release()
	{
		// After release the list is null, so the item must not be drawn or edited again.
		if (points != null)
		{
			points.clear();
			points = null;
		}
	}
	
	@Override
	public void draw(Canvas canvas, Paint paint)
	{
		super.draw(canvas, paint);
		
		// An empty list or a single point draws nothing beyond the selection frame.
		if (points.size() <= 1)
			return;
		
		// The pivot is the center of the unrotated bounds, the same point the frame uses, so the
		// line and its frame turn together.
		PointF pf = getCenter(canvas, paint);
		Matrix m = new Matrix();
		m.preRotate(rotation, pf.x, pf.y);
		
		Path p0 = new Path();
		boolean isFirst = true;
		for (PointF p : points)
		{
			if (isFirst)
			{
				isFirst = false;
				p0.moveTo(p.x, p.y);
			}
			else
			{
				p0.lineTo(p.x, p.y);
			}
		}
		
		// The shared paint still holds the base frame's red at width 2, so it is reset here.
		paint.setColor(color);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(3.0f);
		paint.setPathEffect(null);
		p0.transform(m);
		canvas.drawPath(p0, paint);
	}

	@Override
	protected void updateBounds(Canvas canvas, Paint paint)
	{
		// An empty list gives a zero rectangle at the origin.
		if (points.size() == 0)
		{
			bounds.set(0, 0, 0, 0);
		}
		else
		{
			final Iterator<PointF> it = points.iterator();
			PointF pf = it.next();
			bounds.set(pf.x, pf.y, pf.x, pf.y);
			
			while (it.hasNext())
			{
				pf = it.next();
				bounds.union(pf.x, pf.y);
			}
		}
		
		boundsValid = true;
	}

	@Override
	protected void translate(float dx, float dy)
	{
		if (points.size() > 0)
		{
			for (PointF p : points)
			{
				p.x += dx;
				p.y += dy;
			}
			if (boundsValid)
				bounds.offset(dx, dy);
		}
	}

	@Override
	public boolean writeXml(XmlSerializer s)
	{
		try
		{
			s.startTag(null, "polyline");
			
			s.attribute(null, "color", String.valueOf(color));
			s.attribute(null, "rotation", String.valueOf(rotation));
			s.attribute(null, "numvertices", String.valueOf(points.size()));
			
			for (PointF pf : points)
			{
				s.startTag(null, "vertex");
				s.attribute(null, "x", String.valueOf(pf.x));
				s.attribute(null, "y", String.valueOf(pf.y));
				s.endTag(null, "vertex");
			}
			
			s.endTag(null, "polyline");
			return false;
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			return true;
		}
	}

	public void addPoint(float x, float y)
	{
		// Bounds are extended only when already valid; otherwise updateBounds picks this point up
		// from the list later.
		if (boundsValid)
			bounds.union(x, y);
		points.add(new PointF(x, y));
	}

	public boolean readXml(XmlPullParser p)
	{
		try
		{
			p.require(XmlPullParser.START_TAG, null, "polyline");
			
			color = NumberParser.parseInt(p.getAttributeValue(null, "color"), 0xFF0000FF);
			rotation = NumberParser.parseFloat(p.getAttributeValue(null, "rotation"), 0);
			int numVertices = NumberParser.parseInt(p.getAttributeValue(null, "numvertices"), 0);
			
			if (numVertices > 0)
			{
				float x, y;
				// Exactly numVertices vertex elements are read, a missing count reading as 0. The
				// tag after them must close the polyline.
				for (int i = 0; i < numVertices; ++i)
				{
					p.nextTag();
					p.require(XmlPullParser.START_TAG, null, "vertex");
					x = NumberParser.parseFloat(p.getAttributeValue(null, "x"), 0);
					y = NumberParser.parseFloat(p.getAttributeValue(null, "y"), 0);
					// Points are appended to any already in the list.
					addPoint(x, y);
					p.nextTag();
					p.require(XmlPullParser.END_TAG, null, "vertex");
				}
			}
			
			p.nextTag();
			p.require(XmlPullParser.END_TAG, null, "polyline");
			
			return false;
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			return true;
		}
	}

}
