/*
 * Forwards a click to the menu's selectPage, using the clicked view's tag as the page type.
 */
package com.bratania.custom;

import android.view.View;

import com.bratania.cube.MenuItemType;

class PagedMenuClickListener implements View.OnClickListener {
    final PagedGridMenu menu;

    PagedMenuClickListener(PagedGridMenu menu) {
        this.menu = menu;
    }

    public void onClick(View v) {
        Object tag = v.getTag();
        // The tag must be a MenuItemType.
        MenuItemType iType = (MenuItemType) tag;
        menu.selectPage(iType);
    }
}
