/*
 * Wires SettingContinumConfigActivity to its layout in the form ButterKnife.bind expects. The
 * constructor finds each bound view by id, casts it to its field's type and stores it on the
 * target, then connects the save and back buttons to their handlers. ButterKnife.bind in the
 * activity's onCreate creates it after the layout is set.
 */
package com.bratania.setting;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;

import butterknife.Unbinder;

import com.bratania.base.custom.EditText_new;
import com.bratania.cube.v5.R;

import binding.ClickListener;
import binding.ViewFinder;

public class SettingContinumConfigActivity_ViewBinding implements Unbinder {
  public SettingContinumConfigActivity_ViewBinding(final SettingContinumConfigActivity target,
      View source) {
    // Fields are assigned in a different order from their declarations in the activity. Each
    // assignment stands alone, so the order has no effect.
    target.spinnerSolutionLimit = ViewFinder.castView(ViewFinder.findRequiredView(source, R.id.spinner_linepoint1, "field 'spinnerSolutionLimit'"), R.id.spinner_linepoint1, "field 'spinnerSolutionLimit'", Spinner.class);
    target.edHRMSLimit = ViewFinder.castView(ViewFinder.findRequiredView(source, R.id.editText1, "field 'edHRMSLimit'"), R.id.editText1, "field 'edHRMSLimit'", EditText_new.class);
    target.edVRMSLimit = ViewFinder.castView(ViewFinder.findRequiredView(source, R.id.editText2, "field 'edVRMSLimit'"), R.id.editText2, "field 'edVRMSLimit'", EditText_new.class);
    target.edAgeOfDiffLimit = ViewFinder.castView(ViewFinder.findRequiredView(source, R.id.editText3, "field 'edAgeOfDiffLimit'"), R.id.editText3, "field 'edAgeOfDiffLimit'", EditText_new.class);
    target.edStepValue = ViewFinder.castView(ViewFinder.findRequiredView(source, R.id.editText4, "field 'edStepValue'"), R.id.editText4, "field 'edStepValue'", EditText_new.class);
    target.edStepValueZ = ViewFinder.castView(ViewFinder.findRequiredView(source, R.id.edzstep, "field 'edStepValueZ'"), R.id.edzstep, "field 'edStepValueZ'", EditText_new.class);
    target.edPDOPLimit = ViewFinder.castView(ViewFinder.findRequiredView(source, R.id.editText_PDOP, "field 'edPDOPLimit'"), R.id.editText_PDOP, "field 'edPDOPLimit'", EditText_new.class);
    target.llStepZ = ViewFinder.castView(ViewFinder.findRequiredView(source, R.id.layout_stepz, "field 'llStepZ'"), R.id.layout_stepz, "field 'llStepZ'", LinearLayout.class);
    target.spinnerRecordMode = ViewFinder.castView(ViewFinder.findRequiredView(source, R.id.spinner_linepoint2, "field 'spinnerRecordMode'"), R.id.spinner_linepoint2, "field 'spinnerRecordMode'", Spinner.class);
    View view;
    // button1 is both the btnSave field and the save click target, so one lookup serves both and
    // its description names the two.
    view = ViewFinder.findRequiredView(source, R.id.button1, "field 'btnSave' and method 'onBtnSaveClicked'");
    target.btnSave = ViewFinder.castView(view, R.id.button1, "field 'btnSave'", Button.class);
    // The listener ignores the clicked view and calls onBtnSaveClicked on the captured target.
    view.setOnClickListener(new ClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBtnSaveClicked();
      }
    });
    // Back is only given a listener, and no field holds it.
    view = ViewFinder.findRequiredView(source, R.id.button2, "method 'onBtnBackClick'");
    view.setOnClickListener(new ClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBtnBackClick();
      }
    });
  }

    /** Sets no listeners to remove; the bound fields stay. */
    @Override
    public void unbind() {
    }
}
