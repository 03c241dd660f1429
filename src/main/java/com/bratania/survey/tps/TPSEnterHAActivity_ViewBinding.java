/*
 * Connects a TPSEnterHAActivity to its layout. The constructor first puts the instructions panel,
 * its text view and the angle edit field into the target's fields. It then attaches click
 * listeners to the exit, cancel and OK buttons, each calling the matching handler on the target.
 * The three buttons are held only in private fields of this binding.
 */
package com.bratania.survey.tps;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import binding.ClickListener;
import binding.ViewFinder;

import butterknife.Unbinder;

import com.bratania.base.custom.EditText_new;
import com.bratania.cube.v5.R;

public class TPSEnterHAActivity_ViewBinding implements Unbinder {
  public TPSEnterHAActivity_ViewBinding(TPSEnterHAActivity target, View source) {
    // All fields are assigned before any listener is attached. By the time OnBtnOkClicked, which
    // reads edAngle, can be triggered by a tap, that field is already set.
    target.llInstructionsPanel = ViewFinder.castView(ViewFinder.findRequiredView(source, R.id.instructionspanel, "field 'llInstructionsPanel'"), R.id.instructionspanel, "field 'llInstructionsPanel'", LinearLayout.class);
    target.tvInstructionsText = ViewFinder.castView(ViewFinder.findRequiredView(source, R.id.instructionstext, "field 'tvInstructionsText'"), R.id.instructionstext, "field 'tvInstructionsText'", TextView.class);
    target.edAngle = ViewFinder.castView(ViewFinder.findRequiredView(source, R.id.edAngle, "field 'edAngle'"), R.id.edAngle, "field 'edAngle'", EditText_new.class);
    View view;
    // Exit and cancel are separate views, but both end in the target's cancel path, since
    // OnBtnExitClicked calls OnBtnCancelClicked.
    view = ViewFinder.findRequiredView(source, R.id.button_exit, "method 'OnBtnExitClicked'");
    exitButtonView = view;
    view.setOnClickListener(new ClickListener() {
      @Override
      public void doClick(View view) {
        target.OnBtnExitClicked();
      }
    });
    view = ViewFinder.findRequiredView(source, R.id.button_cancel, "method 'OnBtnCancelClicked'");
    cancelButtonView = view;
    view.setOnClickListener(new ClickListener() {
      @Override
      public void doClick(View view) {
        target.OnBtnCancelClicked();
      }
    });
    view = ViewFinder.findRequiredView(source, R.id.button_ok, "method 'OnBtnOkClicked'");
    okButtonView = view;
    view.setOnClickListener(new ClickListener() {
      @Override
      public void doClick(View view) {
        target.OnBtnOkClicked();
      }
    });
  }

  @Override
  public void unbind() {
  }

  private View exitButtonView;

  private View cancelButtonView;

  private View okButtonView;
}
