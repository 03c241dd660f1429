/*
 * Connects ActivitySettings' back button to its onBack method, and disconnects it again in unbind.
 * The target reference is kept only so that unbind can tell whether it already ran.
 */
package com.bratania.CAD;

import android.view.View;

import binding.ClickListener;
import binding.ViewFinder;

import butterknife.Unbinder;

import com.bratania.cube.v5.R;

public class ActivitySettings_ViewBinding implements Unbinder {
  private ActivitySettings target;

  private View viewBack;

  public ActivitySettings_ViewBinding(final ActivitySettings target, View source) {
    this.target = target;

    View view;
    view = ViewFinder.findRequiredView(source, R.id.button_back, "method 'onBack'");
    viewBack = view;
    view.setOnClickListener(new ClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBack();
      }
    });
  }

  @Override
  public void unbind() {
    // The first unbind nulls target, so a second call throws IllegalStateException before touching
    // the button.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;
    viewBack.setOnClickListener(null);
    viewBack = null;
  }
}
