/*
 * Rebuilds a paged button layout. Kind 0 hands a vertical layout to its setupViews; kind 1
 * rebuilds a horizontal layout: it clears its children, adds the fragment container and, when
 * childCount exceeds pageCount, a separator and a next button, drops the old page fragments, makes
 * one ButtonsHorizPageFragment per page and shows page 0.
 */
package com.bratania.custom;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentContainerView;
import androidx.fragment.app.FragmentTransaction;

public final class PagesLayoutRunnable implements Runnable
{
    /**
     * 0 for a PagesButtonsVerticalLayout target, 1 for a PagesButtonsHorizLayout; set by the
     * constructor used.
     */
    public final int kind;
    public final Object target;

    public final void run()
    {
        switch (kind)
        {
        case 0:
            ((PagesButtonsVerticalLayout)target).setupViews();
            return;
        }
        PagesButtonsHorizLayout mlHoriz = (PagesButtonsHorizLayout)target;
        // This also detaches an existing container, which is added back first below, so the row is
        // rebuilt in a fixed order.
        mlHoriz.removeAllViews();
        FragmentContainerView storage = mlHoriz.containerView;
        if (null == storage)
        {
            mlHoriz.containerId = ViewCompat.generateViewId();
            mlHoriz.containerView = new FragmentContainerView(mlHoriz.getContext());
            mlHoriz.containerView.setId(mlHoriz.containerId);
            // The container takes weight pageCount - 1 and the next button weight 1; with
            // pageCount 4 they split the row 3 to 1.
            LinearLayout.LayoutParams fill = new LinearLayout.LayoutParams(0, -1, mlHoriz.pageCount - 1);
            mlHoriz.containerView.setLayoutParams(fill);
            mlHoriz.addView(mlHoriz.containerView);
            // More buttons than fit on one page: add the "next" button
            if (mlHoriz.childCount > mlHoriz.pageCount){
                View lb1 = LayoutInflater.from(mlHoriz.getContext()).inflate(mlHoriz.secondViewId, null);
                mlHoriz.addView(lb1);
                LayoutInflater inflater = LayoutInflater.from(mlHoriz.getContext());
                mlHoriz.nextButton = inflater.inflate(mlHoriz.firstViewId, null);
                mlHoriz.nextButton.setOnClickListener(mlHoriz);
                fill = new LinearLayout.LayoutParams(0, -1, 1.0F);
                mlHoriz.nextButton.setLayoutParams(fill);
                mlHoriz.addView(mlHoriz.nextButton);
            }
        } else
        {
            mlHoriz.addView(storage);
            if (mlHoriz.childCount > mlHoriz.pageCount){
                mlHoriz.addView(LayoutInflater.from(mlHoriz.getContext()).inflate(mlHoriz.secondViewId, null));
                // The next button is created on demand if an earlier run had no need for it.
                if (null == mlHoriz.nextButton){
                    mlHoriz.nextButton = LayoutInflater.from(mlHoriz.getContext()).inflate(mlHoriz.firstViewId, null);
                    mlHoriz.nextButton.setOnClickListener(mlHoriz);
                    mlHoriz.nextButton.setLayoutParams(new LinearLayout.LayoutParams(0, -1, 1.0F));
                }
                mlHoriz.addView(mlHoriz.nextButton);
            }
            // Old fragments are removed in one transaction before the list is cleared.
            FragmentTransaction drop = mlHoriz.getFragmentActivity().getSupportFragmentManager().beginTransaction();
            for (Fragment old : mlHoriz.itemList)
                drop.remove(old);
            drop.commit();
            mlHoriz.itemList.clear();
        }
        // Rounds up: 7 views with pageCount 3 give (7 + 2) / 3 = 3 pages; an empty viewList gives
        // 0 pages.
        mlHoriz.pageLimit = (mlHoriz.viewList.size() + mlHoriz.pageCount - 1) / mlHoriz.pageCount;
        for (int z = 0; z < mlHoriz.pageLimit; z++)
        {
            ButtonsHorizPageFragment p = new ButtonsHorizPageFragment(mlHoriz, z);
            mlHoriz.itemList.add(p);
        }
        mlHoriz.currentIndex = 0;
        // With no pages there is no fragment to show, so the container stays empty.
        if (mlHoriz.itemList.isEmpty())
            return;
        FragmentTransaction pager = mlHoriz.getFragmentActivity().getSupportFragmentManager().beginTransaction();
        pager.add(mlHoriz.containerId, mlHoriz.itemList.get(mlHoriz.currentIndex), null);
        pager.commit();
    }

    public PagesLayoutRunnable(PagesButtonsHorizLayout o)
    {
        kind = 1;
        target = o;
    }

    public PagesLayoutRunnable(PagesButtonsVerticalLayout o)
    {
        kind = 0;
        target = o;
    }
}
