/*
 * Binds the load button of the heading-point symbol editor on top of the base editor's bindings.
 * The button is looked up as a required view and given a debouncing click listener that calls the
 * activity's onButtonLoad.
 */
package com.bratania.project.cubesp.drg;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bratania.PointSymbols.ActivityPointSymbolsSymbolEdit_ViewBinding;
import com.bratania.cube.v5.R;

/**
 * Class to bind XML view to activity for easier handling.
 */
public class CubeSP_DRG_ActivityPointSymbolsSymbolEdit_ViewBinding extends ActivityPointSymbolsSymbolEdit_ViewBinding {

    public CubeSP_DRG_ActivityPointSymbolsSymbolEdit_ViewBinding(final CubeSP_DRG_ActivityPointSymbolsSymbolEdit activity, View view) {
        super(activity, view);
        // The lookup fails with a message naming onButtonLoad if the layout lacks button_load.
        view = Utils.findRequiredView(view, R.id.button_load, "method 'onButtonLoad'");
        buttonLoad = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                activity.onButtonLoad();
            }
        });
    }

    private View buttonLoad;

}
