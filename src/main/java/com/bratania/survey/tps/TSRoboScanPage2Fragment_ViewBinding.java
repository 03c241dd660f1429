/*
 * Finds the scan info text and the start/stop button in the source view by id and assigns them
 * onto the fragment, then routes button clicks to OnBtnStartStopClicked, which both starts and
 * stops a scan. Only the button is kept, so unbind can detach its listener.
 */
package com.bratania.survey.tps;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;

import com.bratania.cube.v5.R;

public class TSRoboScanPage2Fragment_ViewBinding implements Unbinder {
  private View btnStartStopView;

  public TSRoboScanPage2Fragment_ViewBinding(final TSRoboScanPage2Fragment target, View source) {
    target.tvScanInfo = binding.ViewFinder.castView(binding.ViewFinder.findRequiredView(source, R.id.tv_scaninfo, "field 'tvScanInfo'"), R.id.tv_scaninfo, "field 'tvScanInfo'", TextView.class);
    View view;
    view = binding.ViewFinder.findRequiredView(source, R.id.btn_startstop, "field 'btnStartStop' and method 'OnBtnStartStopClicked'");
    target.btnStartStop = binding.ViewFinder.castView(view, R.id.btn_startstop, "field 'btnStartStop'", Button.class);
    btnStartStopView = view;
    view.setOnClickListener(new binding.ClickListener() {
      @Override
      public void doClick(View v) {
        target.OnBtnStartStopClicked();
      }
    });
  }

    @Override
    public void unbind() {
        // Removes the click listeners set in the constructor.
        if (btnStartStopView != null) {
            btnStartStopView.setOnClickListener(null);
            // Nulled so a repeated unbind does nothing.
            btnStartStopView = null;
        }
    }
}
