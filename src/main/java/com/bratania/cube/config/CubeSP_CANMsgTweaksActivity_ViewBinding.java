/*
 * Binds the CAN tweaks activity's views. Each required view is looked up by id, cast to the
 * declared type and stored in the activity's package-private fields, and Back, Cancel and OK are
 * wired to the activity's handlers. ButterKnife.bind in the activity's onCreate reaches this class
 * by its name.
 */
package com.bratania.cube.config;

import android.view.View;

import androidx.viewpager2.widget.ViewPager2;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bratania.base.widget.GeoDropDownSpinner;
import com.bratania.cube.v5.R;

public class CubeSP_CANMsgTweaksActivity_ViewBinding implements Unbinder {

  private View backButtonView;
  private View cancelButtonView;
  private View okButtonView;

  public CubeSP_CANMsgTweaksActivity_ViewBinding(final CubeSP_CANMsgTweaksActivity target, View source) {
    // findRequiredView throws when the layout lacks the id, naming the field in its message, so a
    // missing view fails at bind time instead of leaving a null field.
    target.spnPacketType = Utils.castView(Utils.findRequiredView(source, R.id.spn_packettype, "field 'spnPacketType'"), R.id.spn_packettype, "field 'spnPacketType'", GeoDropDownSpinner.class);
    target.spnRefDir = Utils.castView(Utils.findRequiredView(source, R.id.spn_refdir, "field 'spnRefDir'"), R.id.spn_refdir, "field 'spnRefDir'", GeoDropDownSpinner.class);
    target.mViewPager = Utils.castView(Utils.findRequiredView(source, R.id.view_pager, "field 'mViewPager'"), R.id.view_pager, "field 'mViewPager'", ViewPager2.class);
    backButtonView = Utils.findRequiredView(source, R.id.button_back, "method 'OnBackClicked'");
    // The debouncing listener ignores further clicks until its posted re-enable runs on the main
    // thread, so a fast double tap on OK cannot save and finish twice.
    backButtonView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.OnBackClicked();
      }
    });
    cancelButtonView = Utils.findRequiredView(source, R.id.button_cancel, "method 'OnCancelClicked'");
    cancelButtonView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.OnCancelClicked();
      }
    });
    okButtonView = Utils.findRequiredView(source, R.id.button_ok, "method 'OnOkClicked'");
    okButtonView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.OnOkClicked();
      }
    });
  }

  @Override
  public void unbind() {
  }
}
