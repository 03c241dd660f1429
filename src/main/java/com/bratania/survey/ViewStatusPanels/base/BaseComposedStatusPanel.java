/*
 * A LinearLayout container that runs a setup hook after construction, except in the layout editor.
 * Once a click listener is set, it consumes down, move, up, cancel and outside touches, and
 * redraws itself on every one of them except move.
 */
package com.bratania.survey.ViewStatusPanels.base;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

public class BaseComposedStatusPanel extends LinearLayout
{

	public BaseComposedStatusPanel( Context context, AttributeSet attrs )
	{
		super( context, attrs );

		if ( !isInEditMode() )
		{
			initPanel();
		}
	}

	public BaseComposedStatusPanel( Context context, AttributeSet attrs, int defStyle )
	{
		super( context, attrs, defStyle );

		if ( !isInEditMode() )
		{
			initPanel();
		}
	}

	/**
	 * Empty hook for subclasses. It runs inside the superclass constructor, before any subclass
	 * field initializers or constructor body, so subclass fields are not yet set when it runs.
	 */
	protected void initPanel()
	{

	}

	@Override
	public boolean onTouchEvent( MotionEvent ev )
	{
		if ( !hasOnClickListeners() )
		{
			return super.onTouchEvent( ev );
		}
		else
		{
			// Each handled action is still passed to the LinearLayout handler so its press and
			// click handling keep working, but true is returned whatever that call reports.
			switch ( ev.getAction() )
			{
				case MotionEvent.ACTION_DOWN:
					invalidate();
					super.onTouchEvent( ev );
					return true;
				case MotionEvent.ACTION_MOVE:
					super.onTouchEvent( ev );
					return true;
				case MotionEvent.ACTION_UP:
					invalidate();
					super.onTouchEvent( ev );
					return true;
				case MotionEvent.ACTION_CANCEL:
					invalidate();
					super.onTouchEvent( ev );
					return true;
				case MotionEvent.ACTION_OUTSIDE:
					invalidate();
					super.onTouchEvent( ev );
					return true;
			}
		}

		return super.onTouchEvent( ev );
	}
}
