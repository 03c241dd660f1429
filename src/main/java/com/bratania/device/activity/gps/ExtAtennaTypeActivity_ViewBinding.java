/*
 * Connects ExtAtennaTypeActivity's fields and buttons to the layout, and ButterKnife.bind in
 * onCreate picks this class by its name. The constructor finds each required view by id in source,
 * casts it to the field's type and assigns it. It then gives the cancel and OK buttons click
 * listeners that call onBtnCancel and onBtnOk. The quoted strings name the field or method the
 * lookup is for.
 */
package com.bratania.device.activity.gps;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.Spinner;

import butterknife.Unbinder;

import binding.ClickListener;
import binding.ViewFinder;

import com.bratania.base.custom.EditText_new;
import com.bratania.cube.v5.R;

public class ExtAtennaTypeActivity_ViewBinding implements Unbinder {
  /**
   * Button references kept after binding; unbind is empty, so they and the target's fields stay
   * set.
   */
  private View cancelButton;

  private View okButton;

  public ExtAtennaTypeActivity_ViewBinding(final ExtAtennaTypeActivity target, View source) {
    target.llExtAntennaType = ViewFinder.castRequiredView(ViewFinder.findRequiredView(source, R.id.ExtAntennaType, "field 'llExtAntennaType'"), R.id.ExtAntennaType, "field 'llExtAntennaType'", LinearLayout.class);
    target.spinnerExtAntennaType = ViewFinder.castRequiredView(ViewFinder.findRequiredView(source, R.id.spnExtAntennaType, "field 'spinnerExtAntennaType'"), R.id.spnExtAntennaType, "field 'spinnerExtAntennaType'", Spinner.class);
    target.edBrand = ViewFinder.castRequiredView(ViewFinder.findRequiredView(source, R.id.edBrand, "field 'edBrand'"), R.id.edBrand, "field 'edBrand'", EditText_new.class);
    target.edModel = ViewFinder.castRequiredView(ViewFinder.findRequiredView(source, R.id.edModel, "field 'edModel'"), R.id.edModel, "field 'edModel'", EditText_new.class);
    target.edL1Ofs = ViewFinder.castRequiredView(ViewFinder.findRequiredView(source, R.id.edL1Ofs, "field 'edL1Ofs'"), R.id.edL1Ofs, "field 'edL1Ofs'", EditText_new.class);
    target.edL2Ofs = ViewFinder.castRequiredView(ViewFinder.findRequiredView(source, R.id.edL2Ofs, "field 'edL2Ofs'"), R.id.edL2Ofs, "field 'edL2Ofs'", EditText_new.class);
    // The cancel button's id is button_Cannel in the layout.
    View view = ViewFinder.findRequiredView(source, R.id.button_Cannel, "method 'onBtnCancel'");
    cancelButton = view;
    view.setOnClickListener(new ClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBtnCancel();
      }
    });
    view = ViewFinder.findRequiredView(source, R.id.button_ok, "method 'onBtnOk'");
    okButton = view;
    view.setOnClickListener(new ClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBtnOk();
      }
    });
  }

  @Override
  public void unbind() {
  }
}
