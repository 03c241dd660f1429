/*
 * List adapter showing one label and value row per attribute field of the data layer tied to a
 * cache record. The constructor resolves the record's layer through LayerConfigManager, then
 * stores each field name with a trailing colon and the record's text for that field in rows.
 * getView binds one row to the two text views named by textViewIds.
 */
package com.bratania.survey;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import app.dxf.shapes.CacheRecord;
import app.dxf.shapes.LayerConfigManager;
import app.dxf.shapes.ShapeLayer;
import app.dxf.shapes.TypedName;

import java.util.ArrayList;

public class KeyValueAdapter extends BaseAdapter {

    /**
     * One display row holding the field name with ":" appended and the attribute text for that
     * field.
     */
    private static final class KeyValueRow {
        public String label;
        public String value;

        private KeyValueRow() {}
    }

    private Context context;
    private int[] textViewIds;
    private LayoutInflater inflater;
    private int layoutResId;
    private ArrayList<KeyValueRow> rows;

    public KeyValueAdapter(Context context,
            CacheRecord cacheRecord,
            int itemLayoutResId,
            int[] textViewIds) {
        this.context = context;
        layoutResId = itemLayoutResId;
        this.textViewIds = textViewIds;
        inflater = LayoutInflater.from(context);
        rows = new ArrayList<>();
        rows.clear();
        // Records of kind 4 get no rows, as do records with no active entry, no data layer or no
        // field names; the list is then empty.
        if (cacheRecord.kind != 4) {
            TypedName cur = LayerConfigManager.getInstance().getActiveEntry(cacheRecord.layerIndex);
            ShapeLayer layer = cur == null ? null : LayerConfigManager.getInstance().findDataLayer(cur.name);
            String[] cols = layer == null ? null : layer.getFieldNames();
            if (cols != null) {
                // Index i picks both the column name and, through
                // getAttributeText(cacheRecord.key, i), the value, so rows follow field order;
                // fields {"Name","Code"} give rows "Name:" and "Code:".
                for (int i = 0; i < cols.length; i++) {
                    KeyValueRow row = new KeyValueRow();
                    row.label = cols[i] + ":";
                    row.value = layer.getAttributeText(cacheRecord.key, i);
                    rows.add(row);
                }
            }
        }
    }

    @Override
    public int getCount() {
        return rows.size();
    }

    @Override
    public Object getItem(int i) {
        // Rows are not exposed by position: getItem is null and getItemId is 0 for every position.
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        try {
            if (view == null) {
                view = inflater.inflate(layoutResId, parent, false);
            }
            // textViewIds needs at least two ids, label first and value second; a short array or a
            // missing view throws, is printed below, and leaves the row partly filled.
            TextView text0 = (TextView) view.findViewById(textViewIds[0]);
            TextView text1 = (TextView) view.findViewById(textViewIds[1]);
            KeyValueRow row = rows.get(position);
            text0.setText(row.label);
            text1.setText(row.value);
            text0.setTextColor(Color.BLACK);
            text1.setTextColor(Color.BLACK);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return view;
    }
}
