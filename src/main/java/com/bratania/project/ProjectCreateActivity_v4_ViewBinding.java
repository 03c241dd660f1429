/*
 * Connects the views of ProjectCreateActivity_v4 to its annotated fields and click methods in the
 * form ButterKnife uses. Each view is found by id in source and cast to the field's type. The
 * description strings passed along name the field and method for the error raised when a required
 * view is missing or has another type. The back and OK buttons get debouncing listeners that call
 * onBtnBackClick and onBtnOkClick, and those two views are kept in fields.
 */
package com.bratania.project;

import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ToggleButton;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bratania.base.custom.EditText_new;
import com.bratania.base.widget.GeoDropDownSpinner;
import com.bratania.cube.v5.R;

public class ProjectCreateActivity_v4_ViewBinding implements Unbinder {

    public ProjectCreateActivity_v4_ViewBinding(final ProjectCreateActivity_v4 target, View source) {
        target.layout_enableGIS = Utils.castView(
                Utils.findRequiredView(source, R.id.layout_enable_gis, "field 'layout_enableGIS'"), R.id.layout_enable_gis, "field 'layout_enableGIS'", LinearLayout.class);
        target.toggle_enableGIS = Utils.castView(
                Utils.findRequiredView(source, R.id.checkbox_enable_gis, "field 'toggle_enableGIS'"), R.id.checkbox_enable_gis, "field 'toggle_enableGIS'", ToggleButton.class);
        target.edTSGridToGroundSF = Utils.castView(
                Utils.findRequiredView(source, R.id.ed_tsgroundtogridsf, "field 'edTSGridToGroundSF'"), R.id.ed_tsgroundtogridsf, "field 'edTSGridToGroundSF'", EditText_new.class);

        View view;
        view = Utils.findRequiredView(source, R.id.button_back, "field 'btn_Finish' and method 'onBtnBackClick'");
        target.btn_Finish = Utils.castView(view, R.id.button_back, "field 'btn_Finish'", ImageButton.class);
        backButtonView = view;
        // DebouncingOnClickListener ignores further clicks until it resets, which guards the back
        // and OK handlers against a quick double tap.
        backButtonView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p_v) {
                target.onBtnBackClick();
            }
        });

        view = Utils.findRequiredView(source, R.id.button_ok, "field 'btn_OK' and method 'onBtnOkClick'");
        target.btn_OK = Utils.castView(view, R.id.button_ok, "field 'btn_OK'", Button.class);
        okButtonView = view;
        okButtonView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p_v) {
                target.onBtnOkClick();
            }
        });

        target.spinner_CoordSystemType = Utils.castView(
                Utils.findRequiredView(source, R.id.spn_CoordSystemType, "field 'spinner_CoordSystemType'"), R.id.spn_CoordSystemType, "field 'spinner_CoordSystemType'", GeoDropDownSpinner.class);
    }

    @Override
    public void unbind() {
    }

    private View backButtonView;
    private View okButtonView;
}
