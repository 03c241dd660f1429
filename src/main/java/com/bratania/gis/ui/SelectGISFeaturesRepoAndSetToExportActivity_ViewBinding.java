/*
 * Binds the views and click handlers of the repository-and-feature-set export screen. The
 * constructor looks up the two drop-downs by id and casts them onto the target's fields. It then
 * wires the back, cancel and ok buttons to the target's OnBtnBack, OnBtnCancel and OnBtnOk
 * methods.
 */
package com.bratania.gis.ui;

import android.view.View;

import binding.ClickListener;
import binding.ViewFinder;
import butterknife.Unbinder;

import com.bratania.base.widget.GeoDropDownSpinner;
import com.bratania.cube.v5.R;

public class SelectGISFeaturesRepoAndSetToExportActivity_ViewBinding implements Unbinder {
    private View backButton;
    private View cancelButton;
    private View okButton;

    public SelectGISFeaturesRepoAndSetToExportActivity_ViewBinding(final SelectGISFeaturesRepoAndSetToExportActivity target, View source) {
        target.spnRepoNames = ViewFinder.castView(ViewFinder.findRequiredView(source, R.id.spn_repo, "field 'spnRepoNames'"), R.id.spn_repo, "field 'spnRepoNames'", GeoDropDownSpinner.class);
        target.spnFeatSetNames = ViewFinder.castView(ViewFinder.findRequiredView(source, R.id.spn_featset, "field 'spnFeatSetNames'"), R.id.spn_featset, "field 'spnFeatSetNames'", GeoDropDownSpinner.class);
        // All views looked up here are required, so the layout must contain the three buttons
        // under these ids.
        this.backButton = ViewFinder.findRequiredView(source, R.id.button_back, "method 'OnBtnBack'");
        this.backButton.setOnClickListener(new ClickListener() {
            @Override
            public void doClick(View v) {
                target.OnBtnBack();
            }
        });
        this.cancelButton = ViewFinder.findRequiredView(source, R.id.button_cancel, "method 'OnBtnCancel'");
        this.cancelButton.setOnClickListener(new ClickListener() {
            @Override
            public void doClick(View v) {
                target.OnBtnCancel();
            }
        });
        this.okButton = ViewFinder.findRequiredView(source, R.id.button_ok, "method 'OnBtnOk'");
        this.okButton.setOnClickListener(new ClickListener() {
            @Override
            public void doClick(View v) {
                target.OnBtnOk();
            }
        });
    }

    /**
     * unbind does nothing: the click listeners and the target's spinner fields stay set after it
     * is called.
     */
    @Override
    public void unbind() {
    }
}
