/*
 * Draws the document's photo fitted and centered in the image size held by the document's
 * PhotoInfo. The item owns its bitmap and recycles it on release, and it never moves. Its XML
 * stores only the photo file name from PhotoInfo, and reading the element back loads no bitmap.
 */
package com.bratania.photoandsketch;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

import app.imaging.PhotoInfo;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

public final class PhotoItem extends SketchItem
{
	protected Bitmap bitmap;

	public PhotoItem(SketchDocument edit)
	{
		super(edit, 1);
		bitmap = null;
	}
	
	@Override
	public void release()
	{
		if (bitmap != null)
		{
			bitmap.recycle();
			bitmap = null;
		}
	}
	
	/**
	 * Does not call the base draw, so the photo never gets a selection frame.
	 */
	@Override
	public void draw(Canvas canvas, Paint paint)
	{
		final PhotoInfo ppoint = editor.pointInfo;
		int w = ppoint.imageWidth;
		int h = ppoint.imageHeight;

		// On an opaque canvas the image area is first painted white, so the margins around the
		// fitted photo are white.
		if (canvas.isOpaque())
		{
			paint.setColor(0xFFFFFFFF);
			canvas.drawRect(0, 0, w, h, paint);
		}

		if (bitmap != null)
		{
			//绘制照片
			int w0 = bitmap.getWidth();
			int h0 = bitmap.getHeight();
			//Best compromise image size.
			float k = Math.min((float)w/w0, (float)h/h0);
			int w1 = (int)Math.floor(w0 * k);
			int h1 = (int)Math.floor(h0 * k);
			Bitmap bm = Bitmap.createScaledBitmap(bitmap, w1, h1, true);
			//Scale image to fit canvas.
			float sx = w / (float)w1;
			float sy = h / (float)h1;
			float s = Math.min(sx, sy);
			Matrix m = new Matrix();
			m.preScale(s, s);
			m.postTranslate((w - w1 * s) * 0.5f, (h - h1 * s) * 0.5f);
			canvas.drawBitmap(bm, m, paint);
			// createScaledBitmap can return the source itself when the size is unchanged, so only
			// a separate copy is recycled.
			if (bm != bitmap)
			{
				bm.recycle();
			}
		}
	}

	@Override
	protected void updateBounds(Canvas canvas, Paint paint)
	{
		// Bounds use the bitmap's own pixel size, not the fitted size that is drawn.
		if (bitmap != null)
		{
			int width = bitmap.getWidth();
			int height = bitmap.getHeight();
			bounds.set(0, 0, width - 1, height - 1);
		}
		else
		{
			bounds.setEmpty();
		}
		boundsValid = true;
	}

	@Override
	protected void translate(float dx, float dy)
	{
		//不移动照片
	}

	@Override
	public boolean writeXml(XmlSerializer s)
	{
		try
		{
			s.startTag(null, "photo");
			//保存照片文件名
			String photoFileName = editor.pointInfo.photoFileName;
			s.attribute(null, "filename", photoFileName);
			s.endTag(null, "photo");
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
			p.require(XmlPullParser.START_TAG, null, "photo");

			p.nextTag();
			p.require(XmlPullParser.END_TAG, null, "photo");
			return false;
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			return true;
		}
	}

}
