/*
 * Draws map overlay graphics onto an Android Canvas: a red position and heading marker taken from
 * the tracking filter, a filled circle sized from a projected offset, a blue line with optional
 * yellow dashes and an arrowhead, and a yellow-on-black compass ring or direction sector with a
 * knob. Geographic points reach the screen through a ScreenProjection, and shapes are turned with
 * cosine and sine pairs fed to GeoMath.cross and GeoMath.mixedProduct. Every method draws with the
 * one shared paint field and leaves its style, color, width and path effect set afterwards, so
 * calls on one instance change each other's starting paint state.
 */
package app.map.overlay;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.RectF;

import com.bratania.survey.DrawPanelViewBase;

import app.drawing.CanvasMirror;
import app.files.GeoMath;
import app.files.Line;
import app.files.Point2D;
import app.files.Point3D;
import app.math.AngleMath;
import app.tracking.TrackFilter;
import app.tracking.TrackFilterManager;

public class MapOverlayPainter {

	// --------------------------------------------------------------------------
    //
    // Constants & enums
    //
	// --------------------------------------------------------------------------
    
	public static final int STYLE_NONE = 0x0000;
	public static final int STYLE_POINT = 0x0001;
	
	// --------------------------------------------------------------------------
    //
    // Properties & variables
    //
	// --------------------------------------------------------------------------
	
	protected final Paint paint = new Paint();
	
	// --------------------------------------------------------------------------
	//
	// Methods
	//
	// --------------------------------------------------------------------------
	
	/// <summary>
	/// Draws motion track marker on canvas.
	/// </summary>
	public void drawDirectionMarker(DrawPanelViewBase panel, ScreenProjection screenProjection, Canvas canvas, Point3D offset) {
	
		// Uses the filter returned for 1; the marker is skipped when that filter is absent or not
		// valid, so nothing is drawn before a usable position exists.
		TrackFilter posFilter = TrackFilterManager.getInstance().getFilter(1);
		
		if (posFilter == null) return;		
		if (!posFilter.isValid()) return;		
		
		int w = canvas.getWidth();
		// Size factor relative to a 240 pixel wide canvas, computed in double so it is not
		// truncated: a 720 pixel canvas gives kw = 3, a 1080 pixel canvas gives 4.5.
		float kw = (float)(w / 240.0);
		
		/// Direction marker -----------------------------------------------------
		
		// Drawing direction motion track marker on map:
		Point2D position2d = posFilter.getPosition(); 
				
		// The projection is given yCoord first and xCoord second, the same latitude-then-longitude
		// order drawCircleMarker uses.
		Point center = screenProjection.toScreenPoint(position2d.yCoord, position2d.xCoord); 		
		
		// An unreliable position replaces the filled, heading-turned arrowhead with two unfilled
		// rings that show no direction.
		boolean lastPosUnreliable = posFilter.isUnreliable();
		
		paint.setColor(Color.rgb(255, 0, 0));
		paint.setAntiAlias(true);
		
		if (lastPosUnreliable) {
			// To show that position is unreliable, drawing marker not as triangle, but as empty circle:
			paint.setStyle(Style.STROKE);		
			
			// Half of kw but never under 4 pixels; with kw = 3 this gives 4, and only canvases
			// wider than 1920 pixels (kw over 8) get a thicker stroke.
			float strokeWidth = kw / 2f;			
			if (strokeWidth < 4) strokeWidth = 4;  
			paint.setStrokeWidth(strokeWidth);
			
			// Outer ring of radius 6 * kw and an inner ring of radius kw, e.g. 18 and 3 pixels at
			// kw = 3.
			canvas.drawCircle(center.x, center.y, 6f * kw, paint);		
			canvas.drawCircle(center.x, center.y, 1f * kw, paint);
		
		} else {
			// The arrowhead is first built pointing along screen +x from center; with kw = 3, size
			// = 27, so the tip sits 54 pixels right of center and both back corners 70 pixels
			// behind the tip, 16 above and below, using integer division.
			int size = (int)(9f * kw);
			Point[] points = new Point[3];
			
			points[0] = new Point();
			points[0].x = center.x + 2 * size;
			points[0].y = center.y;
			
			points[1] = new Point();
			points[1].x = points[0].x - (size * 13) / 5;
			points[1].y = points[0].y - (size * 3) / 5;
			
			points[2] = new Point();
			points[2].x = points[0].x - (size * 13) / 5;
			points[2].y = points[0].y + (size * 3) / 5;
			
			// Four segments for drawLines, two floats per endpoint: tip to upper corner, upper
			// corner to center, center to lower corner, lower corner back to tip; the center lies
			// ahead of the back corners, which gives a notched arrowhead.
			float[] pointsFloat = new float[16];
			pointsFloat[0] = points[0].x;
			pointsFloat[1] = points[0].y;
			pointsFloat[2] = points[1].x;
			pointsFloat[3] = points[1].y;
			
			pointsFloat[4] = points[1].x;
			pointsFloat[5] = points[1].y;
			pointsFloat[6] = center.x;
			pointsFloat[7] = center.y;
			
			pointsFloat[8] = center.x;
			pointsFloat[9] = center.y;
			pointsFloat[10] = points[2].x;
			pointsFloat[11] = points[2].y;
			
			pointsFloat[12] = points[2].x;
			pointsFloat[13] = points[2].y;
			pointsFloat[14] = points[0].x;
			pointsFloat[15] = points[0].y;
			
			// The heading is treated as radians, converted to degrees and offset by the
			// projection's inverse rotation, which is therefore taken in degrees, then converted
			// back for cos and sin.
			double heading = posFilter.getHeading();
			heading = Math.toDegrees(heading); 			
			
			double rotation = screenProjection.getRotationInverse();
			heading += rotation;			
			
			double angle = Math.toRadians(heading);
			double cosRot = Math.cos(angle);
			double sinRot = Math.sin(angle);
			
			
			// Every endpoint is turned about center by the combined angle, with the sine passed
			// negated to GeoMath.rotateX and rotateY.
			for (int i = 0; i < 16; i += 2) {
			
				double x = GeoMath.rotateX(pointsFloat[i + 0], pointsFloat[i + 1], center.x, center.y, cosRot, -sinRot);
				double y = GeoMath.rotateY(pointsFloat[i + 0], pointsFloat[i + 1], center.x, center.y, cosRot, -sinRot); 
				
				pointsFloat[i + 0] = (float)x;
				pointsFloat[i + 1] = (float)y;
			}		
			
			paint.setStyle(Style.STROKE);
			
			float strokeWidth = kw / 2f;		
			if (strokeWidth < 4) strokeWidth = 4;  
			paint.setStrokeWidth(strokeWidth);
			
			// The outline is stroked in opaque red first, then the same shape is filled with
			// translucent red (alpha 92) on top.
			canvas.drawLines(pointsFloat, paint); 
			
			paint.setColor(Color.argb(92, 255, 40, 40));
			paint.setStyle(Style.FILL);
			
			// Creating and initializing Path object: 			
			Path path = new Path();
			// The fill path visits all eight stored endpoints in order, repeating shared vertices,
			// so it traces the same notched outline drawLines drew.
			path.moveTo(pointsFloat[0], pointsFloat[1]);
			
			for (int i = 2; i < 16; i += 2) {
			
				path.lineTo(pointsFloat[i + 0], pointsFloat[i + 1]);
			}
			
			canvas.drawPath(path, paint);
			
			paint.setStyle(Style.STROKE);
		}
	}
	
	/**
	 * Draws "light" circle marker on screen.
	 */
	public void drawCircleMarker(ScreenProjection screenProjection,
								 Canvas canvas, double centerLongitude, double centerLatitude, double diameterInMeters, int color) {
	
		// The radius is measured on screen: the center and a point with diameterInMeters added to
		// the longitude argument are projected, and their horizontal pixel distance is used as the
		// circle's radius.
		Point center = screenProjection.toScreenPoint(centerLatitude, centerLongitude);				
		Point point1 = screenProjection.toScreenPoint(centerLatitude, centerLongitude + diameterInMeters);
		float scale = (float)Math.abs(point1.x - center.x);
		
		// Circles of 3 pixels or less are skipped; larger ones get a fill and then an 8 pixel
		// outline, both in the given color.
		if (scale > 3) {
			paint.setStyle(Style.FILL);
			paint.setColor(color);
			canvas.drawCircle(center.x, center.y, scale, paint);
			
			paint.setStyle(Style.STROKE);
			paint.setColor(color);		
			paint.setStrokeWidth(8);
			canvas.drawCircle(center.x, center.y, scale, paint);		
		}
	}	
	
	// Draws blue arrow-like line.
	// If endPoint is null, draws the line 1000 units along the line's direction, starting from startPoint.
	public void drawArrowLine(ScreenProjection screenProjection, Canvas canvas, Point2D startPoint, Point2D endPoint, Line line, boolean dashedLine, boolean showArrowhead) {
	
		// Bad parameters. Or nothing to draw.
		if (canvas == null) return;
		
		// A line without direction draws nothing; this check runs before the try, so a null line
		// throws to the caller.
		if (!line.hasDirection()) return; // If no direction
		
		try {
		
			// With no end point, one is made 1000 units from startPoint along the line; it
			// replaces only the local parameter, so the caller's reference stays null, and the
			// arrowhead also uses it.
			if (endPoint == null) {
			
				endPoint = new Point2D();
				line.translatePoint(startPoint, 1000.0, endPoint);
			}
			
			Point startScreenPoint = screenProjection.toScreenPoint(startPoint.yCoord, startPoint.xCoord);
			Point endScreenPoint = screenProjection.toScreenPoint(endPoint.yCoord, endPoint.xCoord);
			
			paint.setAntiAlias(true);		
			paint.setStyle(Style.STROKE);
			paint.setColor(Color.BLUE); 
			paint.setStrokeWidth(3);   
			
			// Clearing the path effect keeps this line solid even if the shared paint still
			// carries a dash effect.
			if (!dashedLine) {
			
				paint.setPathEffect(null);
				
				canvas.drawLine(startScreenPoint.x, startScreenPoint.y,
								endScreenPoint.x, endScreenPoint.y,
								paint); 
			
			} else {
			
				// Dashed mode draws the path twice: blue 10-on, 10-off dashes, then yellow dashes
				// with phase 10 that fall into the blue gaps, giving alternating blue and yellow
				// segments; the effect is cleared afterwards so later draws with the shared paint
				// are solid.
				paint.setPathEffect(dashEffect);		
				
				Path path = new Path();
				path.moveTo(startScreenPoint.x, startScreenPoint.y);
				path.lineTo(endScreenPoint.x, endScreenPoint.y);
				canvas.drawPath(path, paint);
				
				paint.setPathEffect(dashEffectShifted);
				paint.setColor(Color.YELLOW);
				
				canvas.drawPath(path, paint);
				paint.setPathEffect(null);
			}
			
			if (!showArrowhead) return;
			
			/// Drawing arrow head -----------------------------------------------------------------
			
			int n = 3;
			// Unit arrowhead triangle with its tip at (0, 1.414) and base corners at (±0.707,
			// -0.707), scaled in each pass below.
			float[] pointArrow0 = new float[n*2];
			pointArrow0[0] = 0f; 			pointArrow0[1] = 1.414f;
			pointArrow0[2] = -0.707f; 		pointArrow0[3] = -0.707f;
			pointArrow0[4] = 0.707f; 		pointArrow0[5] = -0.707f;
			
			double x0 = startPoint.xCoord;
			double y0 = startPoint.yCoord;
			double x1 = endPoint.xCoord;
			double y1 = endPoint.yCoord;
			
			// The bearing is turned into an angle and adjusted by at most one 2π step into 0..2π;
			// subtracting π/2 below makes the net rotation the negative bearing, e.g. a bearing of
			// π/2 gives angle 0, then -π/2.
			double angle = Math.PI / 2 - GeoMath.bearing(startPoint, endPoint);			
			
			if (angle < 0) angle += 2 * Math.PI;
			else if (angle > 2 * Math.PI) angle -= 2 * Math.PI;
			
			Point p0 = screenProjection.toScreenPoint(y0, x0);
			Point p1 = screenProjection.toScreenPoint(y1, x1);
			
			angle -= Math.PI / 2;
			float cosA = (float)Math.cos(angle);
			float sinA = (float)Math.sin(angle);
			// The arrowhead is centered at the midpoint of the projected segment, not at its end.
			float x0f = 0.5f * (p0.x + p1.x); 
			float y0f = 0.5f * (p0.y + p1.y);
			float[] pointArrow1 = new float[n*2];		
						
			paint.setStyle(Style.FILL);
			
			// Two passes: a black triangle scaled by 22, then a yellow one scaled by 20 over it,
			// so a thin black border shows around the yellow head.
			for (int j = 0; j < 2; j++) {
			
				float k;
				
				if (j == 0) k = 22f;
				else k = 20f;
				
				for (int i = 0; i < n; i++) {
				
					float x = pointArrow0[2 * i + 0] * k;
					float y = pointArrow0[2 * i + 1] * k;			
					
					// Each vertex is rotated with GeoMath.cross for x and GeoMath.mixedProduct for
					// y; y is subtracted from the center because canvas y grows downward.
					pointArrow1[2 * i + 0] = x0f + GeoMath.cross(x, y, cosA, sinA);
					pointArrow1[2 * i + 1] = y0f - GeoMath.mixedProduct(x, y, cosA, sinA);
				}
				
				Path path = new Path();
				path.moveTo(pointArrow1[0], pointArrow1[1]);
				
				for (int i = 1; i < n; i++) {
				
					path.lineTo(pointArrow1[2 * i + 0], pointArrow1[2 * i + 1]); 
				}
				
				path.close();
				
				if (j == 0) paint.setColor(Color.BLACK);
				else paint.setColor(Color.YELLOW);
				
				canvas.drawPath(path, paint);
			}		
								
		} catch (Exception ex) {
		
			// Exceptions are printed and swallowed, so shapes drawn before the failure stay on the
			// canvas and the caller gets no signal.
			ex.printStackTrace();
		}
	}
	
	/// <summary>
	/// Compass drawer.
	/// </summary>
	/// <param name="canvas">Canvas to draw on.</param>
	/// <param name="angle">Current direction, rads.</param>
	/// <param name="rotation">Screen rotation, rads.</param>
	/// <param name="sector">1 means "compass" style, 2 means front sector, other values mean back sector.</param>
	public void drawCompass(Canvas canvas, double angle, double rotation, int sector) {		
	
		// A NaN direction or rotation draws nothing, since every position below is derived from
		// their sum.
		if (Double.isNaN(angle) 
			|| Double.isNaN(rotation)) return;
		
		CanvasMirror mirror = new CanvasMirror(canvas);

		float cx = mirror.centerX();
		float cy = mirror.centerY();
		
		float sc = 65f;		
		// Ring radius is 65 percent of the smaller half-size, and arrow scale is a sixteenth of
		// that, capped at 32; e.g. centers 540 and 960 give a radius of 351 and an arrowScale of
		// about 21.9.
		float compassRadius = sc * Math.min(cx, cy) / 100f;
		float arrowScale = Math.min(compassRadius / 16f, 32f);
		
		paint.setColor(Color.YELLOW);
		paint.setAntiAlias(true);
		
		// Java % keeps the sign, so a negative sum is shifted up by 2π here. wrapRadians is applied
		// afterwards to a.
		double s = (angle + rotation) % (2 * Math.PI);
		if (s < 0) s += 2 * Math.PI;
		// Converts s to the angle used for cos and sin, e.g. s = 0 gives a = π/2 and s = π/2 gives
		// 0.
		double a = Math.PI / 2 - s;
		
		a = GeoMath.wrapRadians(a);
		float itsCos = (float)Math.cos(a);
		float itsSin = (float)Math.sin(a); 
		
		// Knob center on the ring at angle a, truncated to whole pixels; y1 adds mixedProduct
		// instead of subtracting it and is later passed through mirror.mirrorY.
		float x1 = (int)GeoMath.cross(compassRadius, 0, itsCos, itsSin) + cx;
		float y1 = cy + (int)GeoMath.mixedProduct(compassRadius, 0, itsCos, itsSin);
	
		// Compass style: the full ring is stroked black at 5 pixels, then yellow at 3 pixels over
		// it, leaving a black edge.
		if (sector == 1) {
			
			paint.setStyle(Style.STROKE);
			paint.setColor(Color.BLACK);
			paint.setStrokeWidth(5f);
			
			canvas.drawCircle(cx, cy, compassRadius, paint);
			
			paint.setColor(Color.YELLOW);			
			paint.setStrokeWidth(3f);
			
			canvas.drawCircle(cx, cy, compassRadius, paint);
		}
	
		if (sector != 1) {
			
			RectF sectorArea = new RectF(cx - compassRadius, cy - compassRadius, cx + compassRadius, cy + compassRadius);
			
			float sectorWidth = 3f;
			// Angle in degrees that the knob radius plus 3 pixels spans at the ring radius, so the
			// arc stops short of the knob; with an arrowScale of 21.9 and a radius of 351 it is
			// about 4.1 degrees.
			float sectorSize = (float)(Math.atan2(arrowScale + sectorWidth, compassRadius) * 180d / Math.PI);
	
			float betta = (float)Math.toDegrees(s);
			float startAngle, sweepAngle;
			
			if (sector == 2) {
				
				// Front sector: below 180 degrees the sweep is negative, e.g. betta 90 and
				// sectorSize 4 give start 4 and sweep -86; from 180 up it is positive, e.g. betta
				// 270 gives start -4 and sweep 86.
				if (betta < 180f) {
				
					startAngle = sectorSize;
					sweepAngle = -betta + sectorSize;
				
				} else {
				
					startAngle = sectorSize;
					sweepAngle = 360f - betta - sectorSize;
					
					startAngle = -startAngle;
				}
				
			} else {
				
				// The back sector uses s shifted by 180 degrees with start angles near 180: betta
				// 90 gives start 184 and sweep -86, and betta 270 gives start 176 and sweep 86.
				betta = (float)Math.toDegrees((s + Math.PI) % (2 * Math.PI));
				
				if (betta < 180f) {
				
					startAngle = sectorSize + 180f;
					sweepAngle = -betta + sectorSize;
				
				} else {
				
					startAngle = 180f - sectorSize;
					sweepAngle = 360f - betta - sectorSize;
				}	
			}	
				
			/// Drawing sector ---------------------------------------------------------
			
			paint.setStyle(Style.STROKE);
			paint.setStrokeWidth(4f);
			paint.setColor(Color.BLACK);
			
			// Each arc is stroked black at 4 pixels, then yellow at 2 pixels over it, with angle
			// and sweep passed through the mirror.
			canvas.drawArc(sectorArea, mirror.mirrorAngle(startAngle), mirror.mirrorX(sweepAngle), false, paint);			
	
			paint.setStrokeWidth(2f);
			paint.setColor(Color.YELLOW);		
	
			canvas.drawArc(sectorArea, mirror.mirrorAngle(startAngle), mirror.mirrorX(sweepAngle), false, paint);
			
			/// Drawing arrows ------------------------------------------------------------		
				
			if (Math.abs(sweepAngle) > 20f) {
			
				int arrowDirection;
				
				if (sweepAngle < 0) arrowDirection = -1;
				else arrowDirection = 1;
			
				float dbetta = 30f * arrowDirection;
				int n = 3;
				float[] pointArrow0 = new float[n*2];
				pointArrow0[0] = 0f; 		pointArrow0[1] = 1.414f;
				pointArrow0[2] = -0.707f; 	pointArrow0[3] = -0.707f;
				pointArrow0[4] = 0.707f; 	pointArrow0[5] = -0.707f;
				
				// Arrows are placed every 30 degrees from the start while the angle plus a quarter
				// step stays inside the sweep; a sweep of -86 gets arrows at -30 and -60, and -90
				// stops because 97.5 is not under 86.
				for (double theta = dbetta; Math.abs(theta) + Math.abs(0.25 * dbetta) < Math.abs(sweepAngle); theta += dbetta) {
				
					float sizeArrow = 0.8f * arrowScale;
					double arrowAngle;
					
					if (sector == 2) {
						
						arrowAngle = Math.toRadians(theta);
					} else {
					
						arrowAngle = Math.toRadians(theta + 180d);
					}
					
					float arrowCos = (float)Math.cos(arrowAngle);
					float arrowSin = (float)Math.sin(arrowAngle);
				
					// Arrow position is the point (0, compassRadius) rotated by the arrow angle
					// about the ring center.
					float arrowX = GeoMath.cross(0, compassRadius, arrowCos, arrowSin) + cx;
					float arrowY = cy - GeoMath.mixedProduct(0, compassRadius, arrowCos, arrowSin);
					
					// Turns the arrow a quarter turn, signed by arrowDirection, before the unit
					// triangle scaled by 0.8 * arrowScale is rotated into place.
					arrowAngle -= arrowDirection * Math.PI * (3d / 6.0d);
					arrowCos = (float)Math.cos(arrowAngle); 
					arrowSin = (float)Math.sin(arrowAngle); 
									
					float[] pointArrow1 = new float[n*2];
					
					for (int i = 0; i < n; i++) {
					
						float x = pointArrow0[2 * i + 0] * sizeArrow; 
						float y = pointArrow0[2 * i + 1] * sizeArrow; 
						
						pointArrow1[2 * i + 0] = arrowX + GeoMath.cross(x, y, arrowCos, arrowSin);
						pointArrow1[2 * i + 1] = arrowY - GeoMath.mixedProduct(x, y, arrowCos, arrowSin);
					}
					
					Path path = new Path();
					path.moveTo(pointArrow1[0], pointArrow1[1]);
					
					for (int i = 1; i < n; i++) path.lineTo(pointArrow1[2 * i + 0], pointArrow1[2 * i + 1]);
					
					path.close();
					
					paint.setStyle(Style.FILL);
					paint.setColor(Color.BLACK);
					
					canvas.drawPath(path, paint);
							
					paint.setColor(Color.YELLOW);				
					
					canvas.drawPath(path, paint);
				}
			}
		}
		
		// Sector styles also stroke a reference circle of radius arrowScale + 6 at cy +
		// compassRadius for the front sector and cy - compassRadius otherwise, through
		// mirror.mirrorY, black at 7 pixels under yellow at 5.
		if (sector != 1) {
		
			float ellipseY;
			
			if (sector != 2) ellipseY = cy - compassRadius;
			else {
				
				ellipseY = cy + compassRadius;
			}
			
			paint.setStyle(Style.STROKE);
			paint.setStrokeWidth(7f);
			paint.setColor(Color.BLACK);
			
			canvas.drawCircle(cx, mirror.mirrorY(ellipseY), 6f + arrowScale, paint);
		
			paint.setStrokeWidth(5f);
			paint.setColor(Color.YELLOW);			
		
			canvas.drawCircle(cx, mirror.mirrorY(ellipseY), 6f + arrowScale, paint);
		} 	
		
		// The compass style has no direction knob:
		if (sector == 1) return;
			
		// -------------------------------------------------------------------------------
		
		paint.setStyle(Style.FILL);
		paint.setColor(Color.BLACK);
		
		// Knob: a black disc of radius arrowScale under a yellow disc one pixel smaller.
		canvas.drawCircle(x1, mirror.mirrorY(y1), arrowScale, paint);
		paint.setColor(Color.YELLOW);
		canvas.drawCircle(x1, mirror.mirrorY(y1), arrowScale - 1, paint);		
		
		paint.setStyle(Style.STROKE);
		paint.setStrokeWidth(4);
		paint.setColor(Color.BLACK);
		
		// Sixteen rays of length 1.5 * arrowScale spread from the knob center, each at the angle
		// AngleMath.stepAngle gives for its index with a π/8 step; this loop draws them black at 4
		// pixels, and the next redraws the same rays yellow at 2 pixels.
		int n = 16;
	
		for (int i = 0; i < n; i++) {
		
			double index = i;
			double thetta = AngleMath.stepAngle(index, index, index, Math.PI / 8);
	
			float rayCos = (float)Math.cos(thetta);
			float raySin = (float)Math.sin(thetta);
			float rayLength = 1.5f * arrowScale;
	
			float rayX = GeoMath.cross(0f, rayLength, rayCos, raySin) + x1;
			float rayY = GeoMath.mixedProduct(0f, rayLength, rayCos, raySin) + y1;		
				
			canvas.drawLine(x1, mirror.mirrorY(y1), rayX, mirror.mirrorY(rayY), paint);
		}
		
		paint.setStyle(Style.STROKE);
		paint.setStrokeWidth(2);
		paint.setColor(Color.YELLOW);
		
		for (int i = 0; i < n; i++) {
		
			double index = i;
			double thetta = AngleMath.stepAngle(index, index, index, Math.PI / 8);
	
			float rayCos = (float)Math.cos(thetta);
			float raySin = (float)Math.sin(thetta);		
			float rayLength = arrowScale * 1.5f;
		
			float rayX = GeoMath.cross(0f, rayLength, rayCos, raySin) + x1;
			float rayY = GeoMath.mixedProduct(0f, rayLength, rayCos, raySin) + y1;
	
			canvas.drawLine(x1, mirror.mirrorY(y1), rayX, mirror.mirrorY(rayY), paint);
		}	
	}

	// --------------------------------------------------------------------------
    //
    // Members
    //
	// --------------------------------------------------------------------------
	
	private static final DashPathEffect dashEffect = new DashPathEffect(new float[]{10, 10}, 0); 
	/**
	 * Its phase equals the dash length, so these dashes fill exactly the gaps left by dashEffect.
	 */
	private static final DashPathEffect dashEffectShifted = new DashPathEffect(new float[]{10, 10}, 10);
	
}
