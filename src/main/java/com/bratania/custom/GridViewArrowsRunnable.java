/*
 * Posted work for a GridViewEx. Modes 0 and 1 only refresh the grid's scroll indicators; any other
 * mode wraps the grid in a RelativeLayout overlay that holds hidden up and down arrows, then posts
 * a mode 1 run to refresh them. Nothing changes when the grid has no ViewGroup parent.
 */
package com.bratania.custom;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.core.view.ViewCompat;

import app.activity.AppHelper;

public final class GridViewArrowsRunnable implements Runnable
{
    /**
     * 0 or 1 refreshes indicators; any other value builds the overlay.
     */
    public final int mode;
    public final GridViewEx grid;

    public final void run()
    {
        switch (mode)
        {
        case 0:
        case 1:
            grid.updateIndicators();
            return;
        }
        GridViewEx mylist = grid;
        // Without a ViewGroup parent the grid cannot be swapped out, so nothing is built and no
        // refresh is posted.
        ViewParent p = mylist.getParent();
        if (p instanceof ViewGroup)
        {
            ViewGroup pGroup = (ViewGroup)p;
            // The overlay takes the grid's old index and layout params, so it replaces the grid in
            // place. The grid then fills the overlay.
            int ind = AppHelper.removeFromParent(mylist);
            // Read after removal, these params size the overlay exactly as the grid was sized.
            ViewGroup.LayoutParams pFill = mylist.getLayoutParams();
            mylist.overlayLayout = new RelativeLayout(mylist.getContext());
            mylist.overlayLayout.setLayoutParams(pFill);
            mylist.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            mylist.overlayLayout.addView(mylist);
            pGroup.addView(mylist.overlayLayout, ind);
            // Fade length is in pixels; the arrows below are 80 by 80 pixels, centred at the top
            // and bottom edges over the grid.
            mylist.setFadingEdgeLength(120);
            mylist.setVerticalFadingEdgeEnabled(true);
            int siz = 80;
            RelativeLayout.LayoutParams prms = new RelativeLayout.LayoutParams(siz, siz);
            prms.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
            prms.addRule(RelativeLayout.CENTER_HORIZONTAL);
            ImageView v = new ImageView(mylist.getContext());
            v.setId(ViewCompat.generateViewId());
            v.setImageResource(android.R.drawable.arrow_up_float);
            v.setScaleType(android.widget.ImageView.ScaleType.FIT_CENTER);
            v.setLayoutParams(prms);
            // The arrows keep their place but stay hidden until the indicators
            // are updated.
            v.setVisibility(View.INVISIBLE);
            mylist.topIndicator = v;
            mylist.overlayLayout.addView(v);
            prms = new RelativeLayout.LayoutParams(siz, siz);
            prms.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
            prms.addRule(RelativeLayout.CENTER_HORIZONTAL);
            v = new ImageView(mylist.getContext());
            v.setId(ViewCompat.generateViewId());
            v.setImageResource(android.R.drawable.arrow_down_float);
            v.setScaleType(android.widget.ImageView.ScaleType.FIT_CENTER);
            v.setLayoutParams(prms);
            v.setVisibility(View.INVISIBLE);
            mylist.bottomIndicator = v;
            mylist.overlayLayout.addView(v);
            // The refresh is queued rather than run now, so it happens after the new overlay is in
            // the hierarchy.
            mylist.post(new GridViewArrowsRunnable(mylist, 1));
        }
    }

    public GridViewArrowsRunnable(GridViewEx l, int _m)
    {
        mode = _m;
        grid = l;
    }
}
