package com.bratania.custom;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;

import java.util.List;

/**
 * Adapter that shows each item's checked state on CheckedTextView rows.
 * @param <T> Type of items in the adapter
 */
public class CheckedItemAdapter <T extends SearchableSpinner.SearchableItem> extends ArrayAdapter<T> {

    /**
     * With field id 0, ArrayAdapter treats the whole row view as the TextView.
     */
    public CheckedItemAdapter(Context context, int resource, List<T> objects) {
        super(context, resource, 0, objects);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = super.getView(position, convertView, parent);
        // Rows that are not CheckedTextView are returned as they are. A null item leaves the
        // recycled row's checked state unchanged.
        if (v instanceof CheckedTextView) {
            T item = getItem(position);
            if (item != null) {
                ((CheckedTextView) v).setChecked(item.isChecked());
            }
        }
        return v;
    }
}
