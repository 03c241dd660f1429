package com.bratania.custom;

import android.view.ViewGroup;

/**
 * Kind 0 runs after layout. If the content is taller than the scroll view, it shows the scroll
 * buttons and footer. Otherwise the spacer takes the leftover height.
 */
public final class ScrollButtonsRunnable implements Runnable
{
    public final int kind;
    public final ScrollButtonsLayout target;

    public final void run()
    {
        switch (kind)
        {
        case 0:
            ScrollButtonsLayout myView = target;
            int space = myView.scrollView.getHeight() - myView.contentLayout.getHeight();
            if (space < 0)
            {
                // 0 is VISIBLE.
                myView.upButton.setVisibility(0);
                myView.downButton.setVisibility(0);
                if (null != myView.footerView) myView.footerView.setVisibility(0);
                // Scrolls to the end only after the buttons are shown.
                myView.post(new ScrollButtonsRunnable(myView, 1));
            } else
            {
                myView.spacer.setVisibility(0);
                ViewGroup.LayoutParams pFillSpaceH = myView.spacer.getLayoutParams();
                pFillSpaceH.height = space;
                myView.spacer.setLayoutParams(pFillSpaceH);
            }
            return;

        default:
            // 130 is View.FOCUS_DOWN, which scrolls to the bottom.
            target.scrollView.fullScroll(130);
            break;
        }
    }

    public ScrollButtonsRunnable(ScrollButtonsLayout l, int _m)
    {
        kind = _m;
        target = l;
    }
}
