/*
 * Binds the DXF import parameters screen. It looks up the unit spinner and scale field into the
 * activity's fields and sends Back, Cancel and Import clicks to their handlers. The three button
 * views are kept so unbind can detach their listeners. Unbind clears fields and listeners and
 * throws if called a second time.
 */
package com.bratania.importexport.dxf;

import android.view.View;
import android.widget.Spinner;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bratania.base.widget.GeoEditDropdownSpinner;
import com.bratania.cube.v5.R;

public class ActivityDXFImportParams_ViewBinding implements Unbinder {
  private ActivityDXFImportParams target;

  private View viewBack;

  private View viewCancel;

  private View viewImport;

  /**
   * Every id must exist in the layout with the expected type, or the lookup throws an exception
   * naming the field or method.
   */
  public ActivityDXFImportParams_ViewBinding(final ActivityDXFImportParams target, View source) {
    this.target = target;

    View view;
    target.ctrl_LinearUnit = Utils.castView(Utils.findRequiredView(source, R.id.geo_spinner_LinearUnit, "field 'ctrl_LinearUnit'"), R.id.geo_spinner_LinearUnit, "field 'ctrl_LinearUnit'", Spinner.class);
    target.ctrl_LinearScaleFactor = Utils.castView(Utils.findRequiredView(source, R.id.sp_distscalefactor, "field 'ctrl_LinearScaleFactor'"), R.id.sp_distscalefactor, "field 'ctrl_LinearScaleFactor'", GeoEditDropdownSpinner.class);
    view = Utils.findRequiredView(source, R.id.button_back, "method 'OnBtnBackClicked'");
    viewBack = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.OnBtnBackClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.button_cancel, "method 'OnBtnCancelClicked'");
    viewCancel = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.OnBtnCancelClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.button_import, "method 'OnBtnImportClicked'");
    viewImport = view;
    // Debouncing ignores a rapid repeat tap, so a quick double tap starts one import, not two.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.OnBtnImportClicked();
      }
    });
  }

  @Override
  public void unbind() {
    ActivityDXFImportParams target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Nulling target first makes a second unbind fail with IllegalStateException.
    this.target = null;

    target.ctrl_LinearUnit = null;
    target.ctrl_LinearScaleFactor = null;

    viewBack.setOnClickListener(null);
    viewBack = null;
    viewCancel.setOnClickListener(null);
    viewCancel = null;
    viewImport.setOnClickListener(null);
    viewImport = null;
  }
}
