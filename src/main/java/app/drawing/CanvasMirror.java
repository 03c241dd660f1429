/*
 * Maps drawing coordinates onto a canvas flipped on both axes, using the clip size taken at
 * construction. The constructor always turns mirroring on.
 */
package app.drawing;

import android.graphics.Canvas;

public final class CanvasMirror {

	private float width;
	private float height;
	
	private boolean mirrored; 
	
	public CanvasMirror(Canvas c)
	{
		width = c.getClipBounds().width();
		height = c.getClipBounds().height();
		
		mirrored = true;
	}
	
	public float centerX()
	{
		return width * 0.5f;
	}
	
	public float centerY()
	{
		return height * 0.5f;
	}
	
	public float mirrorX(float x)
	{
		if (mirrored)
			return -x;
		else
			return x;
	}
	
	public float mirrorAngle(float a)
	{
		// Example: 30 becomes 60, then -60 when mirrored.
		a = 90f - a;
		
		if (mirrored)
			return -a;
		else
			return a;
	}
	
	public float mirrorY(float y)
	{
		if (mirrored)
			return height - y - 1f;
		else
			return y;
	}
}
