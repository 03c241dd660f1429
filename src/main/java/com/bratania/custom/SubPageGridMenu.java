/*
 * A PagedGridMenu whose pages come from a static handoff, and which selects its first page when
 * created.
 */
package com.bratania.custom;

import android.os.Bundle;

import java.util.List;

public class SubPageGridMenu extends PagedGridMenu {
    public static List<MenuPage> pendingItems = null;

    public SubPageGridMenu() {
        super();
        // Takes the pages set by the code that opens this menu, then clears the field so the next
        // instance does not reuse them.
        if (pendingItems != null) {
            pages = pendingItems;
            pendingItems = null;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (pages.size() > 0) selectPage(pages.get(0).getType());
    }

    @Override
    public void setupPages() {
        showPageSelector = (pages.size() > 1);
        int color = -1;
        if (pages.size() > 0) color = pages.get(0).getColumns();
        // The first page's getColumns value is used as a string resource id for the title, but
        // only when it is positive.
        if (color > 0) mTvTitle.setText(color);
    }
}
