/*
 * Binds the stop button of ControlPointMeasureActivityGPS to OnBtnStopClicked and keeps the view
 * so that unbind can remove the listener and drop both references.
 */
package com.bratania.survey.record;

import android.view.View;

import binding.ClickListener;
import binding.ViewFinder;

import butterknife.Unbinder;

import com.bratania.cube.v5.R;

public class ControlPointMeasureActivityGPS_ViewBinding implements Unbinder {
  private ControlPointMeasureActivityGPS target;

  private View viewStop;

  public ControlPointMeasureActivityGPS_ViewBinding(final ControlPointMeasureActivityGPS target, View source) {
    this.target = target;

    View view;
    view = ViewFinder.findRequiredView(source, R.id.activity_control_point_button_stop, "method 'OnBtnStopClicked'");
    viewStop = view;
    view.setOnClickListener(new ClickListener() {
      @Override
      public void doClick(View v) {
        target.OnBtnStopClicked();
      }
    });
  }

  @Override
  public void unbind() {
    // Unbinding works once, because target is cleared, so a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    viewStop.setOnClickListener(null);
    viewStop = null;
  }
}
