/*
 * Supplies the rows of a line-type picker: each Integer item is a line type code, shown as a named
 * label, highlighted when it matches the activity's selected type, with clicks sent to the
 * activity's shared listener.
 */
package com.bratania.cube;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.bratania.cube.v5.R;
import util.CoordOriginWriter;

import java.util.List;

class CadLineTypeAdapter extends ArrayAdapter<Integer> {
    final ChooseCADLineTypeActivity activity;

    CadLineTypeAdapter(ChooseCADLineTypeActivity activity, Context context, int resource, List objects) {
        super(context,resource,objects);
        this.activity = activity;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View currentView = convertView;

        // A recycled row is reused when the list passes one in; a new one is inflated only when
        // none is available.
        if (currentView == null) {
            currentView = activity.inflater.inflate(R.layout.item_cadlinetypelist, parent, false);
        }

        Integer item = getItem(position);

        final int lineType = item.intValue();

        // The row and its label both carry the line type as tag, so a click on either view lets
        // the listener read the type without knowing the position.
        currentView.setTag(lineType);

        // The white branch matters because a recycled row may still carry the highlight from the
        // item it showed before.
        if(activity.selectedType==lineType)
            currentView.setBackgroundColor(activity.getResources().getColor(R.color.colorBrataniaBlueSelection));
        else
            currentView.setBackgroundColor(Color.WHITE);

        TextView textView;

        //----------------- LineType
        textView = (TextView) currentView.findViewById(R.id.textViewLineType);
        textView.setTag(lineType);
        textView.setText(CoordOriginWriter.getLineTypeName(activity.getBaseContext(), lineType));
        textView.setOnClickListener(activity.itemClickListener);

        // add a click listener for any of the rows in the list
        currentView.setOnClickListener(activity.itemClickListener);

        return currentView;

    }
}
