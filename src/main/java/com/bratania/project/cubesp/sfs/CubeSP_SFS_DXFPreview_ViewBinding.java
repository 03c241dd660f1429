/*
 * Fills the two spinner fields of the preview fragment by looking up their required views by id
 * and casting them to Spinner; unbind does nothing, so the fields stay set.
 */
package com.bratania.project.cubesp.sfs;

import android.view.View;
import android.widget.Spinner;

import butterknife.Unbinder;

import com.bratania.cube.v5.R;
import binding.ViewFinder;

public class CubeSP_SFS_DXFPreview_ViewBinding implements Unbinder {
  public CubeSP_SFS_DXFPreview_ViewBinding(CubeSP_SFS_DXFPreview target, View source) {
    target.ctrl_LinearUnit = ViewFinder.castView(ViewFinder.findRequiredView(source, R.id.comboUnitDXF, "field 'ctrl_LinearUnit'"), R.id.comboUnitDXF, "field 'ctrl_LinearUnit'", Spinner.class);
    target.ctrl_ScaleFactor = ViewFinder.castView(ViewFinder.findRequiredView(source, R.id.combo_scalefactor_DXF, "field 'ctrl_ScaleFactor'"), R.id.combo_scalefactor_DXF, "field 'ctrl_ScaleFactor'", Spinner.class);
  }

  @Override
  public void unbind() {}
}
