/*
 * Keeps a bitmap tied to four geographic corners on an osmdroid MapView and warps it back onto the
 * screen. setBitmap, also run by the constructor, treats the image as lying at the view's top-left
 * and records the geo points under its corner pixels; coversRect projects them back to view pixels
 * and tests whether their bounding box contains a screen rectangle; draw converts them through the
 * project coordinate system and a ScreenProjection and maps the bitmap onto the resulting
 * quadrilateral. Every public method synchronizes on the instance, guarding the shared image and
 * corner fields; recycle frees the bitmap.
 */
package app.map.overlay;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;

import com.bratania.project.CoordinateProject;
import com.bratania.project.CoordinateSystemManager;

import app.activity.CoordHolder;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.Projection;

public final class OsmImageOverlay {
	
	// ---------------------------------------------------------------------------
	//
	// 	Properties & variables
	//
	// ---------------------------------------------------------------------------
	
	private Bitmap image = null;
	
	/**
	 * A corner stays null when its pixel falls outside the view, and coversRect then reports
	 * false.
	 */
	private GeoPoint bottomLeft = null; // Destination is a quadrilateral - 4 coordinates - bottom-left coordinate.
	private GeoPoint topLeft = null; // Destination is a quadrilateral - 4 coordinates - top-left coordinate.
	private GeoPoint topRight = null; // Destination is a quadrilateral - 4 coordinates - top-right coordinate.
	private GeoPoint bottomRight = null; // Destination is a quadrilateral - 4 coordinates - bottom-right coordinate.
	
	// ---------------------------------------------------------------------------
	//
	// 	Constructor & initializers
	//
	// ---------------------------------------------------------------------------
	
	public OsmImageOverlay(MapView mapView, Bitmap image) {
	
		setBitmap(mapView, image);
	}
	
	private GeoPoint toGeoPoint(int x, int y, MapView mapView) {
	
		// Pixels outside the view give null; x equal to the width or y equal to the height is
		// still accepted, which setBitmap relies on for the far corners.
		if ((x < 0) || (y < 0) || (x > mapView.getWidth()) || (y > mapView.getHeight())) return null;
	
		GeoPoint p = (GeoPoint)mapView.getProjection().fromPixels(x, y);
		
		return p;
	}
	
	private Point toScreenPoint(GeoPoint location, MapView mapView) {
	
		// Pixel position relative to the pixel of the view's top-left corner:
		Point res = new Point();
		Projection projection = mapView.getProjection();
		
		// toPixels yields projected pixels, so the pixel of the view's (0, 0) point is subtracted
		// to make the result view-relative; e.g. a location at (1500, 800) with the corner at
		// (1200, 600) gives (300, 200).
		projection.toPixels(location, res);
		
		GeoPoint geoPoint00 = (GeoPoint)projection.fromPixels(0, 0);
		
		Point point00 = new Point();
		projection.toPixels(geoPoint00, point00);
		
		res.x -= point00.x;
		res.y -= point00.y;
		
		// Checking whether point is inside screen or not:
		if ((res.x <= mapView.getWidth()) 
									&& (res.y <= mapView.getHeight())
									&& (res.x >= 0)
									&& (res.y >= 0)) return res;
		else return null;
	}
	
	// Recycles Bitmap.
	public synchronized void recycle() {
	
		if (image != null) {
		
			image.recycle();
			image = null;
		}
	}	
	
	// ---------------------------------------------------------------------------
	//
	// 	Other methods
	//
	// ---------------------------------------------------------------------------
	
	// Returns true if image completely covers rectangle screenRect. Otherwise returns false.
	public synchronized boolean coversRect(MapView mapView, Rect screenRect) {
		
		// Without a view, a projection or any corner, the image is reported as not covering.
		if (mapView == null) return false;
		if (mapView.getProjection() == null) return false;
		if ((bottomLeft == null) || (topLeft == null) || (topRight == null) || (bottomRight == null)) return false;
		
		Point p00 = toScreenPoint(bottomLeft, mapView);
		Point p01 = toScreenPoint(topLeft, mapView);
		Point p11 = toScreenPoint(topRight, mapView);
		Point p10 = toScreenPoint(bottomRight, mapView);
		
		// Any corner off-screen makes the answer false, so the image counts as covering only while
		// all four corners are visible.
		if ((p00 == null) || (p01 == null) || (p11 == null) || (p10 == null)) return false;	
		
		Rect imgRect;
								
		try {
		
			imgRect = new Rect(p00.x, p00.y, p00.x, p00.y);
			imgRect.union(p01.x, p01.y);
			imgRect.union(p11.x, p11.y);
			imgRect.union(p10.x, p10.y);
		
		} catch (Exception ex) {
		
			ex.printStackTrace();
			
			return false;
		}		
		
		return imgRect.contains(screenRect);
	}
	
	// Draws image to canvas.
	// Returns true, if image successfully drawed.
	// Returns false, if image didn't drawed.
	public synchronized boolean draw(ScreenProjection projection, Canvas canvas) {
	
		try {
		
			// A null corner or image throws inside the try, so draw returns false instead of
			// failing the caller.
			CoordinateProject coordinateSystem = CoordinateSystemManager.getInstance();			
			CoordHolder topLeftNav = coordinateSystem.blhToXyhResult(topLeft.getLatitude(), topLeft.getLongitude(), 0.0, null);
			CoordHolder topRightNav = coordinateSystem.blhToXyhResult(topRight.getLatitude(), topRight.getLongitude(), 0.0, null);
			CoordHolder bottomLeftNav = coordinateSystem.blhToXyhResult(bottomLeft.getLatitude(), bottomLeft.getLongitude(), 0.0, null);
			CoordHolder bottomRightNav = coordinateSystem.blhToXyhResult(bottomRight.getLatitude(), bottomRight.getLongitude(), 0.0, null);
		
			// Points are computed as top-left, top-right, bottom-left, bottom-right; dest lists
			// them clockwise from top-left to match the bitmap corners in src.
			Point p00 = projection.toScreenPoint(topLeftNav.getX(), topLeftNav.getY());
			Point p01 = projection.toScreenPoint(topRightNav.getX(), topRightNav.getY());
			Point p11 = projection.toScreenPoint(bottomLeftNav.getX(), bottomLeftNav.getY());
			Point p10 = projection.toScreenPoint(bottomRightNav.getX(), bottomRightNav.getY());
					
			// Mapping the bitmap corners onto the screen quadrilateral:
			Matrix matrix = new Matrix();
			
			float x0 = 0;
	        float y0 = 0;
	        float x1 = image.getWidth() - 1;
	        float y1 = 0;
	        float x2 = x1;
	        float y2 = image.getHeight() - 1;
	        float x3 = 0;
	        float y3 = y2;
			
			float[] src = new float[8];
	        src[0] = x0;
	        src[1] = y0;
	        src[2] = x1;
	        src[3] = y1;
	        src[4] = x2;
	        src[5] = y2;
	        src[6] = x3;
	        src[7] = y3;
			
			float[] dest = new float[8];
	        dest[0] = p00.x;
	        dest[1] = p00.y;
	        dest[2] = p01.x;
	        dest[3] = p01.y;        
	        dest[4] = p10.x;
	        dest[5] = p10.y;
	        dest[6] = p11.x;
	        dest[7] = p11.y;
			
			// Four point pairs give a perspective mapping; if setPolyToPoly fails nothing is
			// drawn, but draw still returns true.
			boolean result = matrix.setPolyToPoly(src, 0, dest, 0, src.length >> 1);
			
			if (result) {
			
				Paint paint = new Paint();				
				canvas.drawBitmap(image, matrix, paint);
			}
		
		} catch (Exception ex) {
		
			ex.printStackTrace();
			return false;
		}
		
		return true;
	}
	
	// Sets new Bitmap object, defines border's geo points.
	public synchronized void setBitmap(MapView mapView, Bitmap image) {
	
		// Without a view the call does nothing, keeping the previous image and corners.
		if (mapView == null) return;
	
		// The previous bitmap is recycled before the new one is stored.
		if (this.image != null) recycle();
		
		this.image = image;		
		
		int x0 = 0;
		int y0 = 0;
		// Far corners use the full width and height, not the last pixel index.
		int x1 = image.getWidth();
		int y1 = image.getHeight();
		
		bottomLeft = toGeoPoint(x0, y1, mapView);
		topLeft = toGeoPoint(x0, y0, mapView);
		topRight = toGeoPoint(x1, y0, mapView);
		bottomRight = toGeoPoint(x1, y1, mapView);
	}
}
