/*
 * Binds the activity's view pager and two labelled buttons from the layout and wires three
 * debounced click listeners, so button_1, button_2 and button_exit call OnBtn1Clicked,
 * OnBtn2Clicked and OnBtnExitClicked on the target.
 */
package com.bratania.survey.tps;

import android.view.View;
import android.widget.Button;

import androidx.viewpager2.widget.ViewPager2;

import butterknife.Unbinder;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bratania.cube.v5.R;

public class TPSFreeStationActivity_ViewBinding implements Unbinder {
  private TPSFreeStationActivity target;

  /**
   * The clickable views are kept alongside the target so the binding holds a reference to each
   * wired view.
   */
  private View btnOneView;

  private View btnTwoView;

  private View exitButtonView;

  public TPSFreeStationActivity_ViewBinding(TPSFreeStationActivity target, View source) {
    this.target = target;

    target.mViewPager = Utils.castView(Utils.findRequiredView(source, R.id.view_pager, "field 'mViewPager'"),
        R.id.view_pager, "field 'mViewPager'", ViewPager2.class);
    View view;
    // One looked-up view fills the activity field and also receives the click listener.
    view = Utils.findRequiredView(source, R.id.button_1, "field 'mBtn1' and method 'OnBtn1Clicked'");
    target.mBtn1 = Utils.castView(view, R.id.button_1, "field 'mBtn1'", Button.class);
    btnOneView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.OnBtn1Clicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.button_2, "field 'mBtn2' and method 'OnBtn2Clicked'");
    target.mBtn2 = Utils.castView(view, R.id.button_2, "field 'mBtn2'", Button.class);
    btnTwoView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.OnBtn2Clicked();
      }
    });
    // button_exit has no field on the activity; only its click handler is wired.
    view = Utils.findRequiredView(source, R.id.button_exit, "method 'OnBtnExitClicked'");
    exitButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.OnBtnExitClicked();
      }
    });
  }

  @Override
  public void unbind() {

  }
}
