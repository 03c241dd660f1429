/*
 * Keeps the tabs of a wizard header in insertion order and finds them by key with a linear scan.
 * The selected key is stored on its own and is not checked against existing tabs, so callers fall
 * back when indexOfKey returns -1.
 */
package com.bratania.custom.wizheader;

import java.util.ArrayList;
import java.util.List;

/**
 * The TabGroup class holds a list of TabPage elements. The group and pages are identified by a numeric key (-1 means unused).
 */

public class TabGroup {
    protected List<TabPage> tabs;
    /**
     * Selected tab key; -1 on creation, which will match any tab still holding the default key -1.
     */
    protected int selected;

    public TabGroup() {
        tabs = new ArrayList<TabPage>(16);
        selected = -1;
    }

    public synchronized void clear() {
        tabs.clear();
    }

    public TabPage addTab() {
        TabPage tg = new TabPage();
        if (!tabs.contains(tg)) {
            tabs.add(tg);
        }

        return tg;
    }

    /**
     * Returns the first matching index, so with duplicate keys later tabs can never be found this
     * way.
     */
    public int indexOfKey(int key) {
        for (int i = 0; i < tabs.size(); ++i) {
            if (tabs.get(i).getKey() == key)
                return i;
        }
        return -1;
    }

    public int getSelected() {
        return selected;
    }

    public TabPage findTab(int key) {
        for (TabPage tg : tabs) {
            if (tg.getKey() == key) {
                return tg;
            }
        }

        return null;
    }

    public TabPage getTab(int index) {
        return tabs.get(index);
    }

    /**
     * Guards getTab, which indexes the list directly.
     */
    public boolean isValidIndex(int index) {
        return index >= 0 && index < tabs.size();
    }

    public void setSelected(int selected) {
        this.selected = selected;
    }
}
