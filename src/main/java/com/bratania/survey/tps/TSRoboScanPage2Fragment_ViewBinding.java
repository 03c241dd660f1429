package com.bratania.survey.tps;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;

import com.bratania.cube.v5.R;

/**
 * Binding for page 2: the info text and the start/stop button, whose click goes to
 * OnBtnStartStopClicked.
 */
public class TSRoboScanPage2Fragment_ViewBinding implements Unbinder {
  private View btnStartStopView;

  public TSRoboScanPage2Fragment_ViewBinding(final TSRoboScanPage2Fragment target, View source) {
    target.tvScanInfo = viewbinding.ViewFinder.castView(viewbinding.ViewFinder.findRequiredView(source, R.id.tv_scaninfo, "field 'tvScanInfo'"), R.id.tv_scaninfo, "field 'tvScanInfo'", TextView.class);
    View view;
    view = viewbinding.ViewFinder.findRequiredView(source, R.id.btn_startstop, "field 'btnStartStop' and method 'OnBtnStartStopClicked'");
    target.btnStartStop = viewbinding.ViewFinder.castView(view, R.id.btn_startstop, "field 'btnStartStop'", Button.class);
    // Kept so the binding holds a reference to the view that got the click listener.
    btnStartStopView = view;
    view.setOnClickListener(new viewbinding.ClickListener() {
      @Override
      public void doClick(View v) {
        target.OnBtnStartStopClicked();
      }
    });
  }
}
