/*
 * Posted task for a ListViewEx. Modes 0 and 1 just call updateIndicators; other modes put the list
 * inside a new RelativeLayout in the list's old slot, with an invisible up arrow at the top and an
 * invisible down arrow at the bottom, then queue a mode 1 task to refresh them.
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

public final class ListViewArrowsRunnable implements Runnable
{
    /**
     * Selects the work: 0 and 1 refresh, other values wrap the list.
     */
    public final int mode;
    public final ListViewEx list;

    public final void run()
    {
        switch (mode)
        {
        // Both refresh modes do the same; 1 is the one posted after wrapping.
        case 0:
        case 1:
            list.updateIndicators();
            return;
        }
        ListViewEx myLv = list;
        ViewParent p = myLv.getParent();
        // A list not attached to a ViewGroup is left as it is.
        if (p instanceof ViewGroup)
        {
            ViewGroup pGroup = (ViewGroup)p;
            // The wrapper reuses the list's former position and layout params. The list itself
            // fills it.
            int ind = AppHelper.removeFromParent(myLv);
            ViewGroup.LayoutParams pFill = myLv.getLayoutParams();
            myLv.overlayLayout = new RelativeLayout(myLv.getContext());
            myLv.overlayLayout.setLayoutParams(pFill);
            // The list fills the wrapper, so the arrows sit over its top and bottom edges.
            myLv.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            myLv.overlayLayout.addView(myLv);
            pGroup.addView(myLv.overlayLayout, ind);
            // Vertical fading edges of 120 pixels; the arrow images are 80 pixels square.
            myLv.setFadingEdgeLength(120);
            myLv.setVerticalFadingEdgeEnabled(true);
            int siz = 80;
            RelativeLayout.LayoutParams prms = new RelativeLayout.LayoutParams(siz, siz);
            prms.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
            prms.addRule(RelativeLayout.CENTER_HORIZONTAL);
            ImageView v = new ImageView(myLv.getContext());
            v.setId(ViewCompat.generateViewId());
            v.setImageResource(android.R.drawable.arrow_up_float);
            v.setScaleType(android.widget.ImageView.ScaleType.FIT_CENTER);
            v.setLayoutParams(prms);
            // The arrow takes space but is hidden until the indicators are
            // refreshed.
            v.setVisibility(View.INVISIBLE);
            myLv.topIndicator = v;
            myLv.overlayLayout.addView(v);
            prms = new RelativeLayout.LayoutParams(siz, siz);
            prms.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
            prms.addRule(RelativeLayout.CENTER_HORIZONTAL);
            v = new ImageView(myLv.getContext());
            v.setId(ViewCompat.generateViewId());
            v.setImageResource(android.R.drawable.arrow_down_float);
            v.setScaleType(android.widget.ImageView.ScaleType.FIT_CENTER);
            v.setLayoutParams(prms);
            v.setVisibility(View.INVISIBLE);
            myLv.bottomIndicator = v;
            myLv.overlayLayout.addView(v);
            // Posting defers the first refresh until the current run returns, after the wrapper is
            // attached.
            myLv.post(new ListViewArrowsRunnable(myLv, 1));
        }
    }

    public ListViewArrowsRunnable(ListViewEx l, int _m)
    {
        mode = _m;
        list = l;
    }
}
