package com.bratania.custom;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Space;

import androidx.fragment.app.Fragment;

import java.util.List;

/**
 * Shows one page of the buttons owned by a PagesButtonsHorizLayout. Each button is moved from its
 * current parent into this page.
 */
public class ButtonsHorizPageFragment extends Fragment {

    protected PagesButtonsHorizLayout layout;
    protected int pageIndex;

    /**
     * Creates the fragment showing one page of the parent's buttons
     * @param parent - layout that owns the buttons
     * @param index - page
     */
    public ButtonsHorizPageFragment(PagesButtonsHorizLayout parent, int index) {
        super();
        layout = parent;
        pageIndex = index;
    }

    /**
     * Used by the fragment manager when it recreates the fragment; the page stays empty until the
     * parent supplies a new fragment
     */
    public ButtonsHorizPageFragment() {
        super();
    }

    /**
     * Width 0 lets the weight decide the slot's width. Each slot is paired with a separator
     * inflated from secondViewId.
     */
    protected void addPageSlot(ViewGroup aGroup, View view, int weight, boolean suffix) {
        LinearLayout.LayoutParams fill = new LinearLayout.LayoutParams(0, -1, weight);
        view.setLayoutParams(fill);

        LayoutInflater inflater = LayoutInflater.from(getContext());
        View space = inflater.inflate(layout.secondViewId, null);

        if (suffix) {
            aGroup.addView(view);
            aGroup.addView(space);
        } else {
            // Both inserts go at index 0, so the view ends up in front of its separator.
            aGroup.addView(space, 0);
            aGroup.addView(view, 0);
        }
    }

    /**
     * Fills a horizontal row with the buttons of this page, padded with a spacer if needed
     * @return container - created
     * @see Fragment#onCreateView(LayoutInflater, ViewGroup, Bundle)
     */
    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container,
        Bundle savedInstanceState) {
        LinearLayout rootLayout = new LinearLayout(getContext());
        LinearLayout.LayoutParams pFill = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        rootLayout.setLayoutParams(pFill);
        rootLayout.setOrientation(LinearLayout.HORIZONTAL);
        if (layout == null) return rootLayout;

        int realColumns = layout.pageCount;
        // When there are several pages, each page holds pageCount-1 buttons. For example, with
        // pageCount 5, page 2 starts at the eighth visible button (index 8).
        int targetIndex = (realColumns - 1) * pageIndex;
        int realPages = realColumns - (layout.pageLimit > 1 ? 1 : 0);
        int artificial = 0;
        int added = 0;
        List<View> vl = layout.viewList;
        for (View lb : vl) {
            // GONE buttons are skipped and do not count toward page positions.
            if (lb.getVisibility() == View.GONE) continue;
            if (artificial >= targetIndex) {
                ViewGroup oldParent = (ViewGroup)lb.getParent();
                // A view can have only one parent, so it is detached first.
                if (oldParent != null) oldParent.removeView(lb);
                addPageSlot(rootLayout, lb, 1, true);
                added++;
            }
            artificial++;
            if (added >= realPages) break;
        }

        // A Space weighted by the number of missing buttons keeps the buttons on a short page as
        // wide as on a full page.
        if (added < realPages) {
            Space sp = new Space(getContext());
            addPageSlot(rootLayout, sp, realPages - added, layout.recycleEnabled);
        }

        // Each slot adds a separator after its view, so the last child is a separator. Removing it
        // leaves separators only between slots.
        rootLayout.removeViewAt(rootLayout.getChildCount() - 1);
        return rootLayout;
    }
}
