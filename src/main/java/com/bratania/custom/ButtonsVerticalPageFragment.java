/*
 * Shows one page of a PagesButtonsVerticalLayout's visible buttons in a vertical column.
 * populatePage, called from onCreateView and again to redraw, moves the page's buttons out of
 * their current parents, puts header views between them, numbers ButtonEx rows and pads a short
 * page with a Space.
 */
package com.bratania.custom;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Space;

import androidx.fragment.app.Fragment;

public class ButtonsVerticalPageFragment extends Fragment {

    /**
     * Null after the no-argument constructor, which leaves the page empty.
     */
    protected PagesButtonsVerticalLayout layout;
    protected int pageIndex;
    /**
     * Set in onCreateView; until then populatePage returns false.
     */
    protected LinearLayout contentView = null;

    public ButtonsVerticalPageFragment(PagesButtonsVerticalLayout parent, int index) {
        super();
        layout = parent;
        pageIndex = index;
    }

    public ButtonsVerticalPageFragment() {
        super();
    }

    /**
     * Fills the page with its visible buttons; can be called again to redraw.
     * @return false if the view has not been created yet
     */
    public boolean populatePage() {
        if (null != contentView) {
            contentView.removeAllViews();
            // With more than one page, each page shows one row less. Example: visibleRows 5 and
            // pageCount 3 give 4 rows, so page 2 shows visible buttons 8 to 11.
            final int realRows = layout.visibleRows - (layout.pageCount > 1 ? 1 : 0);
            int targetIndex = realRows * pageIndex;
            int added = 0;
            int shown = 0;
            for (View lb : layout.viewList) {
                if (lb.getVisibility() == View.GONE) continue;
                // Every button after the page's first gets a header view above it, tagged so the
                // numbering loop skips it.
                if (added > targetIndex) {
                    if (layout.headerLayoutId != 0) {
                        LayoutInflater inflater = LayoutInflater.from(getContext());
                        View spacer = inflater.inflate(layout.headerLayoutId, null);
                        spacer.setTag("DIVIDER");
                        contentView.addView(spacer);
                    }
                }
                if (added >= targetIndex) {//Will we use this position
                    ViewGroup aGroup = (ViewGroup) lb.getParent();
                    if (null != aGroup) aGroup.removeView(lb);
                    LinearLayout.LayoutParams pFillH = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0,
                        layout.pageHeight);
                    lb.setLayoutParams(pFillH);
                    contentView.addView(lb);
                    shown++;
                }
                added++;
                // added already counts this button, so the loop stops after realRows buttons of
                // the page.
                if (added - targetIndex >= realRows) break;
            }
            int counter = realRows;
            int realCh = contentView.getChildCount();
            View v = null;
            // Numbers rows from the bottom up: with 4 rows and 2 buttons shown, they get 3 and 4.
            for (int z = realCh - 1; z >= 0; z--) {
                v = contentView.getChildAt(z);
                if (v.getTag() == "DIVIDER") continue;
                if (v instanceof ButtonEx)   {
                    ((ButtonEx)v).count = counter;// Numbering...
                    ((ButtonEx)v).refresh(false);
                }
                counter--;
            }

            if (shown < realRows) {
                // Weight for the missing rows and the headers between them: pageHeight 10,
                // headerHeight 2 and 2 missing rows give 12 * 2 - 2 = 22.
                int height = layout.pageHeight + layout.headerHeight;
                height *= realRows - shown;
                height -= layout.headerHeight;
                Space sp = new Space(getContext());
                sp.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, height));
                // Padding goes on top, with a header at index 1 between it and the first button.
                contentView.addView(sp, 0);
                if (layout.headerLayoutId != 0) {
                    LayoutInflater inflater = LayoutInflater.from(getContext());
                    View spacer = inflater.inflate(layout.headerLayoutId, null);
                    contentView.addView(spacer, 1);
                }
            }
            return true;
        } else return false;
    }

    /**
     * Creates the vertical container and fills it with the page's buttons
     * @return container - created
     * @see Fragment#onCreateView(LayoutInflater, ViewGroup, Bundle)
     */
    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container,
        Bundle savedInstanceState) {
        contentView = new LinearLayout(getContext());
        LinearLayout.LayoutParams pFill = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        contentView.setLayoutParams(pFill);
        contentView.setOrientation(LinearLayout.VERTICAL);
        if (layout != null) populatePage();
        return contentView;
    }
}
