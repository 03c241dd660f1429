/*
 * Places a shared arrow bitmap on the sketch as an item that can be moved and rotated. The
 * constructor loads the bitmap into the document once and picks a scale. translate and rotate
 * change the offset or angle and rebuild the one matrix that draw uses. The bounds are the scaled,
 * unrotated rectangle placed at the offset. XML holds color, rotation and position, and reading
 * them back rebuilds the matrix.
 */
package com.bratania.photoandsketch;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

import com.bratania.cube.v5.R;

import app.imaging.BitmapLoader;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;
import util.NumberParser;

public final class ArrowItem extends SketchItem
{
	protected float offsetX;
	protected float offsetY;
	
	protected float scale;
	
	protected Bitmap bitmap;
	protected Matrix bitmapMatrix;

	public ArrowItem(SketchDocument edit)
	{
		super(edit, 4);
		
		// The decoded bitmap is cached on the document, so all arrows share one bitmap, and
		// release leaves it alone.
		if (edit.background == null && edit.context != null)
			edit.background = BitmapLoader.decodeResource(edit.context, R.drawable.sketch_arrow);
		
		bitmap = edit.background;
		offsetX = 0.0f;
		offsetY = 0.0f;
		
		bitmapMatrix = new Matrix();
		
		// Scale is the smaller of one inch (xdpi) and a tenth of the screen width, each divided by
		// the bitmap width. For example, width 100, xdpi 400 and widthPixels 1080 give min(4,
		// 1.08) = 1.08.
		scale = Math.min((editor.context.getResources().getDisplayMetrics().xdpi / bitmap.getWidth()),
				(editor.context.getResources().getDisplayMetrics().widthPixels * 0.1f) / bitmap.getWidth());// 0.1f - 10%
		
		updateMatrix();
	}
	
	@Override
	public void release()
	{
	}
	
	@Override
	public void draw(Canvas canvas, Paint paint)
	{
		super.draw(canvas, paint);
		
		if (bitmap == null || bitmapMatrix == null)
			return;
		
		canvas.drawBitmap(bitmap, bitmapMatrix, paint);
	}

	@Override
	protected void updateBounds(Canvas canvas, Paint paint)
	{
		// Bounds ignore rotation: they are the scaled rectangle at the offset, and the base
		// selection frame turns it about its center.
		bounds.set(0, 0, bitmap.getWidth()-1, bitmap.getHeight()-1);
		bounds.right *= scale;
		bounds.bottom *= scale;
		bounds.offset(offsetX, offsetY);
		boundsValid = true;
	}

	@Override
	protected void translate(float dx, float dy)
	{
		offsetX += dx;
		offsetY += dy;
		if (boundsValid)
			bounds.offset(dx, dy);
		updateMatrix();
	}
	
	@Override
	public void rotate(float da)
	{
		rotation += da;
		updateMatrix();
	}
	
	/**
	 * The order is rotate about the bitmap's own center in bitmap pixels, then scale, then offset.
	 * This turns the arrow in place before it is sized and positioned.
	 */
	protected void updateMatrix()
	{
		float cx = 0.5f * (bitmap.getWidth()-1);
		float cy = 0.5f * (bitmap.getHeight()-1);
		
		bitmapMatrix.reset();
		bitmapMatrix.preRotate(rotation, cx, cy);
		bitmapMatrix.postScale(scale, scale);
		bitmapMatrix.postTranslate(offsetX, offsetY);
	}

	/**
	 * Returns false on success and true if serialization throws; arrowType is always written as 0.
	 */
	@Override
	public boolean writeXml(XmlSerializer s)
	{
		try
		{
			s.startTag(null, "arrow");
			s.attribute(null, "color", String.valueOf(color));
			s.attribute(null, "rotation", String.valueOf(rotation));
			s.attribute(null, "x", String.valueOf(offsetX));
			s.attribute(null, "y", String.valueOf(offsetY));
			s.attribute(null, "arrowType", String.valueOf(0));
			s.endTag(null, "arrow");
			
			return false;
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			return true;
		}
	}

	public boolean readXml(XmlPullParser p)
	{
		try
		{
			p.require(XmlPullParser.START_TAG, null, "arrow");
			
			color = NumberParser.parseInt(p.getAttributeValue(null, "color"), 0xFF0000FF);
			rotation = NumberParser.parseFloat(p.getAttributeValue(null, "rotation"), 0);
			offsetX = NumberParser.parseFloat(p.getAttributeValue(null, "x"), 0);
			offsetY = NumberParser.parseFloat(p.getAttributeValue(null, "y"), 0);
			
			// The element must be empty: its next tag has to be the end tag, or require throws and
			// true is returned.
			p.nextTag();
			p.require(XmlPullParser.END_TAG, null, "arrow");
			
			updateMatrix();
			
			return false;
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			return true;
		}
	}

}
