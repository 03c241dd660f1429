/*
 * Handles the OK result of the one-value query screen for a nested attribute field. The typed
 * answer is written into the value object the field holder owns and added to the attribute table
 * when no entry has it. It is then selected in the given spinner, so holder, table and spinner
 * must all belong to the same field.
 */
package com.bratania.gis.ui;

import android.content.Intent;
import android.widget.Spinner;

import com.bratania.base.ActivityResultHandler;
import com.bratania.cube.QueryUserForOneValue;
import com.bratania.cubedata.gis.datastruct.CsvTable;

import app.refs.GlobalObjRefsMgr;
import values.LabeledText;

class NestedAttributeResultHandler extends ActivityResultHandler {
    final CsvTable attributes;
    final EnterGISAttributesActivity.FieldHolder holder;
    final Spinner spinner;

    NestedAttributeResultHandler(EnterGISAttributesActivity activity, EnterGISAttributesActivity.FieldHolder holder, CsvTable attributes, Spinner spinner) {
        this.holder = holder;
        this.attributes = attributes;
        this.spinner = spinner;
    }

    @Override
    public void onOkResult(Intent data) {
        QueryUserForOneValue.QueryParams params = (QueryUserForOneValue.QueryParams) GlobalObjRefsMgr.requireInstance().take("QueryUserForOneValueParams");
        if (params != null) {
            String str = params.result;
            // A null answer becomes an empty string and is then looked up and, if absent, added
            // like any other value.
            if (str == null) {
                str = "";
            }
            this.holder.value.setValue(str);
            if (this.attributes.indexOfValue(this.holder.value.getValue(), false) < 0) {
                LabeledText text = new LabeledText();
                text.setText(this.holder.value.getValue());
                text.setValue(this.holder.value.getValue());
                text.setReference("");
                this.attributes.addEntry(text, false);
                this.holder.adapter.notifyDataSetChanged();
            }
            // The index is looked up again after a possible add, so a newly appended entry is
            // found and selected.
            this.spinner.setSelection(this.attributes.indexOfValue(this.holder.value.getValue(), true));
        }
    }
}
