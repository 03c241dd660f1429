package app.map.overlay;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.LatLng;
import com.bratania.project.CoordinateProject;
import com.bratania.project.CoordinateSystemManager;

import app.activity.CoordHolder;

/**
 * Pins a bitmap to four geo corners taken from the view when the bitmap is set, and redraws it as
 * a quadrilateral through the project coordinate system.
 */
public final class LatLngImageOverlay {
	
	// ---------------------------------------------------------------------------
	//
	// 	Properties & variables
	//
	// ---------------------------------------------------------------------------
	
	private Bitmap image = null;
	
	private LatLng bottomLeft = null; // Destination is a quadrilateral - 4 coordinates - bottom-left coordinate.
	private LatLng topLeft = null; // Destination is a quadrilateral - 4 coordinates - top-left coordinate.
	private LatLng topRight = null; // Destination is a quadrilateral - 4 coordinates - top-right coordinate.
	private LatLng bottomRight = null; // Destination is a quadrilateral - 4 coordinates - bottom-right coordinate.
	
	// ---------------------------------------------------------------------------
	//
	// 	Constructor & initializers
	//
	// ---------------------------------------------------------------------------
	
	public LatLngImageOverlay(GoogleMap map, Bitmap image) {
	
		// A null map leaves the image and corners null, so draw() later returns false.
		setBitmap(map, image);		
	}
	
	// Recycles Bitmap.
	public synchronized void recycle() {
	
		// After this the image is null, so draw() fails on getWidth and returns false.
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
	public synchronized boolean coversRect(GoogleMap map, Rect screenRect) {
		
		// With no map or no corners there is nothing to project, so the result is not covered.
		if (map == null || bottomLeft == null || topLeft == null || topRight == null || bottomRight == null) return false;
		
		Projection projection = map.getProjection();
		Point p00 = projection.toScreenLocation(bottomLeft);
		Point p01 = projection.toScreenLocation(topLeft);
		Point p11 = projection.toScreenLocation(topRight);
		Point p10 = projection.toScreenLocation(bottomRight);
		
		// Starts from an empty rect at one corner and unions in the others, giving the
		// axis-aligned bounds of the projected corners.
		Rect imgRect = new Rect(p00.x, p00.y, p00.x, p00.y);
		imgRect.union(p01.x, p01.y);
		imgRect.union(p11.x, p11.y);
		imgRect.union(p10.x, p10.y);
		// Each side grows by 8 px: left 100 and right 300 become 92 and 308, so a screenRect up to
		// 8 px past the corners still counts as covered.
		imgRect.inset(-8, -8); // Expands a rectangle just a little in all directions:		
		
		return imgRect.contains(screenRect);
	}
	
	// Draws image to canvas.
	// Returns true, if image successfully drawed.
	// Returns false, if image didn't drawed.
	public synchronized boolean draw(ScreenProjection projection, Canvas canvas) {
	
		try {
		
			CoordinateProject coordinateSystem = CoordinateSystemManager.getInstance();			
			// Corners go through the project coordinate system at height 0. A null corner throws
			// here, and draw() returns false.
			CoordHolder topLeftNav = coordinateSystem.blhToXyhResult(topLeft.latitude, topLeft.longitude, 0.0, null);
			CoordHolder topRightNav = coordinateSystem.blhToXyhResult(topRight.latitude, topRight.longitude, 0.0, null);
			CoordHolder bottomLeftNav = coordinateSystem.blhToXyhResult(bottomLeft.latitude, bottomLeft.longitude, 0.0, null);
			CoordHolder bottomRightNav = coordinateSystem.blhToXyhResult(bottomRight.latitude, bottomRight.longitude, 0.0, null);
		
			// Here p00, p01, p11 and p10 are top-left, top-right, bottom-left and bottom-right.
			// dest below lists them as TL, TR, BR, BL to match src.
			Point p00 = projection.toScreenPoint(topLeftNav.getX(), topLeftNav.getY());
			Point p01 = projection.toScreenPoint(topRightNav.getX(), topRightNav.getY());
			Point p11 = projection.toScreenPoint(bottomLeftNav.getX(), bottomLeftNav.getY());
			Point p10 = projection.toScreenPoint(bottomRightNav.getX(), bottomRightNav.getY());
					
			// Mapping the bitmap corners onto the screen quadrilateral:
			Matrix matrix = new Matrix();
			
			float x0 = 0;
	        float y0 = 0;
	        // These are last pixel indices, not sizes. A 512x256 bitmap gives (0,0), (511,0),
	        // (511,255), (0,255), clockwise.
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
			
			// src.length >> 1 is 4 point pairs. If no matrix fits, nothing is drawn, yet the
			// method still returns true.
			boolean result = matrix.setPolyToPoly(src, 0, dest, 0, src.length >> 1);
			
			if (result) {
			
				canvas.drawBitmap(image, matrix, null);
			}
		
		} catch (Exception ex) {
		
			ex.printStackTrace();
			return false;
		}
		
		return true;
	}
	
	// Sets new Bitmap object, defines border's geo points.
	public synchronized void setBitmap(GoogleMap map, Bitmap image) {
	
		// With no map the call is ignored: the old image stays and the new one is not stored.
		if (map == null) return;
	
		// The previous bitmap is recycled before the reference is replaced.
		if (this.image != null) recycle();
		
		this.image = image;		
		
		int x0 = 0;
		int y0 = 0;
		// image must not be null. Corners use last pixel indices, matching the src corners in
		// draw().
		int x1 = image.getWidth() - 1;
		int y1 = image.getHeight() - 1;
		
		Projection projection = map.getProjection();
		// Corner geo points are fixed from the view at this moment. Later map moves keep the image
		// on these coordinates.
		bottomLeft = projection.fromScreenLocation(new Point(x0, y1));
		topLeft = projection.fromScreenLocation(new Point(x0, y0));
		topRight = projection.fromScreenLocation(new Point(x1, y0));
		bottomRight = projection.fromScreenLocation(new Point(x1, y1));
	}
}
