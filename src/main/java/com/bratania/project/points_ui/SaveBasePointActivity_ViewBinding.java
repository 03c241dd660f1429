/*
 * Connects SaveBasePointActivity's bound fields and click handlers to views found under a source
 * view. Four fields receive their required views cast to the declared types. Four buttons get
 * listeners that call onBtnLayer, onBtnSymbol, OnButtonBack on btn_r and OnButtonOk on btn_l. The
 * button views are kept so that unbind can remove the listeners and drop the references. unbind
 * checks each field for null, so calling it a second time has no effect.
 */
package com.bratania.project.points_ui;

import android.view.View;
import android.widget.LinearLayout;

import binding.ClickListener;
import binding.ViewFinder;

import butterknife.Unbinder;

import com.bratania.PointSymbols.ViewPointSymbol;
import com.bratania.base.custom.EditText_new;
import com.bratania.cube.v5.R;

public class SaveBasePointActivity_ViewBinding implements Unbinder {
    private View layerButton;
    private View symbolButton;
    private View backButton;
    private View okButton;

    /**
     * Each lookup passes a description naming the field or method it serves, and every view must
     * be present in the layout under source.
     */
    public SaveBasePointActivity_ViewBinding(final SaveBasePointActivity view, View source) {
        View view1;
        view1 = ViewFinder.findRequiredView(source, R.id.et_layer, "field 'et_layer'");
        view.et_layer = ViewFinder.castView(view1, R.id.et_layer, "field 'et_layer'", EditText_new.class);
        view1 = ViewFinder.findRequiredView(source, R.id.et_symbol, "field 'et_symbol'");
        view.et_symbol = ViewFinder.castView(view1, R.id.et_symbol, "field 'et_symbol'", EditText_new.class);
        view1 = ViewFinder.findRequiredView(source, R.id.layoutSymbolPreview, "field 'll_symbol'");
        view.ll_symbol = ViewFinder.castView(view1, R.id.layoutSymbolPreview, "field 'll_symbol'", LinearLayout.class);
        view1 = ViewFinder.findRequiredView(source, R.id.viewPointSymbol, "field 'vw_symbol'");
        view.vw_symbol = ViewFinder.castView(view1, R.id.viewPointSymbol, "field 'vw_symbol'", ViewPointSymbol.class);
        // Each listener captures the activity instance, so the buttons keep the activity reachable
        // until unbind clears the listeners.
        view1 = ViewFinder.findRequiredView(source, R.id.btn_layer, "method 'onBtnLayer'");
        layerButton = view1;
        view1.setOnClickListener(new ClickListener() {
            @Override
            public void doClick(View v) {
                view.onBtnLayer();
            }
        });
        view1 = ViewFinder.findRequiredView(source, R.id.btn_symbol, "method 'onBtnSymbol'");
        symbolButton = view1;
        view1.setOnClickListener(new ClickListener() {
            @Override
            public void doClick(View v) {
                view.onBtnSymbol();
            }
        });
        // Cancel is btn_r and OK is btn_l in the add_point layout.
        view1 = ViewFinder.findRequiredView(source, R.id.btn_r, "method 'OnButtonBack'");
        backButton = view1;
        view1.setOnClickListener(new ClickListener() {
            @Override
            public void doClick(View v) {
                view.OnButtonBack();
            }
        });
        view1 = ViewFinder.findRequiredView(source, R.id.btn_l, "method 'OnButtonOk'");
        okButton = view1;
        view1.setOnClickListener(new ClickListener() {
            @Override
            public void doClick(View v) {
                view.OnButtonOk();
            }
        });
    }

    @Override
    public void unbind() {
        // Removes the click listeners set in the constructor.
        if (layerButton != null) {
            layerButton.setOnClickListener(null);
            layerButton = null;
        }
        if (symbolButton != null) {
            symbolButton.setOnClickListener(null);
            symbolButton = null;
        }
        if (backButton != null) {
            backButton.setOnClickListener(null);
            backButton = null;
        }
        if (okButton != null) {
            okButton.setOnClickListener(null);
            okButton = null;
        }
    }
}
