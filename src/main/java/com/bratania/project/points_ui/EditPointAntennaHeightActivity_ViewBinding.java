/*
 * Connects the antenna-height activity's views and buttons. The constructor fills three target
 * fields and attaches debounced click listeners for save and back, and it keeps those two views so
 * that unbind can detach them.
 */
package com.bratania.project.points_ui;

import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bratania.cube.v5.R;

public class EditPointAntennaHeightActivity_ViewBinding implements Unbinder {
    public EditPointAntennaHeightActivity_ViewBinding(final EditPointAntennaHeightActivity target, View view) {
        target.spAntenna = Utils.castView(Utils.findRequiredView(view, R.id.spinner1, "field 'spAntenna'"), R.id.spinner1, "field 'spAntenna'", Spinner.class);
        target.edMeasureHeight = Utils.castView(Utils.findRequiredView(view, R.id.edittext1, "field 'edMeasureHeight'"), R.id.edittext1, "field 'edMeasureHeight'", EditText.class);
        target.edAntennaHeight = Utils.castView(Utils.findRequiredView(view, R.id.edittext2, "field 'edAntennaHeight'"), R.id.edittext2, "field 'edAntennaHeight'", EditText.class);
        // findRequiredView throws if the layout lacks the ID; the text names the method in that
        // error.
        View view1 = Utils.findRequiredView(view, R.id.buttonOK, "method 'OnBtnSaveClicked'");
        this.viewButtonOk = view1;
        // The debouncing listener drops a second click that arrives before the main thread
        // re-enables clicks, so a double tap cannot run Save twice.
        view1.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.OnBtnSaveClicked();
            }
        });
        view1 = Utils.findRequiredView(view, R.id.button_back, "method 'OnBtnCancelClicked'");
        this.viewButtonBack = view1;
        view1.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.OnBtnCancelClicked();
            }
        });
    }

    /**
     * Only the listeners are removed; the activity's bound view fields keep their references.
     */
    @Override
    public void unbind() {
        this.viewButtonOk.setOnClickListener(null);
        this.viewButtonOk = null;
        this.viewButtonBack.setOnClickListener(null);
        this.viewButtonBack = null;
    }

    private View viewButtonOk;
    private View viewButtonBack;
}
