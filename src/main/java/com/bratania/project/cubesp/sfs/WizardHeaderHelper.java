/*
 * Labels the item with the resolved title string and returns the item that tab.addItem() yields,
 * ready for the caller to fill next.
 */
package com.bratania.project.cubesp.sfs;

import com.bratania.custom.wizheader.PageItem;
import com.bratania.custom.wizheader.TabPage;

public final class WizardHeaderHelper
{
    public static PageItem setStepTitle(CubeSP_SFS_MainActivity mainActivity, int strTitle, PageItem item, TabPage tab)
    {
        // TITLE
        item.setLabel(mainActivity.getString(strTitle));

        return tab.addItem();
    }
}
