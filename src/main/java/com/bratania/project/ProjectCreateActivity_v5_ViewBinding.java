/*
 * Binds the project creation activity's view pager and its exit button and two numbered buttons,
 * sending each click through a debouncing listener to the matching activity method. unbind clears
 * the pager field and detaches the listeners, and a second unbind throws.
 */
package com.bratania.project;

import android.view.View;

import androidx.viewpager2.widget.ViewPager2;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bratania.cube.v5.R;

public class ProjectCreateActivity_v5_ViewBinding implements Unbinder {
  private ProjectCreateActivity_v5 target;

  private View viewExit;

  private View viewButton1;

  private View viewButton2;

  public ProjectCreateActivity_v5_ViewBinding(final ProjectCreateActivity_v5 target, View source) {
    this.target = target;

    View view;
    // Binding fails at once if the layout has no view_pager or it is not a ViewPager2.
    target.mViewPager = Utils.castView(Utils.findRequiredView(source, R.id.view_pager, "field 'mViewPager'"), R.id.view_pager, "field 'mViewPager'", ViewPager2.class);
    view = Utils.findRequiredView(source, R.id.button_exit, "method 'onBtnExitClicked'");
    viewExit = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onBtnExitClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.button_1, "method 'OnBtn1Clicked'");
    this.viewButton1 = view;
    this.viewButton1.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.OnBtn1Clicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.button_2, "method 'OnBtn2Clicked'");
    this.viewButton2 = view;
    this.viewButton2.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.OnBtn2Clicked();
      }
    });
  }

  @Override
  public void unbind() {
    ProjectCreateActivity_v5 target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mViewPager = null;

    // Listeners are detached before the button references are dropped, so the buttons stop holding
    // the activity.
    viewExit.setOnClickListener(null);
    viewExit = null;
    this.viewButton1.setOnClickListener(null);
    this.viewButton1 = null;
    this.viewButton2.setOnClickListener(null);
    this.viewButton2 = null;
  }
}
