/*
 * Assigns DataLink_Set_Activity's data-link spinner from the spinner1 view in the given root, cast
 * to Spinner. unbind leaves the field assigned.
 */
package com.bratania.device.rtk_setting;

import android.view.View;
import android.widget.Spinner;

import butterknife.Unbinder;

import com.bratania.cube.v5.R;

import binding.ViewFinder;

public class DataLink_Set_Activity_ViewBinding implements Unbinder {
  public DataLink_Set_Activity_ViewBinding(DataLink_Set_Activity target, View source) {
    target.mSpnDatalink = ViewFinder.castView(ViewFinder.findRequiredView(source, R.id.spinner1, "field 'mSpnDatalink'"), R.id.spinner1, "field 'mSpnDatalink'", Spinner.class);
  }

  @Override
  public void unbind() {
  }
}
