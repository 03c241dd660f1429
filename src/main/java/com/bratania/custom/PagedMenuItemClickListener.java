/*
 * Handles a tap on a cell of the menu's selected page: empty cells do nothing, a cell with a
 * sub-page opens SubPageGridMenu, and any other cell goes to the page owner, which may close the
 * menu.
 */
package com.bratania.custom;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.bratania.cube.CoordSystemInfo;
import com.bratania.cube.MenuItemType;
import com.bratania.survey.TSControlPanelActivity;

import java.util.ArrayList;

class PagedMenuItemClickListener implements AdapterView.OnItemClickListener {
    final PagedGridMenu menu;

    PagedMenuItemClickListener(PagedGridMenu menu) {
        this.menu = menu;
    }

    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        int nIndex = menu.indexOfPage(menu.selectedType);
        // No page has the selected type.
        if (nIndex < 0) {
            return;
        }
        MenuPage oPg = menu.pages.get(nIndex);
        CoordSystemInfo info = oPg.getItem(position);
        if (info.fitState == MenuItemType.Invalid) {
            return;
        }//Empty slot
        MenuPage subPg = oPg.getSubPage(info.fitState);
        if (subPg != null) {
            ArrayList<MenuPage> items = new ArrayList<MenuPage>(1);
            // SubPageGridMenu reads the sub-page from this static list, which is set before the
            // activity starts.
            SubPageGridMenu.pendingItems = items;
            items.add(subPg);
            Intent intent = new Intent(menu, SubPageGridMenu.class);
            menu.startActivity(intent);
        } else {
            PagedGridMenu.PagesListener plr = oPg.getOwner();
            if (plr != null) {
                PagedGridMenu oldMenu = this.menu;
                // The owner must be a TSControlPanelActivity, or the cast throws.
                int result = ((TSControlPanelActivity) plr).handleMenuItem(oldMenu, oPg, info);
                // 2 closes the menu
                if (result == 2) {
                    this.menu.finish();
                }
            }
        }
    }
}
