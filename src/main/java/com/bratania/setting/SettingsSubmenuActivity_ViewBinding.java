/*
 * Connects SettingsSubmenuActivity's grid field and back-button method to views under a given
 * root: the constructor looks up both views, failing if either is absent, and unbind detaches the
 * click listener.
 */
package com.bratania.setting;

import android.view.View;
import android.widget.GridView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bratania.cube.v5.R;

public class SettingsSubmenuActivity_ViewBinding implements Unbinder {

  private View backBtn;

  public SettingsSubmenuActivity_ViewBinding(final SettingsSubmenuActivity target, View source) {
    target.mGridView = Utils.findRequiredViewAsType(source, R.id.gridview, "field 'mGridView'", GridView.class);
    backBtn = Utils.findRequiredView(source, R.id.button_back, "method 'OnBtnBackClicked'");
    backBtn.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.OnBtnBackClicked();
      }
    });
  }

  @Override
  public void unbind() {
    // Clearing the listener drops the button's reference to the target activity captured in it.
    backBtn.setOnClickListener(null);
    backBtn = null;
  }

}
