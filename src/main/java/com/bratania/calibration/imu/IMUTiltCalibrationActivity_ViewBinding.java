/*
 * Binds the activity's views and click handlers by resource id in the constructor and clears them
 * in unbind. Each required view is looked up in source and cast to its field type, so a missing id
 * or the wrong widget type fails at binding time. The four clickable views get
 * DebouncingOnClickListener instances that call the activity's handlers, and the views are kept so
 * unbind can remove those listeners. unbind can run only once.
 */
package com.bratania.calibration.imu;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bratania.cube.v5.R;

public class IMUTiltCalibrationActivity_ViewBinding implements Unbinder {
  /**
   * Set to null in unbind; null marks the bindings as already cleared.
   */
  private IMUTiltCalibrationActivity target;

  /**
   * Clickable views are kept only so unbind can detach their listeners.
   */
  private View viewBack;

  private View viewStartStop;

  private View viewExit;

  private View viewPoleHeight;

  public IMUTiltCalibrationActivity_ViewBinding(final IMUTiltCalibrationActivity target,
      View source) {
    this.target = target;

    View view;
    target.ivManAnimation = Utils.castView(Utils.findRequiredView(source, R.id.iv_man_animation, "field 'ivManAnimation'"), R.id.iv_man_animation, "field 'ivManAnimation'", ImageView.class);
    target.tvStatus = Utils.castView(Utils.findRequiredView(source, R.id.tv_status, "field 'tvStatus'"), R.id.tv_status, "field 'tvStatus'", TextView.class);
    view = Utils.findRequiredView(source, R.id.button_startstop, "field 'btnStartStop' and method 'OnBtnStartStopClicked'");
    target.btnStartStop = Utils.castView(view, R.id.button_startstop, "field 'btnStartStop'", Button.class);
    viewStartStop = view;
    // The debouncing listener drops a quick repeat click, so one tap calls the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.OnBtnStartStopClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.button_back, "field 'btnBack' and method 'OnBtnBackClicked'");
    target.btnBack = Utils.castView(view, R.id.button_back, "field 'btnBack'", Button.class);
    viewBack = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.OnBtnBackClicked();
      }
    });
    target.tvPoleHeight = Utils.castView(Utils.findRequiredView(source, R.id.textView_PoleHeight, "field 'tvPoleHeight'"), R.id.textView_PoleHeight, "field 'tvPoleHeight'", TextView.class);
    view = Utils.findRequiredView(source, R.id.button_exit, "field 'btnExit' and method 'OnBtnExitClicked'");
    target.btnExit = Utils.castView(view, R.id.button_exit, "field 'btnExit'", Button.class);
    viewExit = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.OnBtnExitClicked();
      }
    });
    target.calStepProgressBar = Utils.castView(Utils.findRequiredView(source, R.id.calstep_progressbar, "field 'calStepProgressBar'"), R.id.calstep_progressbar, "field 'calStepProgressBar'", ProgressBar.class);
    target.ivCalibrationImage = Utils.castView(Utils.findRequiredView(source, R.id.iv_dir_animation, "field 'ivCalibrationImage'"), R.id.iv_dir_animation, "field 'ivCalibrationImage'", ImageView.class);
    // The pole height row has no field; it is bound only for its click handler.
    view = Utils.findRequiredView(source, R.id.ll_poleheight, "method 'OnPoleHeightClicked'");
    viewPoleHeight = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.OnPoleHeightClicked();
      }
    });
  }

  @Override
  public void unbind() {
    IMUTiltCalibrationActivity target = this.target;
    // A second unbind is rejected with IllegalStateException.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivManAnimation = null;
    target.tvStatus = null;
    target.btnStartStop = null;
    target.btnBack = null;
    target.tvPoleHeight = null;
    target.btnExit = null;
    target.calStepProgressBar = null;
    target.ivCalibrationImage = null;

    // Removing the listeners stops the views from holding the activity through the anonymous
    // listeners, which capture target.
    viewStartStop.setOnClickListener(null);
    viewStartStop = null;
    viewBack.setOnClickListener(null);
    viewBack = null;
    viewExit.setOnClickListener(null);
    viewExit = null;
    viewPoleHeight.setOnClickListener(null);
    viewPoleHeight = null;
  }
}
