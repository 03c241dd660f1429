/*
 * Draws CAD entities and helper marks onto an Android canvas with one shared Paint. Points pass
 * through the inherited transformPoint and then the ScreenProjection to reach pixels. Callers set
 * an entity with setEntity and call drawEntity, which chooses arc, circle or polyline by the
 * entity's type code, and each drawing method returns this so calls chain. The inherited enabled
 * flag gates drawEntity and drawLine, and through it drawPolyline, but not drawPoint or drawAngle.
 */
package cogo;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;

import com.bratania.CAD.ElementList;

import app.files.Point2D;
import app.files.Point3D;

import app.graphics.ArcTracker;

import cad.model.ArcShape;
import cad.model.CircleTool;
import cad.model.Entity;
import cad.model.Polyline;

import app.map.overlay.ScreenProjection;

public class ShapeRenderer extends EntityTransform {

	protected final Canvas canvas;
	protected final ScreenProjection view;
	protected final Paint paint;
	
	public ShapeRenderer(Canvas canvas, ScreenProjection view, Paint paint) {
		this.canvas = canvas;
		this.view = view;
		this.paint = paint;
	}
	
	protected Entity entity = null;

	public ShapeRenderer drawEntity() {
		if (entity != null) {
        	// A type code other than 2, 3 or 4, or an entity whose class does not match its code,
        	// draws nothing.
        	switch (entity.getType()) {
        	case 4: // arc
	        	if (enabled && entity instanceof ArcShape) {
		    		ArcTracker arc = ((ArcShape)entity).createPath();
	        		if (arc != null) {
	        			Point2D c = transformPoint(arc.center);
			        	double radius = arc.radius * scale;
			        	double degStart = Math.toDegrees(arc.startAngle + rotationAngle);
			        	double degEnd   = Math.toDegrees(arc.endAngle + rotationAngle);
			        	// Example: a clockwise arc from 30° to 90° gives degInc 60, which the next
			        	// test turns into 300; a counter-clockwise arc from 90° to 30° also gives
			        	// 60 and then 300.
			        	double degInc = 0;
			        	if (arc.clockwise) degInc = degEnd - degStart;
			        	else degInc = degStart - degEnd;
			        	// canvas arc angles run clockwise, so the start angle is mirrored
			        	if (degInc > 0) degInc = 360 - degInc;
	        			Point ptTopLeft = view.toScreenPoint(c.yCoord - radius, 
	        					c.xCoord - radius);
	        			Point ptBottomRight = view.toScreenPoint(c.yCoord + radius, 
	        					c.xCoord + radius);
	        			RectF r = new RectF(ptTopLeft.x, ptBottomRight.y, 
	        					ptBottomRight.x, ptTopLeft.y);
	        			canvas.drawArc(r, (float)(360 - degStart), (float)degInc, false, paint);
	        		}
	        	}
	        	break;
			case 3: // circle
	        	if (this.enabled) {
	        		if (entity instanceof CircleTool) {
		    			CircleTool cir = (CircleTool)entity;
		    			// dummy is handed to getDistanceTo and then used as the centre; the circle
		    			// is drawn only when the returned radius is positive.
		    			Point3D dummy = new Point3D();
		        		double radius = cir.getDistanceTo(dummy);
		        		if (radius > 0) {
			    			Point2D c = transformPoint(dummy);
			    			Point2D screen = new Point2D();
			    			view.worldToScreen(c.xCoord, c.yCoord, screen);
			    			// The world radius is multiplied by the inherited scale before
			    			// conversion to a screen length.
			    			radius = view.toScreenLength(radius * scale);
		    				canvas.drawCircle((float)screen.xCoord, (float)screen.yCoord, 
		    						(float)radius, paint);
		    			}
		    		}
	        	}
	        	break;
			case 2: // polyline
	        	if (this.enabled && entity instanceof Polyline) {
		    		Polyline polyline = (Polyline)entity;
		    		ElementList vertices = polyline.getOutlineVertices();
		        	this.drawPolyline(vertices);
	        	}
	        	break;
			}
	    }
	    return this;
	}
	
	/**
	 * Draws a translucent filled wedge around the screen position of the inherited scaleCenter,
	 * from the direction of ptA to that of ptB, plus both arms when drawLines is set. Returns the
	 * signed sweep in degrees, or 0 when any of the three points is null.
	 */
	protected double drawAngle(Point2D ptA, Point2D ptB, boolean drawLines) {
		double sweep = 0;
		if (scaleCenter != null && ptA != null && ptB != null) {
			Point pt1 = view.toScreenPoint(scaleCenter);
			Point pt2 = view.toScreenPoint(ptA);
			Point pt3 = view.toScreenPoint(ptB);
    		RectF r = new RectF();
    		if (drawLines) {
    			canvas.drawLine(pt1.x, pt1.y, pt2.x, pt2.y, paint);
    			canvas.drawLine(pt1.x, pt1.y, pt3.x, pt3.y, paint);
    		}
    		double dxa = pt2.x - pt1.x;
    		double dya = pt2.y - pt1.y;
    		double dxb = pt3.x - pt1.x;
    		double dyb = pt3.y - pt1.y;
    		// The wedge radius is two thirds of the shorter arm: arms of 100 and 60 pixels give
    		// 39.6.
    		double radius = 0.66 * Math.min(Math.sqrt(dxa*dxa + dya*dya), Math.sqrt(dxb*dxb + dyb*dyb));
    		double start = Math.toDegrees(Math.atan2(dya, dxa));
    		double finish = Math.toDegrees(Math.atan2(dyb, dxb));
    		sweep = finish - start;
    		// Keeps the sweep within -180..180 so the smaller angle is drawn: start 170 and finish
    		// -170 give -340, corrected to 20.
    		if (sweep > 180) sweep -= 360;
    		if (sweep < -180) sweep += 360;
    		r.set((float)(pt1.x - radius), (float)(pt1.y - radius), 
    				(float)(pt1.x + radius), (float)(pt1.y + radius));
    		Paint p = paint;
    		int argb = p.getColor();
    		Paint.Style style = p.getStyle();
    		// The mask keeps the RGB and caps alpha at 0x40, so an opaque colour is drawn at about
    		// a quarter opacity.
    		p.setColor(0x40FFFFFF & argb);
    		p.setStyle(Paint.Style.FILL);
    		canvas.drawArc(r, (float)start, (float)sweep, true, p);
    		// The colour and style are restored afterward.
    		p.setColor(argb);
    		p.setStyle(style);
		}
		return sweep;
	}
	    
	/**
	 * radius is in screen pixels and is not scaled with the view.
	 */
	public ShapeRenderer drawPoint(Point2D position, float radius) {
		Point2D orig = position;
        orig = transformPoint(orig);
		Point pt = view.toScreenPoint(orig);
		canvas.drawCircle(pt.x, pt.y, radius, paint);
	    return this;
	}
	
	public ShapeRenderer drawLine(Point2D xy0, Point2D xy1) {
	    if (this.enabled && xy0 != null && xy1 != null) {
			Point2D p0 = transformPoint(xy0);
			Point2D p1 = transformPoint(xy1);
			Point pt0 = view.toScreenPoint(p0);
			Point pt1 = view.toScreenPoint(p1);
			canvas.drawLine(pt0.x, pt0.y, pt1.x, pt1.y, paint);
	    }
	    return this;
	}

	/**
	 * Joins consecutive vertices through drawLine; the last vertex is not joined back to the
	 * first, and fewer than two vertices draw nothing.
	 */
	public ShapeRenderer drawPolyline(ElementList vertices) {
    	Point2D pt = null;
    	if (vertices.size() > 0) {
	    	pt = vertices.get(0).getPositionCopy();
	    	for (int i = 1; i < vertices.size(); i++) {
	    		Point2D next = vertices.get(i).getPositionCopy();
	    		drawLine(pt, next);
	    		pt = next;
	    	}
    	}
	    return this;
	}
	
	public ShapeRenderer setEntity(Entity entity) {
		this.entity = entity;
		return this;
	}

}
