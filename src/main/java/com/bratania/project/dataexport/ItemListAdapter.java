/*
 * Shows a list of items as single-line rows, each row holding the item's toString, and highlights
 * one chosen row. setSelectedPosition stores the position and asks the list to redraw, and getView
 * then colors that row with the highlight color and every other row transparent.
 */
package com.bratania.project.dataexport;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bratania.cube.v5.R;

import java.util.ArrayList;

public class ItemListAdapter<T> extends BaseAdapter {
    private Context context;
    /**
     * Held by reference, so changes the caller makes to this list show after notifyDataSetChanged;
     * null is treated as an empty list.
     */
    private ArrayList<T> items;
    /**
     * -1 means no row is selected, since row positions are never negative.
     */
    private int selectedPosition;
    private LayoutInflater inflater;

    public ItemListAdapter(Context context, ArrayList<T> items) {
        this.items = items;
        this.inflater = LayoutInflater.from(context);

        this.context = context;
        this.selectedPosition = -1;
    }

    public int getSelectedPosition() {
        return this.selectedPosition;
    }

    public void setSelectedPosition(int position) {
        this.selectedPosition = position;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        if (this.items != null) {
            return this.items.size();
        }

        return 0;
    }

    @Override
    public Object getItem(int position) {
        // Returns null for a null or empty list; a position past the end of a non-empty list still
        // throws from ArrayList.get.
        if (this.items != null && this.items.size() > 0) {
            return this.items.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        if (this.items != null) {
            return position;
        }
        return -1;
    }

    @SuppressWarnings("deprecation")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // A view passed back for reuse is kept, so the text and background below are always
            // set again for the new position.
            convertView = inflater.inflate(R.layout.x_listview_item_style, parent, false);
        }

        TextView comment = (TextView) convertView.findViewById(R.id.list_item);
        if (comment == null) {
            throw new ExceptionInInitializerError("ListItem can't be initialized");
        }

        Object item = this.getItem(position);
        if (item != null) {
            comment.setText(item.toString());
        } else {
            comment.setText("");
        }

        if (position == this.selectedPosition) {
            // Both branches set a color because a reused row otherwise keeps the background of its
            // previous position.
            convertView.setBackgroundColor(context.getResources().getColor(R.color.highlight));
        } else {
            convertView.setBackgroundColor(context.getResources().getColor(R.color.transparent));
        }

        return convertView;
    }

}
