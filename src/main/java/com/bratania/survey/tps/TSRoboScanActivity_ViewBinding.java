/*
 * Wires the activity's view pager and two buttons into its fields and routes taps on those buttons
 * and on the exit button to the activity's three handler methods. The constructor does every
 * lookup in the source view and keeps each tapped view so that unbind can later detach its
 * listener and drop the activity reference. Each reference is nulled after use, so a second unbind
 * does nothing.
 */
package com.bratania.survey.tps;

import android.view.View;
import android.widget.Button;

import androidx.viewpager2.widget.ViewPager2;

import butterknife.Unbinder;

import com.bratania.cube.v5.R;

public class TSRoboScanActivity_ViewBinding implements Unbinder {
  /**
   * Held only between the constructor and unbind; the listeners call the constructor's final
   * parameter, not this field.
   */
  private TSRoboScanActivity target;

  private View btn1View;

  private View btn2View;

  private View exitButtonView;

  public TSRoboScanActivity_ViewBinding(final TSRoboScanActivity target, View source) {
    this.target = target;

    View view;
    // The pager is only assigned and gets no listener, so no view needs to be stored for unbind.
    target.mViewPager = binding.ViewFinder.castView(binding.ViewFinder.findRequiredView(source, R.id.view_pager, "field 'mViewPager'"), R.id.view_pager, "field 'mViewPager'", ViewPager2.class);
    view = binding.ViewFinder.findRequiredView(source, R.id.button_1, "field 'mBtn1' and method 'OnBtn1Clicked'");
    target.mBtn1 = binding.ViewFinder.castView(view, R.id.button_1, "field 'mBtn1'", Button.class);
    btn1View = view;
    view.setOnClickListener(new binding.ClickListener() {
      @Override
      public void doClick(View v) {
        target.OnBtn1Clicked();
      }
    });
    view = binding.ViewFinder.findRequiredView(source, R.id.button_2, "field 'mBtn2' and method 'OnBtn2Clicked'");
    target.mBtn2 = binding.ViewFinder.castView(view, R.id.button_2, "field 'mBtn2'", Button.class);
    btn2View = view;
    view.setOnClickListener(new binding.ClickListener() {
      @Override
      public void doClick(View v) {
        target.OnBtn2Clicked();
      }
    });
    // The exit button gets no field on the activity; only its click is routed.
    view = binding.ViewFinder.findRequiredView(source, R.id.button_exit, "method 'OnBtnExitClicked'");
    exitButtonView = view;
    view.setOnClickListener(new binding.ClickListener() {
      @Override
      public void doClick(View v) {
        target.OnBtnExitClicked();
      }
    });
  }

    @Override
    public void unbind() {
        // Removes the click listeners set in the constructor.
        if (btn1View != null) {
            btn1View.setOnClickListener(null);
            btn1View = null;
        }
        if (btn2View != null) {
            btn2View.setOnClickListener(null);
            btn2View = null;
        }
        if (exitButtonView != null) {
            exitButtonView.setOnClickListener(null);
            exitButtonView = null;
        }
        target = null;
    }
}
