/*
 * Connects the activity's annotated fields and click handlers to views found under a given root
 * view. Each of the ten fields is looked up as a required view by id and cast to its declared
 * type, then five buttons get listeners that forward clicks to the matching activity method. The
 * quoted text passed with each lookup names the field or method it serves.
 */
package com.bratania.cube.config;

import android.view.View;
import android.widget.CheckBox;

import butterknife.Unbinder;

import binding.ClickListener;
import binding.ViewFinder;

import com.bratania.base.custom.EditText_new;
import com.bratania.base.widget.GeoDropDownSpinner;
import com.bratania.cube.v5.R;

/**
 * unbind does nothing, so the bound fields and listeners stay attached.
 */
public class CubeSP_EditRalveLixSetupActivity_ViewBinding implements Unbinder {
    @Override
    public void unbind() {
    }
    /**
     * All lookups run in the constructor, so the target's fields are set as soon as the binding is
     * created.
     */
    public CubeSP_EditRalveLixSetupActivity_ViewBinding(final CubeSP_EditRalveLixSetupActivity target, View source) {
        View view;
        // Each field uses a lookup-then-cast pair with the same id and label.
        target.cbRalveLixSetupFromCANMsg = ViewFinder.castView(ViewFinder.findRequiredView(source, R.id.cb_dualheadsetupfromcanmsg, "field 'cbRalveLixSetupFromCANMsg'"), R.id.cb_dualheadsetupfromcanmsg, "field 'cbRalveLixSetupFromCANMsg'", CheckBox.class);
        target.spnForcedRalveLixSetup = ViewFinder.castView(ViewFinder.findRequiredView(source, R.id.spn_forceddualheadsetup, "field 'spnForcedRalveLixSetup'"), R.id.spn_forceddualheadsetup, "field 'spnForcedRalveLixSetup'", GeoDropDownSpinner.class);
        target.spnSelEditingRalveLixSetup = ViewFinder.castView(ViewFinder.findRequiredView(source, R.id.spn_seleditdualheadsetup, "field 'spnSelEditingRalveLixSetup'"), R.id.spn_seleditdualheadsetup, "field 'spnSelEditingRalveLixSetup'", GeoDropDownSpinner.class);
        target.etPtoHToMovDirCWAngleDeg = ViewFinder.castView(ViewFinder.findRequiredView(source, R.id.et_ptohtomovdircwangledeg, "field 'etPtoHToMovDirCWAngleDeg'"), R.id.et_ptohtomovdircwangledeg, "field 'etPtoHToMovDirCWAngleDeg'", EditText_new.class);
        target.etYOffset = ViewFinder.castView(ViewFinder.findRequiredView(source, R.id.et_yoffset, "field 'etYOffset'"), R.id.et_yoffset, "field 'etYOffset'", EditText_new.class);
        target.etXOffset = ViewFinder.castView(ViewFinder.findRequiredView(source, R.id.et_xoffset, "field 'etXOffset'"), R.id.et_xoffset, "field 'etXOffset'", EditText_new.class);
        target.etZOffset = ViewFinder.castView(ViewFinder.findRequiredView(source, R.id.et_zoffset, "field 'etZOffset'"), R.id.et_zoffset, "field 'etZOffset'", EditText_new.class);
        target.etYAdjOffset = ViewFinder.castView(ViewFinder.findRequiredView(source, R.id.et_yadjoffset, "field 'etYAdjOffset'"), R.id.et_yadjoffset, "field 'etYAdjOffset'", EditText_new.class);
        target.etXAdjOffset = ViewFinder.castView(ViewFinder.findRequiredView(source, R.id.et_xadjoffset, "field 'etXAdjOffset'"), R.id.et_xadjoffset, "field 'etXAdjOffset'", EditText_new.class);
        target.etZAdjOffset = ViewFinder.castView(ViewFinder.findRequiredView(source, R.id.et_zadjoffset, "field 'etZAdjOffset'"), R.id.et_zadjoffset, "field 'etZAdjOffset'", EditText_new.class);
        // The shared view variable is reused for each button, and each button reference is also
        // kept in a private field.
        view = ViewFinder.findRequiredView(source, R.id.button_back, "method 'OnBackClicked'");
        btnBack = view;
        // Clicks reach the activity only through these forwarding listeners.
        view.setOnClickListener(new ClickListener() {
            @Override
            public void doClick(View v) {
                target.OnBackClicked();
            }
        });
        view = ViewFinder.findRequiredView(source, R.id.button_cancel, "method 'OnCancelClicked'");
        btnCancel = view;
        view.setOnClickListener(new ClickListener() {
            @Override
            public void doClick(View v) {
                target.OnCancelClicked();
            }
        });
        // The Calibrate button forwards to the method that opens the calibration offset list.
        view = ViewFinder.findRequiredView(source, R.id.button_calibrate, "method 'OnBtnCalibrateClick'");
        btnCalibrate = view;
        view.setOnClickListener(new ClickListener() {
            @Override
            public void doClick(View v) {
                target.OnBtnCalibrateClick();
            }
        });
        view = ViewFinder.findRequiredView(source, R.id.button_apply, "method 'OnBtnApplyClick'");
        btnApply = view;
        view.setOnClickListener(new ClickListener() {
            @Override
            public void doClick(View v) {
                target.OnBtnApplyClick();
            }
        });
        // The OK button forwards to the save that closes the screen on success.
        view = ViewFinder.findRequiredView(source, R.id.button_ok, "method 'OnOkClicked'");
        btnOk = view;
        view.setOnClickListener(new ClickListener() {
            @Override
            public void doClick(View v) {
                target.OnOkClicked();
            }
        });
    }
    /**
     * References to the five buttons, kept but not read anywhere in this class.
     */
    private View btnBack;
    private View btnCancel;
    private View btnCalibrate;
    private View btnApply;
    private View btnOk;
}
