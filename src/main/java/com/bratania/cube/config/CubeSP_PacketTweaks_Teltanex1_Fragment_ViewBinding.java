package com.bratania.cube.config;

import android.view.View;
import android.widget.CheckBox;

import binding.ViewFinder;
import butterknife.Unbinder;

import com.bratania.cube.v5.R;

/**
 * Binds the two sign checkboxes. The fragment reads and sets them directly, so both ids must exist
 * in the teltanex layout.
 */
public class CubeSP_PacketTweaks_Teltanex1_Fragment_ViewBinding implements Unbinder {
  @Override
  public void unbind() {
  }


  public CubeSP_PacketTweaks_Teltanex1_Fragment_ViewBinding(CubeSP_PacketTweaks_Teltanex1_Fragment target, View view) {

    target.cbTDeltaSignInvert = ViewFinder.castView(ViewFinder.findRequiredView(view, R.id.cb_cubesp_tdelta, "field 'cbTDeltaSignInvert'"),
        R.id.cb_cubesp_tdelta, "field 'cbTDeltaSignInvert'", CheckBox.class);
    target.cbLDeltaSignInvert = ViewFinder.castView(ViewFinder.findRequiredView(view, R.id.cb_cubesp_ldelta, "field 'cbLDeltaSignInvert'"),
        R.id.cb_cubesp_ldelta, "field 'cbLDeltaSignInvert'", CheckBox.class);
  }
}
