/*
 * Connects the four buttons of CorrectParameterCalculateActivity to its click methods. The
 * constructor looks each view up in source, keeps it in a field and sets a
 * DebouncingOnClickListener that calls the matching method on target. unbind undoes this by
 * clearing target and each stored button's listener and reference.
 */
package com.bratania.setting.correct;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bratania.cube.v5.R;

public class CorrectParameterCalculateActivity_ViewBinding implements Unbinder {
  private CorrectParameterCalculateActivity target;

  private View basePointButton;
  private View markPointButton;
  private View showParamsButton;
  private View closeButton;

  public CorrectParameterCalculateActivity_ViewBinding(CorrectParameterCalculateActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView fails with an error naming the description string when the id is absent
    // from source, so a layout without this button stops binding here.
    view = Utils.findRequiredView(source, R.id.button_jiaozun_jizhan, "method 'OnBtnCorrectForBasePtClicked'");
    basePointButton = view;
    // DebouncingOnClickListener drops a click that arrives right after another, so a quick double
    // tap opens only one screen.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
          View v
      ) {
        target.OnBtnCorrectForBasePtClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.button_jiaozhun_markpoint, "method 'OnBtnCorrectForMarkPtClicked'");
    markPointButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
          View v
      ) {
        target.OnBtnCorrectForMarkPtClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.button_show_parm, "method 'OnBtnShowCurrParamsClicked'");
    showParamsButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
          View v
      ) {
        target.OnBtnShowCurrParamsClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.button_jiaozhun_close1, "method 'OnBtnCloseClicked'");
    closeButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
          View v
      ) {
        target.OnBtnCloseClicked();
      }
    });
  }

  @Override
  public void unbind() {
    this.target = null;

    // Each listener is removed before its reference is dropped, so the buttons no longer call into
    // the activity; unbind expects the constructor to have set all four fields.
    basePointButton.setOnClickListener(null);
    basePointButton = null;
    markPointButton.setOnClickListener(null);
    markPointButton = null;
    showParamsButton.setOnClickListener(null);
    showParamsButton = null;
    closeButton.setOnClickListener(null);
    closeButton = null;
  }
}
