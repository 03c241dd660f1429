/*
 * Builds each row of the CAD layer list from a Layer: order number, current-layer, visible and
 * frozen toggles, color swatch, name, line type and, outside survey mode 1, the layer's point
 * symbol. Each interactive child is tagged with its Layer and uses the CADLayersActivity as both
 * click and long-click listener, so the activity can tell which layer was touched from the view's
 * tag. Row state such as the selection and the current layer is read from the activity's fields on
 * every call.
 */
package com.bratania.cube;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import cad.model.Layer;
import app.graphics.ColorPalette;
import linetype.LineTypes;
import com.bratania.PointSymbols.PointSymbol;
import com.bratania.PointSymbols.SymbolListManager;
import com.bratania.PointSymbols.ViewPointSymbol;
import com.bratania.cube.v5.R;

import java.util.List;

/**
 * Adapter class for the list of CAD layers in {@link CADLayersActivity}.
 */
class CadLayerListAdapter extends ArrayAdapter<Layer> {

    private final CADLayersActivity activity;

    CadLayerListAdapter(CADLayersActivity act, Context context, int resource, List objects) {
        super(context, resource, objects);
        activity = act;
    }

    @SuppressWarnings("RedundantCast")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled rows are reused as they are and only a null convertView is inflated, so every
        // field below must be set again on each call rather than taken from the layout.
        if (convertView == null)
            convertView = activity.inflater.inflate(R.layout.item_cadlayerlist, parent, false);

        // Populate list item and set listeners:
        Layer layer = getItem(position);
        // The row itself is tagged too. Below, the selected layer is compared by reference and
        // gets the selection color, while any other row is set to -1, which as an ARGB int is
        // opaque white.
        convertView.setTag(layer);

        // Highlight current selection, if any:
        convertView.setBackgroundColor((activity.selectedLayer == layer) ?
            activity.getResources().getColor(R.color.colorBrataniaBlueSelection) : -1);

        ImageView sellayer = convertView.findViewById(R.id.btn_sellayer);
        sellayer.setTag(layer);
        sellayer.setOnClickListener(activity);
        sellayer.setOnLongClickListener(activity);

        // Display layer order #:
        TextView num = (TextView) convertView.findViewById(R.id.textViewLayerNo);
        // Positions are zero-based, so the first row shows 1.
        num.setText(String.valueOf(position + 1));

        // Current layer radio button:
        RadioButton radCurrent = (RadioButton)
            convertView.findViewById(R.id.radioButtonCurrent);
        // In mode 3 the radio marks the row selected in this list. In other modes it marks the
        // layer whose id matches the layer manager's current layer id.
        if (activity.activityMode != 3)
            radCurrent.setChecked(layer.id == activity.layerManager.getCurrentLayerId());
        else
            radCurrent.setChecked(layer == activity.selectedLayer);
        radCurrent.setTag(layer);
        radCurrent.setOnClickListener(activity);
        radCurrent.setOnLongClickListener(activity);

        // Visible layer check box:
        RadioButton radVisible = (RadioButton)
            convertView.findViewById(R.id.radioButtonVisible);
        radVisible.setChecked(layer.visible);
        radVisible.setTag(layer);
        radVisible.setOnClickListener(activity);
        radVisible.setOnLongClickListener(activity);

        // Frozen layer check box:
        RadioButton radLocked = (RadioButton)
            convertView.findViewById(R.id.radioButtonLocked);
        radLocked.setChecked(layer.frozen);
        radLocked.setTag(layer);
        radLocked.setOnClickListener(activity);
        radLocked.setOnLongClickListener(activity);

        // Color label:
        TextView color = (TextView) convertView.findViewById(R.id.textViewLayerColor);
        // layer.color is a palette index, converted here to an ARGB value for the swatch.
        color.setBackgroundColor(ColorPalette.indexToArgb(layer.color));
        color.setTag(layer);
        color.setOnClickListener(activity);
        color.setOnLongClickListener(activity);

        // Name label:
        TextView name = (TextView) convertView.findViewById(R.id.textViewLayerName);
        name.setText(layer.name);
        name.setTag(layer);
        name.setOnClickListener(activity);
        name.setOnLongClickListener(activity);

        // Line type label:
        TextView ltype = (TextView) convertView.findViewById(R.id.textViewLineType);
        // The line type name is looked up from the layer's lineWeight field.
        ltype.setText(LineTypes.getLineTypeName(activity, layer.lineWeight));
        ltype.setTag(layer);
        ltype.setOnClickListener(activity);
        ltype.setOnLongClickListener(activity);

        // Symbol:
        boolean showLayerSymbol = SymbolListManager.getSurveyMode() != 1;
        if (showLayerSymbol) {
            ViewPointSymbol symbol = (ViewPointSymbol)
                convertView.findViewById(R.id.viewPointSymbol);
            PointSymbol s = null;
            // The symbol is initialised with the layer id before display, and a layer without a
            // symbol passes null to the view.
            if (layer.symbol != null) {
                s = layer.symbol;
                s.initAbsoluteData(layer.id);
            }
            symbol.setPointSymbol(s);
            symbol.setTag(layer);
            symbol.setOnClickListener(activity);
            symbol.setOnLongClickListener(activity);
        } else {
            convertView.findViewById(R.id.layoutSymbol).setVisibility(View.GONE);
        }

        return convertView;
    }
} // CadLayerListAdapter
