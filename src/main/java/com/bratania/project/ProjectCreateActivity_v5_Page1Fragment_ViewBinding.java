/*
 * Binds the first page's views for ButterKnife. The constructor finds each required view by id,
 * casts it to its field's type and stores it in the fragment, then wires the edit-configs button
 * to OnBtnEditNewPrjConfigs. unbind reverses this by clearing the listener and every bound field.
 */
package com.bratania.project;

import android.view.View;

import butterknife.Unbinder;

import binding.ClickListener;
import binding.ViewFinder;

public class ProjectCreateActivity_v5_Page1Fragment_ViewBinding implements Unbinder {
  /**
   * Each lookup passes a description such as "field 'ed_PrjName'" along with the id and the
   * expected class, so ViewFinder can report which binding failed.
   */
  public ProjectCreateActivity_v5_Page1Fragment_ViewBinding(final ProjectCreateActivity_v5_Page1Fragment target, View source) {
    this.target = target;
    target.ed_PrjName = ViewFinder.castView(
        ViewFinder.findRequiredView(source, com.bratania.cube.v5.R.id.ed_PrjName, "field 'ed_PrjName'"),
        com.bratania.cube.v5.R.id.ed_PrjName,
        "field 'ed_PrjName'",
        com.bratania.base.custom.EditText_new.class);
    target.ed_OperatorName = ViewFinder.castView(
        ViewFinder.findRequiredView(source, com.bratania.cube.v5.R.id.ed_OperatorName, "field 'ed_OperatorName'"), com.bratania.cube.v5.R.id.ed_OperatorName, "field 'ed_OperatorName'", com.bratania.base.custom.EditText_new.class);
    target.ed_InstrumentType = ViewFinder.castView(
        ViewFinder.findRequiredView(source, com.bratania.cube.v5.R.id.ed_InstrumentType, "field 'ed_InstrumentType'"), com.bratania.cube.v5.R.id.ed_InstrumentType, "field 'ed_InstrumentType'", com.bratania.base.custom.EditText_new.class);
    target.ed_Notes = ViewFinder.castView(
        ViewFinder.findRequiredView(source, com.bratania.cube.v5.R.id.ed_Notes, "field 'ed_Notes'"), com.bratania.cube.v5.R.id.ed_Notes, "field 'ed_Notes'", com.bratania.base.custom.EditText_new.class);
    target.ed_CreationDate = ViewFinder.castView(
        ViewFinder.findRequiredView(source, com.bratania.cube.v5.R.id.ed_CreationDate, "field 'ed_CreationDate'"), com.bratania.cube.v5.R.id.ed_CreationDate, "field 'ed_CreationDate'", com.bratania.base.custom.EditText_new.class);
    target.layout_enableGIS = ViewFinder.castView(
        ViewFinder.findRequiredView(source, com.bratania.cube.v5.R.id.layout_enable_gis, "field 'layout_enableGIS'"), com.bratania.cube.v5.R.id.layout_enable_gis, "field 'layout_enableGIS'", android.widget.LinearLayout.class);
    target.toggle_enableGIS = ViewFinder.castView(
        ViewFinder.findRequiredView(source, com.bratania.cube.v5.R.id.checkbox_enable_gis, "field 'toggle_enableGIS'"), com.bratania.cube.v5.R.id.checkbox_enable_gis, "field 'toggle_enableGIS'", android.widget.ToggleButton.class);
    target.spn_CfgSet = ViewFinder.castView(
        ViewFinder.findRequiredView(source, com.bratania.cube.v5.R.id.spn_activecfgset, "field 'spn_CfgSet'"), com.bratania.cube.v5.R.id.spn_activecfgset, "field 'spn_CfgSet'", com.bratania.base.widget.GeoDropDownSpinner.class);
    View view;
    // The button is looked up as a required view for the OnBtnEditNewPrjConfigs handler and kept
    // in a field so that unbind can remove its listener.
    view = ViewFinder.findRequiredView(source, com.bratania.cube.v5.R.id.btn_edit_cfgs, "method 'OnBtnEditNewPrjConfigs'");
    btnEditCfgsView = view;
    view.setOnClickListener(new ClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.OnBtnEditNewPrjConfigs();
      }
    });
  }

  /**
   * Set only in the constructor, and reset to null by unbind.
   */
  private View btnEditCfgsView;

  /**
   * The fragment whose fields this binding fills; unbind sets it to null after clearing them.
   */
  private ProjectCreateActivity_v5_Page1Fragment target;

    @Override
    public void unbind() {
        // Removes the click listeners set in the constructor.
        if (btnEditCfgsView != null) {
            btnEditCfgsView.setOnClickListener(null);
            btnEditCfgsView = null;
        }
        // Because each part nulls its own reference, a second unbind call finds nothing left to
        // clear and changes nothing.
        if (target != null) {
            target.ed_PrjName = null;
            target.ed_OperatorName = null;
            target.ed_InstrumentType = null;
            target.ed_Notes = null;
            target.ed_CreationDate = null;
            target.layout_enableGIS = null;
            target.toggle_enableGIS = null;
            target.spn_CfgSet = null;
            target = null;
        }
    }
}
