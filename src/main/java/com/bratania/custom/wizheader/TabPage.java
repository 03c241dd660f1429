package com.bratania.custom.wizheader;

import java.util.ArrayList;
import java.util.List;

/**
 * The TabPage class holds a list of PageItem elements. The page and its items are identified by a numeric key (-1 means unused).
 */

public final class TabPage {
    protected int key;                  // Key of this tab
    /**
     * Its length is measured when drawing, so a null title fails in measureWidth. "?" keeps unset
     * pages drawable.
     */
    protected String title;             // Title of this tab
    protected List<PageItem> items;     // All children items of this tab
    /**
     * Only changes colors, and only when the tab is not the selected one.
     */
    protected boolean enabled;          // TAB enabled/disabled
    /**
     * An item key, not an index. drawItems looks it up with indexOfKey and falls back to the first
     * item.
     */
    protected int selectedItem;         // The currently selected item

    public TabPage() {
        key = -1;
        title = "?";
        enabled = true;
        items = new ArrayList<PageItem>(4);
        selectedItem = -1;
    }

    public PageItem addItem() {
        PageItem gi = new PageItem();
        if (!items.contains(gi)) {
            items.add(gi);
        }
        return gi;
    }

    public void clearItems() {
        items.clear();
    }

    public boolean removeItem(PageItem item) {
        // Returns false when the item is not in the list.
        return items.contains(item) ? items.remove(item) : false;
    }

    public int indexOfKey(int key) {
        for (int i = 0; i < items.size(); ++i) {
            if (items.get(i).getKey() == key)
                return i;
        }
        return -1;
    }

    public int getSelectedItem() {
        return selectedItem;
    }

    public PageItem getItem(int index) {
        return items.get(index);
    }

    public int getItemCount() {
        return items.size();
    }

    public int getKey() {
        return key;
    }

    public boolean isValidIndex(int index) {
        return index >= 0 && index < items.size();
    }

    public void setSelectedItem(int selectedItem) {
        this.selectedItem = selectedItem;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setKey(int key) {
        this.key = key;
    }
}
