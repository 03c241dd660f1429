package com.bratania.gis.ui;

import android.view.View;

import com.bratania.base.widget.GeoDropDownSpinner;

class EditFeatureSpinnerListener implements GeoDropDownSpinner.SimpleSelectionListener {
    final EditGISFeatureActivity activity;

    EditFeatureSpinnerListener(EditGISFeatureActivity editGISFeatureActivity) {
        this.activity = editGISFeatureActivity;
    }

    @Override
    public void onItemSelected2(View view, String code, String value) {
        // The order matters here. The views are saved into the field that is still selected before
        // fieldType is replaced. Otherwise the edits would be written to the newly chosen
        // field.
        this.activity.validateField(false, true);
        this.activity.fieldType = this.activity.readFieldType();
        // The default-value spinner is refilled for the new field before the views are loaded, so
        // the load can select from the new defaults.
        this.activity.populateDefValueSpinner();
        this.activity.loadFieldToViews(true);
    }
}
