/*
 * Binds the tilt initialization screen: it looks up ivAnimation by id and wires the cancel button
 * through a debouncing listener to OnBtnCancelClicked, and unbind clears both and throws if it is
 * called twice.
 */
package com.bratania.calibration.imu;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bratania.cube.v5.R;

public class IMUTiltInitializationActivity_ViewBinding implements Unbinder {
  private IMUTiltInitializationActivity target;

  private View cancelButtonView;

  public IMUTiltInitializationActivity_ViewBinding(final IMUTiltInitializationActivity target,
      View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the id is absent and castView checks the type, so a layout
    // without these views fails at bind time.
    target.ivAnimation = Utils.castView(Utils.findRequiredView(source, R.id.iv_animation, "field 'ivAnimation'"), R.id.iv_animation, "field 'ivAnimation'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.button_cancel, "method 'OnBtnCancelClicked'");
    cancelButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.OnBtnCancelClicked();
      }
    });
  }

  @Override
  public void unbind() {
    IMUTiltInitializationActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivAnimation = null;

    cancelButtonView.setOnClickListener(null);
    cancelButtonView = null;
  }
}
