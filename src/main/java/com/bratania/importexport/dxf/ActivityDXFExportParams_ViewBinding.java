/*
 * Wires the DXF export parameters screen. The constructor finds each required view in the source
 * view, casts it and stores it into the activity's fields. It then attaches listeners that pass
 * checkbox changes and Back, Cancel and OK clicks to the activity's handler methods. Views that
 * carry listeners are also kept here so unbind can detach them later. Unbind clears both the
 * activity's fields and those listeners, and can succeed only once per binding.
 */
package com.bratania.importexport.dxf;

import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bratania.base.widget.GeoDropDownSpinner;
import com.bratania.base.widget.GeoEditDropdownSpinner;
import com.bratania.cube.v5.R;

public class ActivityDXFExportParams_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, which is how a second unbind call is detected.
   */
  private ActivityDXFExportParams target;

  /**
   * Views with listeners are kept in these fields so unbind can remove their listeners; the
   * activity holds no field for the Back, Cancel and OK buttons.
   */
  private View viewBack;

  private View viewTextsInsideBlock;

  private View viewCancel;

  private View viewOk;

  /**
   * A lookup throws an exception naming the field or method if the id is missing from the layout
   * or the view has another type, so the layout must contain every id used here. The description
   * strings only feed those error messages.
   */
  public ActivityDXFExportParams_ViewBinding(final ActivityDXFExportParams target, View source) {
    this.target = target;

    View view;
    target.spnLinearUnit = Utils.castView(Utils.findRequiredView(source, R.id.geo_spinner_LinearUnit, "field 'spnLinearUnit'"), R.id.geo_spinner_LinearUnit, "field 'spnLinearUnit'", GeoDropDownSpinner.class);
    target.cbExportAs2D = Utils.castView(Utils.findRequiredView(source, R.id.cb_exportas2d, "field 'cbExportAs2D'"), R.id.cb_exportas2d, "field 'cbExportAs2D'", CheckBox.class);
    target.llNewOptions = Utils.castView(Utils.findRequiredView(source, R.id.ll_newoptions, "field 'llNewOptions'"), R.id.ll_newoptions, "field 'llNewOptions'", LinearLayout.class);
    target.cbExportPtSymbolsAsBlocks = Utils.castView(Utils.findRequiredView(source, R.id.cb_exportptsymbolsasblocks, "field 'cbExportPtSymbolsAsBlocks'"), R.id.cb_exportptsymbolsasblocks, "field 'cbExportPtSymbolsAsBlocks'", CheckBox.class);
    // This view fills a field and also gets a listener, so its description names both the field
    // and the handler method.
    view = Utils.findRequiredView(source, R.id.cb_exportpttextsinsideblock, "field 'cbExportPtTextsInsideBlock' and method 'OnOptExpTextsInsideBlockCheckedChanged'");
    target.cbExportPtTextsInsideBlock = Utils.castView(view, R.id.cb_exportpttextsinsideblock, "field 'cbExportPtTextsInsideBlock'", CheckBox.class);
    // Kept so unbind can clear the check-change listener on this checkbox.
    viewTextsInsideBlock = view;
    ((CompoundButton) view).setOnCheckedChangeListener(
      new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton p0,
            boolean p1) {
          // The button and the new checked state are both ignored. The handler runs on every
          // change, including one made from code with setChecked, so it has to read the checkbox
          // state itself.
          target.OnOptExpTextsInsideBlockCheckedChanged();
        }
      });
    target.cbExportPtTextsAsAttributes = Utils.castView(Utils.findRequiredView(source, R.id.cb_exportpttextsasattributes, "field 'cbExportPtTextsAsAttributes'"), R.id.cb_exportpttextsasattributes, "field 'cbExportPtTextsAsAttributes'", CheckBox.class);
    target.rgDXFVer = Utils.castView(Utils.findRequiredView(source, R.id.rg_dxfver, "field 'rgDXFVer'"), R.id.rg_dxfver, "field 'rgDXFVer'", RadioGroup.class);
    target.llDXFVersion = Utils.castView(Utils.findRequiredView(source, R.id.view_version, "field 'llDXFVersion'"), R.id.view_version, "field 'llDXFVersion'", LinearLayout.class);
    target.cbExportPtNames = Utils.castView(Utils.findRequiredView(source, R.id.cb_dxfexp_ptnames, "field 'cbExportPtNames'"), R.id.cb_dxfexp_ptnames, "field 'cbExportPtNames'", CheckBox.class);
    target.spnPtNameLayer = Utils.castView(Utils.findRequiredView(source, R.id.sp_ptnamelayer, "field 'spnPtNameLayer'"), R.id.sp_ptnamelayer, "field 'spnPtNameLayer'", GeoEditDropdownSpinner.class);
    target.cbExportPtCodes = Utils.castView(Utils.findRequiredView(source, R.id.cb_dxfexp_ptcodes, "field 'cbExportPtCodes'"), R.id.cb_dxfexp_ptcodes, "field 'cbExportPtCodes'", CheckBox.class);
    target.spnPtCodeLayer = Utils.castView(Utils.findRequiredView(source, R.id.sp_ptcodelayer, "field 'spnPtCodeLayer'"), R.id.sp_ptcodelayer, "field 'spnPtCodeLayer'", GeoEditDropdownSpinner.class);
    target.cbExportPtHeights = Utils.castView(Utils.findRequiredView(source, R.id.cb_dxfexp_ptheights, "field 'cbExportPtHeights'"), R.id.cb_dxfexp_ptheights, "field 'cbExportPtHeights'", CheckBox.class);
    target.spnPtHeightLayer = Utils.castView(Utils.findRequiredView(source, R.id.sp_ptheightlayer, "field 'spnPtHeightLayer'"), R.id.sp_ptheightlayer, "field 'spnPtHeightLayer'", GeoEditDropdownSpinner.class);
    target.spnPtHeightNDecs = Utils.castView(Utils.findRequiredView(source, R.id.sp_ptheightndecs, "field 'spnPtHeightNDecs'"), R.id.sp_ptheightndecs, "field 'spnPtHeightNDecs'", GeoDropDownSpinner.class);
    target.spnPtTextsSize = Utils.castView(Utils.findRequiredView(source, R.id.sp_pttextssize, "field 'spnPtTextsSize'"), R.id.sp_pttextssize, "field 'spnPtTextsSize'", GeoEditDropdownSpinner.class);
    target.spnPtSymbolSize = Utils.castView(Utils.findRequiredView(source, R.id.sp_ptsymbsize, "field 'spnPtSymbolSize'"), R.id.sp_ptsymbsize, "field 'spnPtSymbolSize'", GeoEditDropdownSpinner.class);
    view = Utils.findRequiredView(source, R.id.button_back, "method 'OnBtnBackClicked'");
    viewBack = view;
    // The debouncing listener ignores clicks that follow the first one in quick succession, so a
    // double tap on Back, Cancel or OK runs the handler once.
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
    view = Utils.findRequiredView(source, R.id.button_ok, "method 'OnBtnOkClicked'");
    viewOk = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.OnBtnOkClicked();
      }
    });
  }

  @Override
  public void unbind() {
    // Copying target to a local and nulling the field first makes a second call fail at once with
    // IllegalStateException instead of touching cleared fields.
    ActivityDXFExportParams target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After unbind these activity fields are null, so any later use of them throws
    // NullPointerException.
    target.spnLinearUnit = null;
    target.cbExportAs2D = null;
    target.llNewOptions = null;
    target.cbExportPtSymbolsAsBlocks = null;
    target.cbExportPtTextsInsideBlock = null;
    target.cbExportPtTextsAsAttributes = null;
    target.rgDXFVer = null;
    target.llDXFVersion = null;
    target.cbExportPtNames = null;
    target.spnPtNameLayer = null;
    target.cbExportPtCodes = null;
    target.spnPtCodeLayer = null;
    target.cbExportPtHeights = null;
    target.spnPtHeightLayer = null;
    target.spnPtHeightNDecs = null;
    target.spnPtTextsSize = null;
    target.spnPtSymbolSize = null;

    ((CompoundButton) viewTextsInsideBlock).setOnCheckedChangeListener(null);
    viewTextsInsideBlock = null;

    viewBack.setOnClickListener(null);
    viewBack = null;
    viewCancel.setOnClickListener(null);
    viewCancel = null;
    viewOk.setOnClickListener(null);
    viewOk = null;
  }
}
