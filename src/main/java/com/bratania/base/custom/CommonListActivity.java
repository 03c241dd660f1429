package com.bratania.base.custom;

import android.os.Bundle;

import com.bratania.cube.v5.R;

import java.util.ArrayList;

/**
 * CommonListEventActivity's table-like list (fixed header row, single-row selection) under the
 * name and row methods its list screens use: getRowCount, getRowValues, deleteRow, listLayoutId.
 */
public abstract class CommonListActivity extends CommonListEventActivity {
    /**
     * Read in onCreate, so a subclass must change it (and itemLayoutId) before super.onCreate runs.
     */
    protected int listLayoutId = R.layout.view_data;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        viewLayoutId = listLayoutId;
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initViews() {
        super.initViews();
        int initial = getInitialSelection();
        if (initial >= 0) {
            adapter.setSelectedPosition(initial);
        }
    }

    /** The row selected when the list is first shown (initViews); -1 for none. */
    protected int getInitialSelection() {
        return -1;
    }

    /**
     * -1 means no row is selected. Public: the screens' listeners read it.
     */
    @Override
    public int getSelectedPosition() {
        return super.getSelectedPosition();
    }

    protected void setSelectedPosition(int pos) {
        adapter.setSelectedPosition(pos);
    }

    /** Selects a row (-1: none) and redraws the list. */
    public void selectRow(int pos) {
        adapter.setSelectedPosition(pos);
    }

    /** Redraws every row from the current data. */
    public void refresh() {
        if (adapter != null) adapter.notifyDataSetChanged();
    }

    /** The filter changed the rows, so the old selection index no longer names the same row. */
    protected void onFilterChanged() {
        setSelectedPosition(-1);
    }

    protected abstract int getRowCount();
    /**
     * A null result leaves the row's text views unchanged.
     */
    protected abstract ArrayList<String> getRowValues(int position);
    protected abstract void deleteRow(int index);

    @Override
    protected int getItemCount() {
        return getRowCount();
    }

    @Override
    protected ArrayList<String> getRowData(int position) {
        return getRowValues(position);
    }

    @Override
    protected void deleteItem(int index) {
        deleteRow(index);
    }
}
