/*
 * Wires the views of the ITRF conversion screen to its activity. The constructor finds each
 * required view by id, stores it in the target's fields where the activity needs it, and attaches
 * listeners that forward to the target's handlers. The views that carry listeners are kept here so
 * that unbind can detach them later; call unbind only after the constructor has run.
 */
package com.bratania.setting.coordsystem;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.ToggleButton;

import butterknife.Unbinder;

import binding.ClickListener;
import binding.ViewFinder;
import com.bratania.base.widget.GeoDropDownSpinner;
import com.bratania.cube.v5.R;

public class RefFrameConvParametersActivity_ViewBinding implements Unbinder {
    /**
     * These three fields hold only the views that carry listeners, and unbind clears them.
     */
    private View useToggleView;
    private View backButtonView;
    private View okButtonView;

    public RefFrameConvParametersActivity_ViewBinding(final RefFrameConvParametersActivity target, View source) {
        View view;
        // The description string names the field and the method this view serves, and is passed
        // with the lookup.
        view = ViewFinder.findRequiredView(source, R.id.mTogBtn_UseITRF, "field 'mUseToggle' and method 'OnUseToggleCheckedChanged'");
        target.mUseToggle = ViewFinder.castView(view, R.id.mTogBtn_UseITRF, "field 'mUseToggle'", ToggleButton.class);
        // Kept so that unbind can later remove the checked-change listener.
        useToggleView = view;
        ((CompoundButton) useToggleView).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean isChecked) {
                // The new checked state is not forwarded, because the handler takes no arguments.
                target.OnUseToggleCheckedChanged();
            }
        });
        // The spinner gets no listener, so it is not kept here and unbind does not touch it.
        target.mSpinnerIRTFType = ViewFinder.castView(ViewFinder.findRequiredView(source, R.id.geo_spinner_irtf_type, "field 'mSpinnerIRTFType'"), R.id.geo_spinner_irtf_type, "field 'mSpinnerIRTFType'", GeoDropDownSpinner.class);
        backButtonView = ViewFinder.findRequiredView(source, R.id.button_Back, "method 'OnBtnBackClicked'");
        backButtonView.setOnClickListener(new ClickListener() {
            @Override
            public void doClick(View view) {
                target.OnBtnBackClicked();
            }
        });
        okButtonView = ViewFinder.findRequiredView(source, R.id.button_ok, "method 'OnBtnOkClicked'");
        okButtonView.setOnClickListener(new ClickListener() {
            @Override
            public void doClick(View view) {
                target.OnBtnOkClicked();
            }
        });
    }

    /** Removes the click listeners that the constructor set; the bound fields stay. */
    @Override
    public void unbind() {
        // Each view is set to null after its listener is removed, so a second call to unbind does
        // nothing.
        if (useToggleView != null) {
            ((CompoundButton) useToggleView).setOnCheckedChangeListener(null);
            useToggleView = null;
        }
        if (backButtonView != null) {
            backButtonView.setOnClickListener(null);
            backButtonView = null;
        }
        if (okButtonView != null) {
            okButtonView.setOnClickListener(null);
            okButtonView = null;
        }
    }
}
