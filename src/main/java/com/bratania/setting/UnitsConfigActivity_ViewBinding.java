/*
 * Connects UnitsConfigActivity's seven bound fields and its three optional buttons to views under
 * the given root. The fields go through ViewFinder's required-view calls, with the field name
 * passed for their messages, and are typed as the declared spinner or layout class. Buttons are
 * wired only when present and are kept in fields so unbind can detach them.
 */
package com.bratania.setting;

import android.view.View;
import android.widget.LinearLayout;

import binding.ClickListener;
import binding.ViewFinder;
import butterknife.Unbinder;

import com.bratania.base.widget.GeoDropDownSpinner;
import com.bratania.cube.v5.R;

/** @noinspection ALL*/
public class UnitsConfigActivity_ViewBinding implements Unbinder {
  public UnitsConfigActivity_ViewBinding(final UnitsConfigActivity target, View source) {
    // Layout rows are bound along with the spinners, since onCreate hides whole rows when a unit
    // is not offered.
    target.spnLengthUnit = ViewFinder.findRequiredViewAsType(ViewFinder.findRequiredView(source,
        R.id.spinner_Unit, "field 'spnLengthUnit'"), R.id.spinner_Unit, "field 'spnLengthUnit'",
        GeoDropDownSpinner.class);
    target.spnGPSLatLonFmt = ViewFinder.findRequiredViewAsType(ViewFinder.findRequiredView(source,
        R.id.spinner_GPSLatLonFmt, "field 'spnGPSLatLonFmt'"), R.id.spinner_GPSLatLonFmt,
        "field 'spnGPSLatLonFmt'", GeoDropDownSpinner.class);
    target.llTSAngleUnit = ViewFinder.findRequiredViewAsType(ViewFinder.findRequiredView(source,
        R.id.layout_ts_angleunit, "field 'llTSAngleUnit'"), R.id.layout_ts_angleunit,
        "field 'llTSAngleUnit'", LinearLayout.class);
    target.spnTSAnglesUnit = ViewFinder.findRequiredViewAsType(ViewFinder.findRequiredView(source,
        R.id.spinner_TSAnglesUnit, "field 'spnTSAnglesUnit'"), R.id.spinner_TSAnglesUnit,
        "field 'spnTSAnglesUnit'", GeoDropDownSpinner.class);
    target.spnOtherAnglesUnit = ViewFinder.findRequiredViewAsType(ViewFinder.findRequiredView(source,
        R.id.spinner_OtherAnglesUnit, "field 'spnOtherAnglesUnit'"), R.id.spinner_OtherAnglesUnit,
        "field 'spnOtherAnglesUnit'", GeoDropDownSpinner.class);
    target.llMileageUnit = ViewFinder.findRequiredViewAsType(ViewFinder.findRequiredView(source,
        R.id.layout_mileageunit, "field 'llMileageUnit'"), R.id.layout_mileageunit,
        "field 'llMileageUnit'", LinearLayout.class);
    target.spnMileageFmt = ViewFinder.findRequiredViewAsType(ViewFinder.findRequiredView(source,
        R.id.spinner_mileage_format, "field 'spnMileageFmt'"), R.id.spinner_mileage_format,
        "field 'spnMileageFmt'", GeoDropDownSpinner.class);
    View view;
    // A button id missing from the layout is skipped, in line with @Optional on the click methods;
    // a present one forwards each click to the matching activity method.
    view = source.findViewById(R.id.button_ok);
    if (view != null) {
      OK = view;
      OK.setOnClickListener(new ClickListener() {
        @Override
        public void doClick(View source) {
          target.OnBtnOkClicked();
        }
      });
    }
    view = source.findViewById(R.id.button_cancel);
    if (view != null) {
      Cancel = view;
      Cancel.setOnClickListener(new ClickListener() {
        @Override
        public void doClick(View source) {
          target.OnBtnCancelClicked();
        }
      });
    }
    view = source.findViewById(R.id.button_Back);
    if (view != null) {
      mButtonBack = view;
      mButtonBack.setOnClickListener(new ClickListener() {
        @Override
        public void doClick(View source) {
          target.OnBtnBackClicked();
        }
      });
    }
  }

  /**
   * Held only so unbind can remove its listener; null when the layout has no such button.
   */
  private View OK;

  private View Cancel;

  private View mButtonBack;

  /**
   * Detaches listeners and drops the held buttons, while the activity's bound fields keep their
   * views; buttons already cleared or never found are null and skipped, so a second call does
   * nothing.
   */
  @Override
  public void unbind() {
    if (OK != null) {
      OK.setOnClickListener(null);
      OK = null;
    }
    if (Cancel != null) {
      Cancel.setOnClickListener(null);
      Cancel = null;
    }
    if (mButtonBack != null) {
      mButtonBack.setOnClickListener(null);
      mButtonBack = null;
    }
  }
}
