/*
 * Wires the compute button of the geo-referencing screen to onClickCompute on the target activity,
 * once the parent binding has handled the inherited views.
 */
package com.bratania.CAD;

import android.view.View;

import com.bratania.cube.v5.R;

import binding.ClickListener;
import binding.ViewFinder;

public class ActivityGeoRefImage_ViewBinding extends ActivityNewCAD_ViewBinding {
    private ActivityGeoRefImage target3;

    private View view7;

    public ActivityGeoRefImage_ViewBinding(final ActivityGeoRefImage target, View source) {
        // The base binding runs first, so the inherited buttons are bound before this one.
        super(target, source);

        this.target3 = target;

        View view;
        view = ViewFinder.findRequiredView(source, R.id.btn_compute, "method 'onClickCompute'");
        view7 = view;
        view.setOnClickListener(new ClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickCompute();
            }
        });
    }
}
