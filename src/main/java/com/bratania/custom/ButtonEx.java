/*
 * A frame layout that inflates one of two child layouts depending on whether it is enabled. It
 * then fills optional icon, text and count views inside that child from XML attributes or setters.
 * Re-enabling or disabling rebuilds the child entirely, and the text setters only refresh the
 * existing child. At construction it also searches the context chain for a click listener to
 * attach.
 */
package com.bratania.custom;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import com.bratania.cube.AttrIds;

public class ButtonEx extends FrameLayout {
	protected View contentView = null;
	
	protected int enabledLayoutId = 0;
	protected int disabledLayoutId = 0;
	
	protected int iconViewId = 0;
	protected int iconResId = 0;
	protected int iconRotation = 0;	// as rotation angle expressed in degrees
	
	protected int textViewId = 0;
	protected int textResId = 0;
	protected String textString = null;
	
	protected int countFormatId = 0;
	protected int countViewId = 0;
	protected int count = -1;
	
	public ButtonEx(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		readAttributes(attrs, 0);
	}

	public ButtonEx(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		readAttributes(attrs, defStyle);
	}
	
	/**
	 * Attributes come from AttrIds.attrGroupB by position. The count defaults to 0 here, replacing
	 * the field's -1, so the count view shows 0 unless the attribute says otherwise.
	 */
	protected void readAttributes(AttributeSet attrs, int defStyle) {
		// read custom attributes
		TypedArray a = getContext().obtainStyledAttributes(attrs, AttrIds.attrGroupB, defStyle, 0);
		
		enabledLayoutId = a.getResourceId(7, 0);
		disabledLayoutId = a.getResourceId(0, 0);
		
		iconViewId = a.getResourceId(1, 0);
		iconResId = a.getResourceId(2, 0);
		iconRotation = a.getInteger(3, 0);
		
		textViewId = a.getResourceId(8, 0);
		textResId = a.getResourceId(10, 0);
		textString = a.getString(9);
		
		countFormatId = a.getResourceId(5, 0);
		countViewId = a.getResourceId(4, 0);
		count = a.getInteger(6, 0);
		
		a.recycle();
		
		// inflate settings
		refresh(true);
		
		// set listener from context (i.e. activity)
		if (getContext() instanceof OnClickListener)
			setOnClickListener((OnClickListener)getContext());
		else {
			// The loop unwraps ContextWrapper layers until one implements OnClickListener. An
			// activity behind a themed wrapper is still found this way. If none is found, no
			// listener is set.
			Context dc = getContext();
			while (dc instanceof ContextWrapper) {
				if (dc instanceof OnClickListener) {
					setOnClickListener((OnClickListener)dc);
					break;
				}
				else
					dc = ((ContextWrapper)dc).getBaseContext();
			}
		}
	}
	
	public void setTextResId(int resId) {
		textResId = resId;
		textString = null;
		refresh(false);
	}
	
	public void setTextString(String text) {
		textResId = 0;
		textString = text;
		refresh(false);
	}
	
	/**
	 * With all set, the current child is discarded and the layout for the current enabled state is
	 * inflated again. With all false, only icon, text and count are updated in place.
	 */
	public void refresh(boolean all) {
		if (all) {
			// remove previous
			removeAllViews();
			
			// inflate based on status
			LayoutInflater inflater = LayoutInflater.from(getContext());
			contentView = inflater.inflate(isEnabled() ? enabledLayoutId : disabledLayoutId, null);
			contentView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
			addView(contentView);
		}
		
		// set icon, if specified
		if (iconViewId != 0 && iconResId != 0) {
			View ivi = contentView.findViewById(iconViewId);
			if (ivi instanceof AppCompatImageView) {
				((AppCompatImageView)ivi).setImageResource(iconResId);
				((AppCompatImageView)ivi).setRotation(iconRotation);
			} else if (ivi instanceof ImageView) {
				((ImageView)ivi).setImageResource(iconResId);
				((ImageView)ivi).setRotation(iconRotation);
			}
		}
		
		// set text, if specified
		if (textViewId != 0 && (textResId != 0 || textString != null)) {
			View tvi = contentView.findViewById(textViewId);
			if (tvi instanceof TextView) {
				// A non-null textString takes priority over textResId. Each setter clears the
				// other source so that only one applies.
				if (textString != null)
					((TextView)tvi).setText(textString);
				else
					((TextView)tvi).setText(textResId);
			}
		}
		
		// set count, if specified
		View count = contentView.findViewById(countViewId);
		// The count view stays visible only if it is a TextView, the count is non-negative and a
		// format string is given. The format receives the count as its single argument. Otherwise
		// the view is set to GONE.
		if (count != null) {
			if (count instanceof TextView && this.count >= 0 && countFormatId != 0)
				((TextView)count).setText(getContext().getString(countFormatId, this.count));
			else
				count.setVisibility(View.GONE);
		}
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		// Re-inflating replaces every child view, so references to old inner views no longer point
		// at anything shown.
		refresh(true);
	}
}
