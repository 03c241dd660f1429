package com.bratania.custom;

import com.bratania.cube.CoordSystemInfo;
import com.bratania.cube.MenuItemType;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Items, subPages and itemListeners are parallel lists. Every add method appends to all three, so
 * one index refers to the same cell in each.
 */
public class MenuPage implements Serializable {

    private List<CoordSystemInfo> items = new ArrayList<CoordSystemInfo>(6);
    private List<MenuPage> subPages = new ArrayList<MenuPage>(6);
    private List<PagedGridMenu.PageItemSource> itemListeners = new ArrayList<PagedGridMenu.PageItemSource>(6);
    private MenuItemType type;
    private int columns;
    private int rows;
    private int extra;

    private PagedGridMenu.PagesListener owner;

    public MenuPage(MenuItemType aType,    int cols, int rows, int extraPrefs) {
        type = aType;
        this.columns = cols;
        this.rows = rows;
        extra = extraPrefs;
    }

    /**
     * Adds a empty cell on the page - "invalid item"
     */
    public void addEmptySlot() {
        CoordSystemInfo info = new CoordSystemInfo();
        info.fitState = MenuItemType.Invalid;
        // Mode and zone are -1 for cells that carry no values of their own.
        info.mode = -1; info.zone = -1;
        items.add(info);
        subPages.add(null);
        itemListeners.add(null);
    }

    /**
     * Adds a cell in the page
     */
    public void addItem(MenuItemType itemType, int plazType, int showPrefs) {
        CoordSystemInfo info = new CoordSystemInfo();
        info.fitState = itemType;
        // plazType is stored in mode and showPrefs in zone.
        info.mode = plazType; info.zone = showPrefs;
        items.add(info);
        subPages.add(null);
        itemListeners.add(null);
    }

    /**
     * Adds a cell in the page together with its item source
     */
    public void addSubPageItem(MenuItemType itemType, PagedGridMenu.PageItemSource callback) {

        CoordSystemInfo info = new CoordSystemInfo();
        info.fitState = itemType;
        info.mode = -1; info.zone = -1;
        items.add(info);
        subPages.add(null);
        itemListeners.add(callback);
    }

    /**
     * Attaches a sub-page to the cell of the given type
     * @param aPage - the sub-page with items
     */
    public void setSubPage(MenuItemType itemType, MenuPage aPage) {
        // The type must already be on the page; otherwise indexOf returns -1 and set throws. With
        // duplicate types, only the first cell is affected.
        int z  = indexOf(itemType);
        subPages.set(z, aPage);
    }

    public CoordSystemInfo getItem(int pos) {
        return items.get(pos);
    }

    public int getItemCount() {
        return items.size();
    }

    /**
     * @param position of the item in the page
     */
    public PagedGridMenu.PageItemSource getItemListener(int position) {
        return itemListeners.get(position);
    }

    /**
     * Returns the first cell whose fitState equals the type, or -1 when there is none.
     */
    protected int indexOf(MenuItemType Type) {
        int realizedLen = items.size();
        for (int z = 0; z < realizedLen; z++) {
            if (items.get(z).fitState.equals(Type)) return z;
        }
        return -1; // Not found
    }

    /**
     * All records of the page
     */
    public List<CoordSystemInfo> getItems() {
        // Returns the live list, not a copy, so changes made by callers alter the page.
        return items;
    }

    public PagedGridMenu.PagesListener getOwner() {
        return owner;
    }

    public int getRows() {
        return rows;
    }

    public int getExtra() {
        return extra;
    }

    /**
     * Identifier of the page
     */
    public MenuItemType getType() {
        return type;
    }

    public MenuPage getSubPage(MenuItemType forItem) {
        int z  = indexOf(forItem);
        // Same rule as setSubPage: the type must be present. Null means the cell has no sub-page.
        return subPages.get(z);
    }

    /**
     * Grid width
     */
    public int getColumns() {
        return columns;
    }

    /**
     * The owner handles clicks on the items this page contains
     * @param owner
     */
    public void setOwner(PagedGridMenu.PagesListener owner) {
        this.owner = owner;
    }
}
