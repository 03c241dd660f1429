/*
 * A GLSurfaceView subclass that handles no touch input: every touch event is returned unhandled,
 * so it passes back to the parent views.
 */
package com.bratania.disp3d;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class ModelSurfaceView extends GLSurfaceView
{
	public ModelSurfaceView(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent e) 
	{
				
		return false;	
	}

}
