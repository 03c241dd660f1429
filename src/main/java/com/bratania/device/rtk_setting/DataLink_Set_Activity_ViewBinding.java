package com.bratania.device.rtk_setting;

import android.view.View;
import android.widget.Spinner;

import butterknife.Unbinder;

import com.bratania.cube.v5.R.ViewIds;

import viewbinding.ViewFinder;

/**
 * The only bound field. The layout must hold a Spinner under id spinner1.
 */
public class DataLink_Set_Activity_ViewBinding implements Unbinder {
  public DataLink_Set_Activity_ViewBinding(DataLink_Set_Activity target, View source) {
    target.mSpnDatalink = ViewFinder.castView(ViewFinder.findRequiredView(source, ViewIds.spinner1, "field 'mSpnDatalink'"), ViewIds.spinner1, "field 'mSpnDatalink'", Spinner.class);
  }
}
