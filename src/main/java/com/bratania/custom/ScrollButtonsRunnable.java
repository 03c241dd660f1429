/*
 * Kind 0 compares the scroll view's height with its content's: taller content shows the up and
 * down buttons and the footer, then posts kind 1, which scrolls to the bottom; otherwise the
 * leftover height goes to the spacer.
 */
package com.bratania.custom;

import android.view.View;
import android.view.ViewGroup;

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
            // Example: scroll view 400 and content 500 give -100, so the buttons show; content 300
            // gives a 100 pixel spacer.
            int space = myView.scrollView.getHeight() - myView.contentLayout.getHeight();
            if (space < 0)
            {
                myView.upButton.setVisibility(View.VISIBLE);
                myView.downButton.setVisibility(View.VISIBLE);
                if (null != myView.footerView) myView.footerView.setVisibility(View.VISIBLE);
                myView.post(new ScrollButtonsRunnable(myView, 1));
            } else
            {
                myView.spacer.setVisibility(View.VISIBLE);
                ViewGroup.LayoutParams pFillSpaceH = myView.spacer.getLayoutParams();
                pFillSpaceH.height = space;
                myView.spacer.setLayoutParams(pFillSpaceH);
            }
            return;

        default:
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
