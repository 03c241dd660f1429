package com.bratania.custom.wizheader;

/**
 * The PageItem holds information about each element of the list inside each tab of the TabGroup.
 */

public class PageItem {
    /**
     * Shown wrapped below the item line. Like label it must not be null, since its length is
     * measured.
     */
    public String text;             // Description text
    protected String label;         // Small text label
    /**
     * Matched against TabPage.selectedItem.
     */
    protected int key;              // Key of this item

    public PageItem() {
        key = -1;
        text = "?";
        label = "?";
    }

    public String getLabel() {
        return label;
    }

    public int getKey() {
        return key;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setKey(int key) {
        this.key = key;
    }
}
