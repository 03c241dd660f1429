/*
 * Pins a bitmap to the map by geographic corners and paints it warped into place. setImage, which
 * the constructor also runs, recycles any previous bitmap. It then anchors the four corners by
 * turning the bitmap's pixel extent, measured from the map view's top-left offset, into map
 * locations. isVisible maps those corners back to screen offsets to test coverage of a rectangle.
 * draw projects them through the coordinate system and a ScreenProjection and stretches the bitmap
 * onto the resulting quadrilateral. Every public method locks the instance, so recycle cannot free
 * the bitmap while draw is painting it.
 */
package app.map.overlay;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;

import com.microsoft.maps.Geopoint;
import com.microsoft.maps.MapView;

import app.activity.CoordHolder;

import com.bratania.project.CoordinateProject;
import com.bratania.project.CoordinateSystemManager;

/**
 * Overlay rendering a positioned image
 */
public final class MapOverlay
{
	public MapOverlay(MapView mapView, final Bitmap image)
	{
		this.setImage(mapView, image);
	}
	
	/**
	 * Owned by the overlay: recycle() and setImage() call Bitmap.recycle on it, so callers must
	 * not reuse a bitmap once it has been replaced.
	 */
	private Bitmap bitmap = null;
	/**
	 * The corner locations stay null until setImage runs with a non-null map view; isVisible and
	 * draw read all four.
	 */
	private Geopoint bottomLeft = null;
	private Geopoint topLeft = null;
	private Geopoint topRight = null;
	private Geopoint bottomRight = null;

	/**
	 * Releases resources used by the overlay
	 */
	public synchronized void recycle()
	{
		if (this.bitmap != null)
		{
			this.bitmap.recycle();
			this.bitmap = null;
		}
	}

	/**
	 * Determines if the overlay is visible in the specified rectangle
	 * 
	 * @param rect Rectangle to use as criteria
	 * 
	 * @return <c>true</c> if the overlay's screen bounds, widened by 8 pixels, contain {@code rect}, <c>false</c> otherwise
	 */
	public synchronized boolean isVisible(MapView mapView, final Rect rect)
	{
		if (mapView == null) return false;
		
		Point bLPoint = mapView.getOffsetFromLocation(bottomLeft);
		Point tLPoint = mapView.getOffsetFromLocation(topLeft);
		Point tRPoint = mapView.getOffsetFromLocation(topRight);
		Point bRPoint = mapView.getOffsetFromLocation(bottomRight);

		if (bLPoint == null || tLPoint == null || tRPoint == null || bRPoint == null)
			return false;

		// Starts from a zero-size rectangle at one corner and unions in the other three, giving
		// the axis-aligned box around a possibly rotated quadrilateral.
		Rect csRect = new Rect(bLPoint.x, bLPoint.y, bLPoint.x, bLPoint.y);

		csRect.union(tLPoint.x, tLPoint.y);
		csRect.union(tRPoint.x, tRPoint.y);
		csRect.union(bRPoint.x, bRPoint.y);

		// A negative inset grows each side by 8 pixels, so a box (100,50)-(300,200) becomes
		// (92,42)-(308,208).
		csRect.inset(-8, -8);
		
		return csRect.contains(rect);
	}
	
	/**
	 * Draws the image warped onto the projected screen positions of its corners
	 */
	public synchronized boolean draw(final ScreenProjection projection, final Canvas canvas)
	{
		try
		{
			final CoordinateProject project = CoordinateSystemManager.getInstance();
			
			CoordHolder projected;
			// Each corner goes from latitude/longitude with zero height through the active
			// coordinate system to planar XY, then through the projection to a screen pixel.
			projected = project.blhToXyhResult(this.topLeft.getPosition().getLatitude(), this.topLeft.getPosition().getLongitude(), 0.0, null);
			final Point tLScreenPoint = projection.toScreenPoint(projected.getX(), projected.getY());
			projected = project.blhToXyhResult(this.topRight.getPosition().getLatitude(), this.topRight.getPosition().getLongitude(), 0.0, null);
			final Point tRScreenPoint = projection.toScreenPoint(projected.getX(), projected.getY());
			projected = project.blhToXyhResult(this.bottomLeft.getPosition().getLatitude(), this.bottomLeft.getPosition().getLongitude(), 0.0, null);
			final Point bLScreenPoint = projection.toScreenPoint(projected.getX(), projected.getY());
			projected = project.blhToXyhResult(this.bottomRight.getPosition().getLatitude(), this.bottomRight.getPosition().getLongitude(), 0.0, null);
			final Point bRScreenPoint = projection.toScreenPoint(projected.getX(), projected.getY());
			
			final Matrix matrix = new Matrix();
			
			int w = this.bitmap.getWidth();
			int h = this.bitmap.getHeight();
			
			// Source corners run clockwise from the bitmap's top-left; for a 200x100 bitmap they
			// are (0,0), (199,0), (199,99), (0,99). dst must list the screen corners in the same
			// order, TL, TR, BR, BL, or the image comes out flipped or twisted.
			float[] src = new float[8];
			src[0] = 0;
			src[1] = 0;
			src[2] = w - 1;
			src[3] = 0;
			src[4] = w - 1;
			src[5] = h - 1;
			src[6] = 0;
			src[7] = h - 1;
			
			float[] dst = new float[8];
			dst[0] = (float)tLScreenPoint.x;
			dst[1] = (float)tLScreenPoint.y;
			dst[2] = (float)tRScreenPoint.x;
			dst[3] = (float)tRScreenPoint.y;
			dst[4] = (float)bRScreenPoint.x;
			dst[5] = (float)bRScreenPoint.y;
			dst[6] = (float)bLScreenPoint.x;
			dst[7] = (float)bLScreenPoint.y;
			
			// src.length >> 1 is 4 point pairs, which asks setPolyToPoly for a full perspective
			// mapping; when it cannot build one, nothing is drawn but true is still returned.
			boolean transformed = matrix.setPolyToPoly(src, 0, dst, 0, src.length >> 1);
			if (transformed)
			{
                canvas.drawBitmap(this.bitmap, matrix, null);
			}
			
			return true;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Sets the image overlaid
	 * 
	 * @param newImage The new image to overlay
	 */
	public synchronized void setImage(MapView mapView, final Bitmap newImage)
	{
		// With no map view, the old bitmap and corners stay untouched and the new image is not
		// taken over.
		if (mapView == null) return;
		
		if (this.bitmap != null)
		{
			this.recycle();
		}

		int width, height;

		this.bitmap = newImage;
		width = this.bitmap.getWidth();
		height = this.bitmap.getHeight();
		
		// Uses height - 1 and width - 1 so the corners match the last pixel row and column, the
		// same points draw uses as source corners.
		bottomLeft = mapView.getLocationFromOffset(new Point(0, height - 1));
		bottomRight = mapView.getLocationFromOffset(new Point(width - 1, height - 1));
		topLeft = mapView.getLocationFromOffset(new Point(0, 0));
		topRight = mapView.getLocationFromOffset(new Point(width - 1, 0));
	}
}
