/*
 * Draws a step-progress header for a wizard. bindHeader takes its tab group from another header,
 * and drawItems draws the active tab's items as a row of circles on a horizontal track, with the
 * current item's label above the track and its wrapped text below. If the selected key does not
 * resolve, the active tab falls back to the first tab and the active item to the first item. If
 * there is no tab, no item, or the tab is empty, nothing is drawn. A tab with exactly one item
 * shows only its wrapped text, and drawTabs is overridden to draw nothing.
 */
package com.bratania.project.cubesp.sfs;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Typeface;
import android.util.AttributeSet;

import com.bratania.custom.wizheader.CustomWizardHeader;
import com.bratania.custom.wizheader.PageItem;
import com.bratania.custom.wizheader.TabGroup;
import com.bratania.custom.wizheader.TabPage;
import style.RenderStyle;

public class CubeSP_SFS_CustomWizardSubstep extends CustomWizardHeader {

	/**
	 * Shared by every instance: dashes 2 pixels on and 4 off with phase 50 mark the track and the
	 * circles that come after the current step.
	 */
	private static final DashPathEffect dashEffect;
	
	static {
		dashEffect = new DashPathEffect(new float[]{2, 4}, 50);
	}
	
	public CubeSP_SFS_CustomWizardSubstep(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public CubeSP_SFS_CustomWizardSubstep(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}
	
	/**
	 * The model must be a CubeSP_SFS_CustomWizardHeader or the cast throws; its tab group then
	 * replaces this header's tabs field.
	 */
	public void bindHeader(CustomWizardHeader model)
	{
		TabGroup tabs = ((CubeSP_SFS_CustomWizardHeader)model).getModel();
		this.tabs = tabs;
	}
	
	@Override
	protected void drawItems(Canvas canvas) {
		TabGroup tabs = getTabs();
		RenderStyle style = getStyle();
		TabPage active = null;
		PageItem activeItem = null;
		int selectedItemKey = 0;
		int selectedItemIndex = 0;
		int selectedTabIndex = tabs.indexOfKey(tabs.getSelected());
		if (tabs.isValidIndex(selectedTabIndex)) active = tabs.getTab(selectedTabIndex);
		if (active == null && tabs.isValidIndex(0)) active = tabs.getTab(0);
		if (active == null)
			return;
		int totalItems = active.getItemCount();
		if (totalItems == 0)
			return;
		selectedItemKey = active.getSelectedItem();
		// If the selected key gives no valid index, the first item is used and both key and index
		// are reset, so the circle colouring and the drawn label agree.
		selectedItemIndex = active.indexOfKey(selectedItemKey);
		if (active.isValidIndex(selectedItemIndex)) activeItem = active.getItem(selectedItemIndex);
		if (activeItem == null) {
			if (active.isValidIndex(0)) {
				activeItem = active.getItem(0);
				selectedItemKey = activeItem.getKey();
				selectedItemIndex = 0;
			}
		}
		if (activeItem == null)
			return;
		float headerHeight = getHeight();
		// startY is always 0 here, so height equals the full view height in the layout below.
		float startY = headerHeight * 0.0f;
		float height = headerHeight - startY;
		float width = getWidth();
		Paint paint = createPaint();
		int totalGroups = active.getItemCount();
		boolean singleColorFill = totalGroups == 1;
		paint.setStyle(Style.FILL);
		paint.setColor(Color.WHITE);
		paint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
		canvas.drawRect(0, startY, width, headerHeight, paint);
    	if (singleColorFill)
    	{
    		drawWrappedText(width * 0.5f, startY + height * 0.3f, activeItem.text, canvas, paint, Color.BLACK);
    	}
    	else
    	{
        	// Worked example: width 330 gives an available width of 300; with 3 items each slot is
        	// 100, so the circles sit at x 15, 115 and 215.
        	final int leftMargin = 15, rightMargin = 15;
        	float availableWidth = width - rightMargin - leftMargin;
        	float slotWidth = availableWidth / totalItems;
        	// the step line occupies the upper 40% of the area, the group label the next 20%
        	float textTop = startY + height * 0.4f * 0.4f;
        	float groupTypeHeight = height * 0.2f;
    		// With height 100 the label top is 16, the track sits at 32 + 2 = 34, and the wrapped
    		// text starts at 40 + 20 + 3 = 63.
    		float groupHeight = startY + height * 0.4f * 0.8f + groupTypeHeight * 0.1f;
    		float substepsTop = startY + height * 0.4f + groupTypeHeight + groupTypeHeight * 0.15f;
    		paint.setStrokeWidth(style.lineWidth);
    		paint.setColor(style.hatchColor);
    		// The track has three segments split at slots index−1 and index: hatch colour up to
    		// the first split, border colour between the two, and dashed text colour on to the
    		// right margin; with index 1 and slot 100 they run 15–15, 15–115 and 115–315.
    		canvas.drawLine(leftMargin, groupHeight, leftMargin + slotWidth * (selectedItemIndex - 1), groupHeight, paint);
            paint.setColor(style.borderColor);
    		canvas.drawLine(leftMargin + slotWidth * (selectedItemIndex - 1), groupHeight, leftMargin + slotWidth * (selectedItemIndex), groupHeight, paint);
    		paint.setPathEffect(dashEffect);
    		paint.setColor(style.textColor);
    		canvas.drawLine(leftMargin + slotWidth * (selectedItemIndex), groupHeight, width - rightMargin, groupHeight, paint);
    		// The dash is cleared so the circles drawn next start solid; the loop clears it again
    		// after each dashed circle.
    		paint.setPathEffect(null);
    		
            for (int i = 0; i < totalItems; ++i)
    		{
    			PageItem item = active.getItem(i);
    			boolean visited = (item.getKey() == selectedItemKey);
    			float xbase = width * 0.5f;
    			if (visited) drawCenteredText(xbase, textTop, item.getLabel(), canvas, paint, visited ? Color.BLACK : style.primaryColor);
                float xlocation = leftMargin + slotWidth * i;	
    			Style pstyle = Style.FILL_AND_STROKE;
                int pcolor;
    			// Items before the current index take the fill style, the current item the point
    			// style, and later items the line style with dashes; each circle has radius 10 and
    			// is centred on the track.
    			if (i < selectedItemIndex) 
    			{
    				pcolor = style.hatchColor;
    				pstyle = style.fillStyle;
    			}
    			else if (i == selectedItemIndex)
    			{
    				pcolor = style.borderColor;
    				pstyle = style.pointStyle;
    			}
    			else 
    			{
    				pcolor = style.textColor;
    				pstyle = style.lineStyle;
    				paint.setPathEffect(dashEffect);
    			}
    			paint.setStyle(pstyle);
    			paint.setColor(pcolor);
    			canvas.drawCircle(xlocation, groupHeight, 10, paint);
    			paint.setPathEffect(null);
    		}
    		drawWrappedText(width * 0.5f, substepsTop, activeItem.text, canvas, paint, Color.BLACK);
    	}		
	}

	@Override
	protected void drawTabs(Canvas canvas) {
		
	}
}
