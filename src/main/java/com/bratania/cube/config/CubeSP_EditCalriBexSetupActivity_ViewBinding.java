/*
 * Wires views and click handlers into CubeSP_EditCalriBexSetupActivity by hand. The constructor
 * looks up eleven view fields by id and casts ten of them to their declared types. It then gives
 * each of five buttons a listener that forwards to the matching activity method. The button views
 * are kept in private fields, and unbind is empty, so nothing is released or detached.
 */
package com.bratania.cube.config;

import android.view.View;

import butterknife.Unbinder;

import com.bratania.cube.v5.R;

/**
 * Implements Unbinder only through the empty unbind below.
 */
public class CubeSP_EditCalriBexSetupActivity_ViewBinding implements Unbinder {
  @Override
  public void unbind() {
  }


    /**
     * Each lookup searches source for a fixed id. The message string names the field or method a
     * lookup is for, so a lookup can be traced back to its binding.
     */
    public CubeSP_EditCalriBexSetupActivity_ViewBinding(final CubeSP_EditCalriBexSetupActivity target, View source) {

        // Both the lookup and the cast take the same id and message, and the cast uses the class
        // of the target field.
        target.edDirDetectNumEpochs = binding.ViewFinder.castView(binding.ViewFinder.findRequiredView(source, R.id.eddirdetectnumepochs, "field 'edDirDetectNumEpochs'"), R.id.eddirdetectnumepochs, "field 'edDirDetectNumEpochs'", com.bratania.base.custom.EditText_new.class);
        target.edDirDetectRmsThresh = binding.ViewFinder.castView(binding.ViewFinder.findRequiredView(source, R.id.eddirdetectrmsthresh, "field 'edDirDetectRmsThresh'"), R.id.eddirdetectrmsthresh, "field 'edDirDetectRmsThresh'", com.bratania.base.custom.EditText_new.class);
        target.edDirDetectWeightCurrAngle = binding.ViewFinder.castView(binding.ViewFinder.findRequiredView(source, R.id.eddirdetectweithcurrangle, "field 'edDirDetectWeightCurrAngle'"), R.id.eddirdetectweithcurrangle, "field 'edDirDetectWeightCurrAngle'", com.bratania.base.custom.EditText_new.class);
        target.edDirDetectAccelThresh = binding.ViewFinder.castView(binding.ViewFinder.findRequiredView(source, R.id.eddirdetectaccelthresh, "field 'edDirDetectAccelThresh'"), R.id.eddirdetectaccelthresh, "field 'edDirDetectAccelThresh'", com.bratania.base.custom.EditText_new.class);
        target.cbCalriBexSetupFromCANMsg = binding.ViewFinder.castView(binding.ViewFinder.findRequiredView(source, R.id.cb_singleheadsetupfromcanmsg, "field 'cbCalriBexSetupFromCANMsg'"), R.id.cb_singleheadsetupfromcanmsg, "field 'cbCalriBexSetupFromCANMsg'", android.widget.CheckBox.class);
        target.spnForcedCalriBexSetup = binding.ViewFinder.castView(binding.ViewFinder.findRequiredView(source, R.id.spn_forcedsingleheadsetup, "field 'spnForcedCalriBexSetup'"), R.id.spn_forcedsingleheadsetup, "field 'spnForcedCalriBexSetup'", com.bratania.base.widget.GeoDropDownSpinner.class);
        target.spnSelEditingCalriBexSetup = binding.ViewFinder.castView(binding.ViewFinder.findRequiredView(source, R.id.spn_seleditsingleheadsetup, "field 'spnSelEditingCalriBexSetup'"), R.id.spn_seleditsingleheadsetup, "field 'spnSelEditingCalriBexSetup'", com.bratania.base.widget.GeoDropDownSpinner.class);
        target.etYOffset = binding.ViewFinder.castView(binding.ViewFinder.findRequiredView(source, R.id.et_yoffset, "field 'etYOffset'"), R.id.et_yoffset, "field 'etYOffset'", com.bratania.base.custom.EditText_new.class);
        target.etXOffset = binding.ViewFinder.castView(binding.ViewFinder.findRequiredView(source, R.id.et_xoffset, "field 'etXOffset'"), R.id.et_xoffset, "field 'etXOffset'", com.bratania.base.custom.EditText_new.class);
        target.etZOffset = binding.ViewFinder.castView(binding.ViewFinder.findRequiredView(source, R.id.et_zoffset, "field 'etZOffset'"), R.id.et_zoffset, "field 'etZOffset'", com.bratania.base.custom.EditText_new.class);
        // Kept as a plain View with no cast, since the activity only changes its visibility.
        target.llParamDirDetectRoofTrolleySFS = binding.ViewFinder.findRequiredView(source, R.id.ll_paramDirDetectRootTrolleySFS, "field 'llParamDirDetectRoofTrolleySFS'");
        // The Back button view is stored in a field, and its listener forwards each click to
        // OnBackClicked on the target.
        this.buttonBack = binding.ViewFinder.findRequiredView(source, R.id.button_back, "method 'OnBackClicked'");
        buttonBack.setOnClickListener(new binding.ClickListener() {
            @Override
            public void doClick(View view) {
                target.OnBackClicked();
            }
        });
        this.buttonCancel = binding.ViewFinder.findRequiredView(source, R.id.button_cancel, "method 'OnCancelClicked'");
        buttonCancel.setOnClickListener(new binding.ClickListener() {
            @Override
            public void doClick(View view) {
                target.OnCancelClicked();
            }
        });
        // Calibrate is forwarded like the others. The read-only check and the apply-before-launch
        // happen inside OnBtnCalibrateClick.
        this.buttonCalibrate = binding.ViewFinder.findRequiredView(source, R.id.button_calibrate, "method 'OnBtnCalibrateClick'");
        buttonCalibrate.setOnClickListener(new binding.ClickListener() {
            @Override
            public void doClick(View view) {
                target.OnBtnCalibrateClick();
            }
        });
        this.buttonApply = binding.ViewFinder.findRequiredView(source, R.id.button_apply, "method 'OnBtnApplyClick'");
        buttonApply.setOnClickListener(new binding.ClickListener() {
            @Override
            public void doClick(View view) {
                target.OnBtnApplyClick();
            }
        });
        // OK forwards to OnOkClicked, which decides between the read-only toast and saving.
        this.buttonOk = binding.ViewFinder.findRequiredView(source, R.id.button_ok, "method 'OnOkClicked'");
        buttonOk.setOnClickListener(new binding.ClickListener() {
            @Override
            public void doClick(View view) {
                target.OnOkClicked();
            }
        });
    }

    /**
     * Assigned only in the constructor and never read after the listeners are attached.
     */
    private View buttonBack;
    private View buttonCancel;
    private View buttonCalibrate;
    private View buttonApply;
    private View buttonOk;
}
