/*
 * Applies the single value a user typed in a one-value query screen to a GIS feature value and its
 * drop-down. On an OK result it reads the query parameters from the global object registry. It
 * stores the answer on the feature value and adds it to the attribute table when the table lacks
 * it. It then selects the answer in the spinner.
 */
package com.bratania.gis.ui;

import android.content.Intent;
import android.widget.Spinner;

import com.bratania.base.ActivityResultHandler;
import com.bratania.cube.QueryUserForOneValue;
import com.bratania.cubedata.gis.datastruct.CsvTable;
import com.bratania.cubedata.gis.datastruct.GISDataFeatureValue;

import app.refs.GlobalObjRefsMgr;
import values.LabeledText;

class EnterAttributeResultHandler extends ActivityResultHandler {
    final CsvTable attributes;
    final EnterGISAttributesActivity.FieldHolder holder;
    final GISDataFeatureValue featureValue;
    final Spinner spinner;

    EnterAttributeResultHandler(EnterGISAttributesActivity activity, GISDataFeatureValue featureValue, CsvTable attributes, EnterGISAttributesActivity.FieldHolder holder, Spinner spinner) {
        this.featureValue = featureValue;
        this.attributes = attributes;
        this.holder = holder;
        this.spinner = spinner;
    }

    @Override
    public void onOkResult(Intent data) {
        QueryUserForOneValue.QueryParams params = (QueryUserForOneValue.QueryParams) GlobalObjRefsMgr.requireInstance().take("QueryUserForOneValueParams");
        if (params != null) {
            String str = params.result;
            // A null answer is stored as an empty string, which then goes through the same
            // add-and-select steps as any other text.
            if (str == null) {
                str = "";
            }
            this.featureValue.setValue(str);
            // A missing value gets a new entry that uses it as both label and value, with an empty
            // reference; the adapter is notified so the spinner's list holds the entry before the
            // selection below.
            if (this.attributes.indexOfValue(this.featureValue.getValue(), false) < 0) {
                LabeledText text = new LabeledText();
                text.setText(this.featureValue.getValue());
                text.setValue(this.featureValue.getValue());
                text.setReference("");
                this.attributes.addEntry(text, false);
                this.holder.adapter.notifyDataSetChanged();
            }
            this.spinner.setSelection(this.attributes.indexOfValue(this.featureValue.getValue(), true));
        }
    }
}
