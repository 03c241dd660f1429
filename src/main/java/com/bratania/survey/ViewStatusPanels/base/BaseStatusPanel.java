/*
 * Abstract self-refreshing status tile. While attached, it invalidates itself once a second
 * through a handler on the main looper. Each draw builds a fresh state with createState, lets the
 * subclass fill it in update, then paint it in drawContent within the padded bounds. Touches are
 * tracked only when a click listener is set, which gives a pressed highlight and a long-press flag
 * readable after release. The protected helpers fit an icon, one text or several lines into a
 * given rectangle.
 */
package com.bratania.survey.ViewStatusPanels.base;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.bratania.cube.v5.R;

import app.text.NativeString;
import app.text.NativeStringPool;

import ui.CommandStatusLogger;

public abstract class BaseStatusPanel extends View
{

	/**
	 * Shared by all panels; because it is bound to the main looper, the refresh runnables run on
	 * the UI thread, where invalidate must be called.
	 */
	private static final Handler handler = new Handler( Looper.getMainLooper() );

	private boolean pressed = false;
	private boolean longPressed = false;
	/**
	 * Time in ms of the last down event; -1 means none, and the up handler checks this before
	 * measuring the hold.
	 */
	private long pressTime = -1;

	/**
	 * Per-draw data passed from update to drawContent; subclasses extend it and override
	 * createState to return their own type.
	 */
	public static class PanelState
	{
		protected PanelState()
		{
		}
	}

	protected abstract void update( PanelState state );

	protected abstract void drawContent( Canvas canvas, Paint paint, RectF bounds, PanelState state );

	public BaseStatusPanel( Context context, AttributeSet attrs )
	{
		super( context, attrs );

		if ( !isInEditMode() )
		{
			resetState();
		}
	}

	public BaseStatusPanel( Context context, AttributeSet attrs, int defStyle )
	{
		super( context, attrs, defStyle );

		if ( !isInEditMode() )
		{
			resetState();
		}
	}

	protected PanelState createState()
	{
		return new PanelState();
	}

	public boolean isLongPressed()
	{
		// True only after release, because down sets pressed and clears longPressed, so it reads
		// false during a press even after the hold passes a second.
		return !pressed && longPressed;
	}
	
    protected void drawIconAndText( Canvas canvas, RectF bounds, int drawableIdRes, String text, int color ) 
    {    	  	
    	// For 100x20 bounds the font starts at max(4, 17) = 17 px and the text area is 100 - 20 -
    	// 4 = 76 px.
    	int textSize = Math.max( 4, (int)( 0.85 * bounds.height() ) );
 
    	float textWidth = bounds.width() - bounds.height() - 4;
    	
    	// For very narrow bounds the text area is clamped to 5 px and a copy of bounds is
    	// narrowed, so the caller's RectF is left unchanged.
    	if ( textWidth < 5 )
    	{
    		textWidth = 5;
    		bounds = new RectF( bounds );
    		bounds.right = bounds.left + 5;
    	}
    	    	
    	// Icon
    	int drawableSize = 0;
        if ( drawableIdRes > 0 )
        {
        	// With 100x20 bounds the icon gets min(100 - 76, 20) = 20 px square.
        	drawableSize = (int)Math.min( bounds.width() - textWidth, bounds.height() );
        }
        
        // Text
        TextPaint textPaint = new TextPaint( Paint.ANTI_ALIAS_FLAG );
        textPaint.setTextSize( textSize );
        textPaint.setColor( color );
        textPaint.setTextAlign( Paint.Align.LEFT );
        
        // Shrinks the font one step at a time until text plus icon fits, stopping at size 1 so a
        // string that never fits still ends the loop.
        while ( textPaint.measureText( text ) + drawableSize >= textWidth ) 
        {
        	if ( textSize < 2 )
        	{
        		break;
        	}
            
        	textSize--;
        	textPaint.setTextSize( textSize );
        }
        
        float textDrawWidth = textPaint.measureText( text ); 

        int drawX;
        if ( drawableIdRes > 0 )
        {
        	// Text & Icon   
	        Drawable drawable = getResources().getDrawable( drawableIdRes );        	
	        // Centers icon and text as one block: width 100, text 40 and icon 20 give drawX = left
	        // + 2 + 20, and the text then starts at drawX + 20 + 1.
	        drawX = (int)( bounds.left + 2 + (int)( bounds.width() - textDrawWidth - drawableSize ) / 2 );
	        int drawY = (int)( bounds.top ) + (int)(( bounds.height() - drawableSize ) / 2 );    
	        int drawRight = drawX + drawableSize;
	        int drawBottom = drawY + drawableSize;
	        drawable.setBounds( drawX, drawY, drawRight, drawBottom );
	        drawable.draw( canvas );
        }
        else
        {
	        // Text Only 
	        drawX = (int)( bounds.left + 2 + (int)( bounds.width() - textDrawWidth ) / 2 );
        }
        
        Rect textRect = new Rect();
        textPaint.getTextBounds( text, 0, text.length(), textRect );
        // drawText takes a baseline, so the top plus the glyph height plus half the leftover
        // height centers the glyph box vertically.
        float textDrawY = bounds.top + textRect.height();
        
        // Draw 
        canvas.drawText( text, drawableSize+drawX+1, textDrawY + ( bounds.height() - textRect.height() ) * 0.5f, textPaint );
    }
    
    /**
     * Draws the drawable as the largest centered square; 80x40 bounds give a 40 px square offset
     * 20 px from the left.
     */
    protected void drawIconSquare( Canvas canvas, RectF bounds, int drawableIdRes )         
    {       
        Drawable drawable = getResources().getDrawable( drawableIdRes );
    	float squareWidth = bounds.width();
    	float squareHeight = bounds.height();    	
        float minDim = Math.min( squareWidth, squareHeight );
        int drawWidth = (int)minDim;
        int drawX = (int)( bounds.left ) + (int)(( bounds.width()- drawWidth ) / 2);
        int drawY = (int)( bounds.top ) + (int)(( bounds.height() - drawWidth ) / 2);
        int drawRight = drawX + drawWidth;
        int drawBottom = drawY + drawWidth;
        
        // Draw 
        drawable.setBounds( drawX, drawY, drawRight, drawBottom );
        drawable.draw( canvas );        
    }
	
	
	/**
	 * Joins the strings with newlines and uses one size for all lines, the smaller of a
	 * width-based size from the longest non-null string and a height-based size from the line
	 * count.
	 */
	protected void drawMultilineTextInRect( Canvas canvas, Paint paint, RectF bounds, PanelState state, int color, String[] strings )
	{
		Layout.Alignment defaultTextAlignment = Layout.Alignment.ALIGN_CENTER;
		
		// Pooled buffer; the finally block returns it to the pool even if layout or drawing
		// throws.
		NativeString text = NativeStringPool.getInstance().obtain();
		
		try
		{
			int maxLength = 0;
			
			for ( int i = 0, iLength = strings.length; i < iLength; i++ )
			{
				if ( i > 0 )
				{
					text.append( '\n' );
				}
				
				text.appendNullable( strings[ i ] );
			
				if ( strings[ i ] != null && maxLength < strings[ i ].length() )
				{
					maxLength = strings[ i ].length();
				}
			}
			
			// For 200x60 bounds, a longest line of 10 chars and 3 lines: 0.9*200/10*1.1 = 19.8 and
			// 0.9*60/3 = 18, so 18 is used.
			float textSizeX = 0.9f * bounds.width() / maxLength * 1.1f;
			float textSizeY = 0.9f * bounds.height() / strings.length;
			float textSize =  Math.min( textSizeX, textSizeY );
			
			if ( textSize < 1.0f )
			{
				textSize = 1.0f;
			}
			
			float width = bounds.width();
		
			// Keeps the layout width positive when the bounds are empty or inverted.
			if ( width <= 0.0f ) width = 1.0f;
	
			TextPaint textPaint = new TextPaint( TextPaint.ANTI_ALIAS_FLAG );
			textPaint.setTextSize( textSize );
			textPaint.setColor( color );
		
			StaticLayout staticLayout = new StaticLayout( text.getValue(), textPaint, (int)width, defaultTextAlignment, 1.0f, 0.0f, false );
			int textHeight = staticLayout.getHeight();
		
			float textX;
			float textY;
		
			// With the centered alignment chosen above, the default branch applies; the layout
			// centers each line within width, so only the vertical offset moves the block.
			switch ( defaultTextAlignment )
			{
				case ALIGN_NORMAL:
					textX = bounds.left;
					textY = bounds.top + ( bounds.height() - textHeight ) / 2.0f;
					break;    
				case ALIGN_OPPOSITE:
					textX = bounds.right - width;
					textY = bounds.top + ( bounds.height() - textHeight ) / 2.0f;
					break;
				default:
					textX = bounds.left + ( bounds.width() - width ) / 2.0f;
					textY = bounds.top + ( bounds.height() - textHeight ) / 2.0f;
			}

			// Save and restore keep the translation from affecting later drawing on the same
			// canvas.
			canvas.save();
			canvas.translate( textX, textY );
			
			staticLayout.draw( canvas );
			
			canvas.restore();						
		}
		finally
		{
			text.release( "BaseStatusPanel.drawMultilineTextInRect()" );			
		}
	}	

	/**
	 * Stretches the drawable over the whole bounds; the centering offsets are zero because the
	 * draw size equals the bounds size.
	 */
	protected void drawIconCentered( Canvas canvas, RectF bounds, int drawableIdRes ) 
	{
		Drawable drawable = getResources().getDrawable( drawableIdRes );
		float drawWidth = bounds.width();
		float drawHeight = bounds.height();
		
		int drawX = ( int )( bounds.left ) + ( int )( ( bounds.width() - drawWidth ) / 2 );
		int drawY = ( int )( bounds.top ) + ( int )( ( bounds.height() - drawHeight ) / 2 );
		int drawRight = ( int )( drawX + drawWidth );
		int drawBottom = ( int )( drawY + drawHeight );
	
		drawable.setBounds( drawX, drawY, drawRight, drawBottom );
		drawable.draw( canvas );
	}

	protected void drawTextInRect( Canvas canvas, Paint paint, RectF bounds, String text, int color, Layout.Alignment defaultTextAlignment, float textSize )  
	{		
		int width = (int)bounds.width();

		// A size of 1 or less means auto-fit: CommandStatusLogger.fitTextSize gets the text, paint
		// and the bounds' width and height.
		if ( textSize <= 1.0f )
		{
			textSize = CommandStatusLogger.fitTextSize( text, paint, width, (int)bounds.height(), -1.0f );
		}
		
		TextPaint textPaint = new TextPaint( TextPaint.ANTI_ALIAS_FLAG );
		textPaint.setTextSize( textSize );
		textPaint.setColor( color );

		// The layout wraps at the bounds width and aligns lines inside it, so textX stays near the
		// left edge; textY centers the whole block vertically.
		StaticLayout staticLayout = new StaticLayout( text, textPaint, width, defaultTextAlignment, 1.0f, 0.0f, false );
		int textHeight = staticLayout.getHeight();

		float textX;
		float textY;

		switch ( defaultTextAlignment )
		{
			case ALIGN_NORMAL:
				textX = bounds.left;
				textY = bounds.top + ( bounds.height() - textHeight ) / 2.0f;
				break;    
			case ALIGN_OPPOSITE:
				textX = bounds.right - width;
				textY = bounds.top + ( bounds.height() - textHeight ) / 2.0f;
				break;
			default:
				textX = bounds.left + ( bounds.width() - width ) / 2.0f;
				textY = bounds.top + ( bounds.height() - textHeight ) / 2.0f;
		}

		canvas.save();
		canvas.translate( textX, textY );
		
		staticLayout.draw( canvas );
		
		canvas.restore();
	}

	protected void resetState() 
	{
		pressed = false;
		longPressed = false;
		pressTime = -1;
	}		

	private final RectF bounds = new RectF();
	private final Paint paint = new Paint();
	private Runnable refreshRunnable;

	@Override
	protected void onAttachedToWindow() 
	{
		super.onAttachedToWindow();

		if ( !isInEditMode() )
		{
			// The runnable reposts itself after each invalidate, giving one redraw per second; if
			// invalidate throws, the exception is printed and the repost is skipped.
			refreshRunnable = new Runnable()
			{
				public void run() 
				{
					try
					{
						invalidate();
						handler.postDelayed( this, 1000 );
					}
					catch ( Exception e ) 
					{
						e.printStackTrace();
					}
				}
			};

			handler.postDelayed( refreshRunnable, 1000 );
		}
	}

	@Override
	protected void onDetachedFromWindow()
	{
		// Removing the callback ends the reposting chain, so a detached view is no longer redrawn
		// or held by the shared handler.
		if ( refreshRunnable != null )
		{
			handler.removeCallbacks( refreshRunnable );
			refreshRunnable = null;
		}

		super.onDetachedFromWindow();
	}
	
	@Override
	protected void onDraw( Canvas canvas )
	{
		super.onDraw( canvas );
		
		if ( isInEditMode() )
		{
			return;
		}

		// A new state every frame, so only what update recomputes reaches drawContent.
		PanelState state = createState();

		Paint paint = this.paint;
		
		paint.setAntiAlias( true );
		paint.setTypeface( Typeface.SANS_SERIF );
		paint.setTextAlign( Paint.Align.LEFT );	
		
		// Defaults a subclass sees in drawContent: 20sp sans-serif black paint with a 2 px stroke.
		paint.setTextSize( (int)TypedValue.applyDimension( TypedValue.COMPLEX_UNIT_SP, 20, getContext().getResources().getDisplayMetrics() ) );
		paint.setColor( Color.BLACK );

		paint.setStrokeWidth( 2.0f );		
		paint.setStyle( Paint.Style.STROKE );

		int paddingLeft = getPaddingLeft();	
		int paddingTop = getPaddingTop();	
		int paddingRight = getPaddingRight();		
		int paddingBottom = getPaddingBottom();	

		RectF bounds = this.bounds;
		
		bounds.left = paddingLeft;
		bounds.top = paddingTop;
		// Content area inside the padding in whole pixels; width 300 with 10 px side padding gives
		// left 10, right 290.
		bounds.right = ( int )( bounds.left + getWidth() - paddingLeft - paddingRight );
		bounds.bottom = ( int )( bounds.top + getHeight() - paddingTop - paddingBottom );
		
		if ( !isInEditMode())
		{
			if ( pressed )
			{
				// While pressed, the content area is filled with the selection color, then the
				// paint goes back to black stroke so drawContent gets the usual defaults.
				paint.setColor( getResources().getColor( R.color.colorBrataniaBlueSelection ) );
				paint.setStyle( Paint.Style.FILL );
				canvas.drawRect( this.bounds, paint );
				paint.setColor( Color.BLACK );
				paint.setStyle( Paint.Style.STROKE );
			}

			update( state );
			drawContent( canvas, paint, bounds, state );
		}
		else
		{
			paint.setColor( Color.GRAY );
			paint.setStyle( Paint.Style.STROKE );

			paint.setStrokeWidth( 1.0f );
			canvas.drawLine( bounds.left + 1.0f, bounds.top + 1.0f, bounds.right - 1.0f, bounds.bottom - 1.0f, paint );
			canvas.drawLine( bounds.left + 1.0f, bounds.bottom - 1.0f, bounds.right - 1.0f, bounds.top + 1.0f, paint );
		}
	}

	@Override
	public boolean onTouchEvent( MotionEvent ev )
	{
		if ( !hasOnClickListeners() )
		{
			// Without a click listener no press is tracked and longPressed is cleared, so
			// isLongPressed stays false.
			longPressed = false;
			return super.onTouchEvent( ev );
		}
		else
		{		
			switch ( ev.getAction() )
			{
				case MotionEvent.ACTION_DOWN:
					
					invalidate();

					pressed = true;
					longPressed = false;
					
					pressTime = System.currentTimeMillis();

					super.onTouchEvent( ev );
					return true;
				case MotionEvent.ACTION_MOVE:
					super.onTouchEvent( ev );
					return true;
				case MotionEvent.ACTION_UP:

					invalidate();
					pressed = false;
					// A hold of more than 1000 ms marks a long press; it is set before super
					// handles the up, so click handling started by this event can read
					// isLongPressed.
					longPressed = ( pressTime > 0 ) && ( ( System.currentTimeMillis() - pressTime ) > 1000 );

					super.onTouchEvent( ev );
					return true;
				case MotionEvent.ACTION_CANCEL:
					
					// Cancel ends the press without a long press, as outside does below.
					invalidate();
					pressed = false;
					longPressed = false;

					super.onTouchEvent( ev );
					return true;
				case MotionEvent.ACTION_OUTSIDE:

					invalidate();
					pressed = false;
					longPressed = false;

					super.onTouchEvent( ev );
					return true;
			}
		}

		return super.onTouchEvent( ev );
	}

}
