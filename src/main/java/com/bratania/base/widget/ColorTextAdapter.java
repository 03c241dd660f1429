/*
 * Adapts a list of maps to rows like SimpleAdapter, and also colors each row's R.id.r_text label
 * by the row's "color" code. getView applies the color first and then lets SimpleAdapter bind the
 * from/to values into the same view.
 */
package com.bratania.base.widget;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.bratania.cube.v5.R;

import java.util.List;
import java.util.Map;

public class ColorTextAdapter extends SimpleAdapter {
    protected Context context;
    protected int layoutResId;
    /**
     * Kept so getView can read each row's "color" entry for the row it is drawing.
     */
    protected List<? extends Map<String, ?>> data;

    public ColorTextAdapter(Context context, List<? extends Map<String, ?>> data,
                              int resource, String[] from, int[] to) {
        super(context, data, resource, from, to);
        this.layoutResId = resource;
        this.data = data;
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // A new row is inflated only when there is no recycled view. Passing it to super later
            // means SimpleAdapter binds into this view and does not inflate another one.
            convertView = View.inflate(context, layoutResId, null);
        }
        TextView option = (TextView) convertView.findViewById(R.id.r_text);

        // The "color" value must be a String. "0" to "3" pick black, red or one of two hex colors.
        // Any other code leaves the color as it was, so a recycled row keeps the color of the row
        // it showed before.
        String color = (String) data.get(position).get("color");
        if (color.equals("0")) {
            option.setTextColor(Color.BLACK);
        } else if (color.equals("1")) {
            option.setTextColor(Color.RED);
        } else if (color.equals("2")) {
            option.setTextColor(Color.parseColor("#EE8262"));
        } else if (color.equals("3")) {
            option.setTextColor(Color.parseColor("#228B22"));
        }

        return super.getView(position, convertView, parent);
    }
}
