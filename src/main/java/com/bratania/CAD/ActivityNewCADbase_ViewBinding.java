/*
 * Binds the title text, selection label and back button of the base CAD screen onto the target
 * activity; unbind clears those three fields again.
 */
package com.bratania.CAD;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bratania.cube.v5.R;

public class ActivityNewCADbase_ViewBinding implements Unbinder {
    private ActivityNewCADbase target;

    public ActivityNewCADbase_ViewBinding(ActivityNewCADbase target, View source) {
        this.target = target;
        // Each lookup throws if the id is missing or the view has the wrong class; the quoted text
        // names the field in that error.
        target.tvTitle = Utils.castView(Utils.findRequiredView(source, R.id.title, "field 'tvTitle'"), R.id.title, "field 'tvTitle'", TextView.class);
        target.tvSelItemName = Utils.castView(Utils.findRequiredView(source, com.bratania.cube.v5.R.id.acqptinfo_ptname_lbl, "field 'tvSelItemName'"), com.bratania.cube.v5.R.id.acqptinfo_ptname_lbl, "field 'tvSelItemName'", TextView.class);
        target.btnBack = Utils.castView(Utils.findRequiredView(source, com.bratania.cube.v5.R.id.button_back, "field 'btnBack'"), com.bratania.cube.v5.R.id.button_back, "field 'btnBack'", Button.class);
    }

    @Override
    public void unbind() {
        ActivityNewCADbase target = this.target;
        // A second unbind finds target already null and throws IllegalStateException instead of
        // clearing twice.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;
        target.tvTitle = null;
        target.tvSelItemName = null;
        target.btnBack = null;
    }
}
