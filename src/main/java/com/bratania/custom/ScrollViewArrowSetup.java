/*
 * Runs one of two steps against a ScrollViewEx on the UI queue. Modes 0 and 1 only refresh the
 * arrow indicators. Any other mode moves the scroll view into a new RelativeLayout overlay in its
 * old slot in the parent, and adds hidden up and down arrow images to that overlay. It stores the
 * overlay and both images in the scroll view's overlay, topIndicator and bottomIndicator fields,
 * then posts a mode 1 instance so the first refresh runs after the new hierarchy is in place.
 */
package com.bratania.custom;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.core.view.ViewCompat;

import app.activity.AppHelper;

public final class ScrollViewArrowSetup implements Runnable
{
	/**
	 * Selects the step: 0 or 1 refreshes the indicators, and any other value builds the overlay.
	 */
	public final int mode;
	public final ScrollViewEx scrollView;
	
	public ScrollViewArrowSetup(ScrollViewEx scrollview, int mode)
	{
		this.mode = mode;
		this.scrollView = scrollview;
	}
	
	@Override
	public void run()
	{
		int mode = this.mode;
		ScrollViewEx scrollView = this.scrollView;
		switch(mode)
		{
		case 0:
		case 1:
			scrollView.updateIndicators();
			break;
		
		default:
	        // envuelve la vista en un RelativeLayout con los indicadores de desplazamiento
	        ViewParent viewparent = scrollView.getParent();
	        // A scroll view with no ViewGroup parent gets no overlay and no indicators, and
	        // nothing else happens.
	        if (viewparent instanceof ViewGroup)
	        {
	            ViewGroup viewgroup = (ViewGroup)viewparent;
	            // The view must leave its parent before the overlay can take it as a child. The
	            // returned int is used below as the insertion index, so the overlay lands where
	            // the scroll view was.
	            int position = AppHelper.removeFromParent(scrollView);
	            // These are the scroll view's original params. The overlay takes them over so it
	            // fills the same space in the old parent, and the scroll view is then given
	            // match-parent params inside the overlay.
	            ViewGroup.LayoutParams layoutparams = scrollView.getLayoutParams();
	            scrollView.overlay = new RelativeLayout(scrollView.getContext());
	            scrollView.overlay.setLayoutParams(layoutparams);
	            scrollView.setLayoutParams(new android.widget.FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	            scrollView.overlay.addView(scrollView);
	            viewgroup.addView(scrollView.overlay, position);
	            
	            // 80 * 3 / 2 = 120 pixels, one and a half times the 80-pixel arrow size, so the
	            // fade reaches beyond each arrow.
	            scrollView.setFadingEdgeLength(80 * 3 / 2);
	            scrollView.setVerticalFadingEdgeEnabled(true);
	            
	            // añade indicador superior
	            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(80, 80);
	            // -1 is RelativeLayout.TRUE. The bottom arrow uses the same value with
	            // ALIGN_PARENT_BOTTOM.
	            params.addRule(RelativeLayout.ALIGN_PARENT_TOP, -1);
	            params.addRule(RelativeLayout.CENTER_HORIZONTAL);
	            ImageView topImage = new ImageView(scrollView.getContext());
	            topImage.setId(ViewCompat.generateViewId());
	            topImage.setImageResource(android.R.drawable.arrow_up_float);
	            topImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
	            topImage.setLayoutParams(params);
	            // Both arrows start invisible, and updateIndicators decides later whether each one
	            // shows.
	            topImage.setVisibility(View.INVISIBLE);
	            
	            scrollView.topIndicator = topImage;
	            scrollView.overlay.addView(topImage);
	            
	            // añade indicador inferior
	            params = new RelativeLayout.LayoutParams(80, 80);
	            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, -1);
	            params.addRule(RelativeLayout.CENTER_HORIZONTAL);
	            ImageView bottomImage = new ImageView(scrollView.getContext());
	            bottomImage.setId(ViewCompat.generateViewId());
	            bottomImage.setImageResource(android.R.drawable.arrow_down_float);
	            bottomImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
	            bottomImage.setLayoutParams(params);
	            bottomImage.setVisibility(View.INVISIBLE);
	            
	            scrollView.bottomIndicator = bottomImage;
	            scrollView.overlay.addView(bottomImage);
	            
	            // Posting defers the mode 1 refresh to a later turn of the message queue, after
	            // the reparented views have been laid out.
	            scrollView.post(new ScrollViewArrowSetup(scrollView, 1));
	        }
			break;
		}
	}
}
