/*
 * Wires SettingFastpointConfigActivity's annotated fields and click handlers to views inside the
 * given source view. The five fields are required: findRequiredView fails with the quoted field
 * name when an id is absent, and castView checks the view's type. The back and save buttons are
 * optional, so each gets a listener only when findViewById finds it.
 */
package com.bratania.setting;

import android.view.View;
import android.widget.Spinner;

import butterknife.Unbinder;

import com.bratania.base.custom.EditText_new;
import com.bratania.cube.v5.R;

public class SettingFastpointConfigActivity_ViewBinding implements Unbinder {
  /**
   * References to the buttons that received listeners; each stays null when the layout lacks that
   * button.
   */
  private View backButton;

  private View saveButton;

  public SettingFastpointConfigActivity_ViewBinding(final SettingFastpointConfigActivity target,
      View source) {
    target.edHMRSLimit = butterknife.internal.Utils.castView(butterknife.internal.Utils.findRequiredView(source, R.id.editText1, "field 'edHMRSLimit'"), R.id.editText1, "field 'edHMRSLimit'", EditText_new.class);
    target.edVMRSLimit = butterknife.internal.Utils.castView(butterknife.internal.Utils.findRequiredView(source, R.id.editText2, "field 'edVMRSLimit'"), R.id.editText2, "field 'edVMRSLimit'", EditText_new.class);
    target.edAgeOfDiff = butterknife.internal.Utils.castView(butterknife.internal.Utils.findRequiredView(source, R.id.editText3, "field 'edAgeOfDiff'"), R.id.editText3, "field 'edAgeOfDiff'", EditText_new.class);
    target.edPDOPLimit = butterknife.internal.Utils.castView(butterknife.internal.Utils.findRequiredView(source, R.id.editText_PDOP, "field 'edPDOPLimit'"), R.id.editText_PDOP, "field 'edPDOPLimit'", EditText_new.class);
    target.spnSolutionState = butterknife.internal.Utils.castView(butterknife.internal.Utils.findRequiredView(source, R.id.spinner_fastpoint, "field 'spnSolutionState'"), R.id.spinner_fastpoint, "field 'spnSolutionState'", Spinner.class);
    View view;
    view = source.findViewById(R.id.button_back);
    if (view != null) {
      backButton = view;
      // DebouncingOnClickListener drops repeat clicks that arrive before it re-arms, so a quick
      // double tap does not run the handler twice.
      view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
        @Override
        public void doClick(View clickedView) {
          target.onBtnBackClick();
        }
      });
    }
    view = source.findViewById(R.id.btn_save);
    if (view != null) {
      saveButton = view;
      view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
        @Override
        public void doClick(View clickedView) {
          target.onBtnSaveClick();
        }
      });
    }
  }

  public void unbind() {
  }
}
