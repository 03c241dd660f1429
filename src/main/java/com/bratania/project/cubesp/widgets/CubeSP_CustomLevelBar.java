/*
 * Draws a vertical level gauge for the height difference that GeometryUtils.computeHeightDiff
 * returns for the shared CommConnection azimuth tracker. The difference is mapped linearly onto
 * the band from 20 px below the top to 20 px above the bottom, where +threshold sits at the top
 * and -threshold at the bottom. A horizontal bar is drawn at that position; it gets thinner and
 * shifts from green to red as the difference approaches the threshold. Values beyond the range pin
 * a thin black strip to an edge, and values within the fine threshold add a thin red bar. Scale
 * marks label +threshold, zero and -threshold.
 */
package com.bratania.project.cubesp.widgets;

import beltabex.CommConnection;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.bratania.base.UnitUtils;
import com.bratania.survey.cubesp.GeometryUtils;

import app.survey2.ServiceSettings;

import app.activity.License;

public class CubeSP_CustomLevelBar extends View
{
	/**
	 * Half-range of the scale, read from ServiceSettings in init; diffs of +threshold and
	 * -threshold land on the top and bottom scale marks.
	 */
	private double threshold = 0.0;
	/**
	 * Diffs within plus or minus thresholdFine get a second thin red bar drawn over the main bar.
	 */
	private double thresholdFine = 0.0;
	private Rect barRect = null;
	private Paint paint = null;
        final CommConnection surveyManager = CommConnection.getInstance();
	/**
	 * Reused on every frame to receive the canvas clip bounds.
	 */
	private final Rect clipRect = new Rect();
        
	public CubeSP_CustomLevelBar(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init();	
	}
	
	public CubeSP_CustomLevelBar(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		init();	
	}

	protected void init()
	{
		// barRect and paint are only allocated when this check passes; onDraw repeats the same
		// check before it uses them.
		if(License.isExpired()){
		threshold = ServiceSettings.getInstance().getDouble("encparamwidgetuithresh", 0.0);
		thresholdFine = ServiceSettings.getInstance().getDouble("encparamwidgetuithreshfine", 0.0);
		barRect = new Rect();
		paint = new Paint();
		paint.setStyle(Paint.Style.FILL);
		}
	}
	
	protected void updateBarRect(double diff, boolean fineLevel)
	{
		double rangeThreshold = threshold;
		
		// Example with height 240 and threshold 0.05: diff 0 gives 20 + round(200 * 0.5) = 120,
		// the middle; diff 0.05 gives 20; diff -0.05 gives 220, which is height - 20.
		int yPos = 20 + Math.round((float)((getHeight() - 40) * (1.0 - (diff + rangeThreshold) / (2.0 * rangeThreshold))));
	
		barRect.left = 0;
		// The factor is 1 at diff 0, giving a bar extending 35 px on each side of yPos, and falls
		// to 0 at the threshold, giving 5 px. The fine bar always uses 0, so it is 10 px tall.
		double thIndicatorFactor = fineLevel ? 0.0 : ((threshold - Math.abs(diff)) / threshold);
		barRect.top = yPos - 5 - Math.round((float)(thIndicatorFactor * 3.0 * 10.0));
		barRect.right = getWidth();
		barRect.bottom = yPos + 5 + Math.round((float)(thIndicatorFactor * 3.0 * 10.0));
		
		// At half the threshold the value is round(127.5) = 128, giving rgb(128, 127, 0); the fine
		// bar uses 255, which is pure red.
		int colorValue = fineLevel ? 255 : Math.round((float)(Math.abs(diff) * 255 / threshold));
		
		paint.setColor(Color.rgb(colorValue, 255 - colorValue, 0));
	}
	
	@Override
	public void onDraw(Canvas canvas)
	{
		if(License.isExpired()){
		super.onDraw(canvas);
		
		canvas.getClipBounds(clipRect);
				
		int width = getWidth();
		int height = getHeight();
                
		double diff = GeometryUtils.computeHeightDiff(surveyManager.getAzimuthTracker());					
		
		// check diff validity
		if(Double.isNaN(diff)) return;
		
		// Pale yellow background over the clip area; a NaN diff returns before this, leaving only
		// what super.onDraw drew.
		paint.setColor(Color.rgb(255,255,128));
		paint.setStyle(Paint.Style.FILL);
		canvas.drawRect(clipRect, paint);
		
		// Outside the range the bar becomes a 10 px black strip along the bottom edge (diff below
		// -threshold) or the top edge.
		if(diff < -threshold)
		{
			barRect.left = 0;
			barRect.top = getHeight() - 10;
			barRect.right = getWidth();
			barRect.bottom = getHeight();
			
			paint.setColor(Color.BLACK);
		}
		else if(diff > threshold)
		{
			barRect.left = 0;
			barRect.top = 0;
			barRect.right = getWidth();
			barRect.bottom = 10;
			
			paint.setColor(Color.BLACK);
		}
		else
		{
			updateBarRect(diff, false);
		}
		
		canvas.drawRect(barRect, paint);
		
		// Drawn after the main bar so it lies on top of it.
		if(diff >= -thresholdFine && diff <= thresholdFine)
		{
			updateBarRect(diff, true);
			
			canvas.drawRect(barRect, paint);
		}
		
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(Color.BLACK);
		paint.setTextSize(24.0f);
		
		paint.setStyle(Paint.Style.STROKE);
		
		// Each mark spans the left fifth of the width at y = 20, at mid-height or at height - 20,
		// the positions updateBarRect maps +threshold, 0 and -threshold to. Each label starts 10
		// px right of its mark, with its baseline 5 px lower.
		canvas.drawLine(0, 20, width / 5.0f, 20, paint);
		paint.setStyle(Paint.Style.FILL_AND_STROKE);
		canvas.drawText(UnitUtils.formatLengthDigits(threshold, 2), 10.0f + width / 5.0f, 25, paint);
		
		paint.setStyle(Paint.Style.STROKE);
		
		canvas.drawLine(0, height / 2.0f, width / 5.0f, height / 2.0f, paint);
		paint.setStyle(Paint.Style.FILL_AND_STROKE);
		canvas.drawText(UnitUtils.formatLengthDigits(0.0, 2), 10.0f + width / 5.0f, height / 2.0f + 5, paint);
		
		paint.setStyle(Paint.Style.STROKE);
		
		canvas.drawLine(0, height - 20, width / 5.0f, height - 20, paint);
		paint.setStyle(Paint.Style.FILL_AND_STROKE);
		canvas.drawText(UnitUtils.formatLengthDigits(-threshold, 2), 10.0f + width / 5.0f, height - 20 + 5, paint);
		
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(Color.BLUE);
		
		// The blue outline of the clip bounds is drawn last so it stays on top.
		canvas.drawRect(clipRect, paint);
		}
	}
}
