/*
 * List adapter that shows each item's toString in one text view, paints the row at selectedIndex
 * with a selection color and paints every other row white. Callers replace the list with setItems
 * and move the highlight with setSelectedPosition; both call notifyDataSetChanged so the list
 * redraws.
 */
package com.bratania.survey;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bratania.cube.v5.R;

import java.util.List;

public class SelectableListAdapter extends BaseAdapter {
    private final int itemLayoutResId;
    private final int textViewId;
    private final LayoutInflater inflater;
    private List<?> items;
    private final Context context;
    /**
     * -1 means no selection; the field may hold any int, and getSelectedPosition filters out
     * values outside 0..getCount()-1.
     */
    private int selectedIndex = -1;
    private final int selectedColor;

    public SelectableListAdapter(Context context, List<?> items, int itemLayoutResId, int textViewId) {
        this.context = context;
        this.items = items;
        this.itemLayoutResId = itemLayoutResId;
        this.textViewId = textViewId;
        // Read once from the context's resources at construction.
        this.selectedColor = context.getResources().getColor(R.color.colorBrataniaBlueSelection);
        inflater = LayoutInflater.from(context);
    }

    public int getSelectedPosition() {
        // Reports -1 for a stale index, for example 5 after setItems shrinks the list to 3 items.
        return selectedIndex >= 0 && selectedIndex < getCount() ? selectedIndex : -1;
    }

    /**
     * selectedIndex is kept, so an old selection now highlights whatever item sits at that
     * position.
     */
    public void setItems(List<?> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public void setSelectedPosition(int index) {
        selectedIndex = index;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list counts as empty.
        return this.items != null ? this.items.size() : 0;
    }

    @Override
    public Object getItem(int index) {
        return this.items != null ? this.items.get(index) : null;
    }

    @Override
    public long getItemId(int index) {
        return index;
    }

    @Override
    public View getView(int index, View convertView, ViewGroup parent) {
        View currentView = convertView;
        try {
            if (currentView == null) {
                currentView = inflater.inflate(itemLayoutResId, parent, false);
            }
            Object item = items.get(index);
            TextView itemText = (TextView) currentView.findViewById(textViewId);
            if (itemText != null) {
                // Null items show as empty text.
                itemText.setText(item != null ? item.toString() : "");
                itemText.setTextColor(Color.BLACK);
            }
            if (selectedIndex == index) {
                currentView.setBackgroundColor(selectedColor);
            } else {
                currentView.setBackgroundColor(Color.WHITE);
            }
        } catch (Exception ignored) {
            // Binding errors are printed and the possibly unfilled view is still returned.
            ignored.printStackTrace();
        }
        return currentView;
    }
}
