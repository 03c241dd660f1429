/*
 * Binds ActivitySettingsPointer's image, toggle and spinner fields by id from a source view, and
 * wires the back and OK buttons to the activity's onClickBack and onClickOK. Each lookup passes a
 * description of the field or method being bound. The two button views are kept only so that
 * unbind can detach their click listeners. The target's fields are left as they are.
 */
package com.bratania.CAD;

import android.view.View;
import android.widget.ImageView;
import android.widget.ToggleButton;

import binding.ClickListener;
import binding.ViewFinder;

import butterknife.Unbinder;

import com.bratania.base.widget.GeoDropDownSpinner;
import com.bratania.cube.v5.R;

public class ActivitySettingsPointer_ViewBinding implements Unbinder {
  private View viewBack;

  private View viewOk;

  public ActivitySettingsPointer_ViewBinding(final ActivitySettingsPointer target, View source) {
    View view;
    // Each field is found by id in source and cast to the field's declared type. The string names
    // the field being bound.
    target.m_oViewPointer = ViewFinder.castView(ViewFinder.findRequiredView(source, R.id.imageViewPointer, "field 'm_oViewPointer'"), R.id.imageViewPointer, "field 'm_oViewPointer'", ImageView.class);
    target.m_oCheckLeftHand = ViewFinder.castView(ViewFinder.findRequiredView(source, R.id.useLeftHand, "field 'm_oCheckLeftHand'"), R.id.useLeftHand, "field 'm_oCheckLeftHand'", ToggleButton.class);
    target.m_oSpinFingerprintSize = ViewFinder.castView(ViewFinder.findRequiredView(source, R.id.dropdown_fingerprint_size, "field 'm_oSpinFingerprintSize'"), R.id.dropdown_fingerprint_size, "field 'm_oSpinFingerprintSize'", GeoDropDownSpinner.class);
    view = ViewFinder.findRequiredView(source, R.id.button_back, "method 'onClickBack'");
    // The button reference is kept so that unbind can remove this listener later.
    viewBack = view;
    view.setOnClickListener(new ClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickBack();
      }
    });
    view = ViewFinder.findRequiredView(source, R.id.button_ok, "method 'onClickOK'");
    viewOk = view;
    view.setOnClickListener(new ClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickOK();
      }
    });
  }

  @Override
  public void unbind() {
    // Both references end up null, so unbind expects to be called once per binding.
    viewBack.setOnClickListener(null);
    viewBack = null;
    viewOk.setOnClickListener(null);
    viewOk = null;
  }
}
