/*
 * Binds CubeSP_EditInclinometerSetupActivity to its layout. The constructor fills the activity's
 * three CheckBox fields and four EditText_new fields by resource id, then wires four buttons to
 * its Back, Cancel, Apply and OK handlers. Only the button views are kept, so that unbind can
 * detach their listeners.
 */
package com.bratania.cube.config;

import android.view.View;
import android.widget.CheckBox;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bratania.base.custom.EditText_new;
import com.bratania.cube.v5.R;

/**
 * Holds no reference to the activity. The listeners capture the constructor's target parameter, so
 * unbind only needs to clear the button views.
 */
public class CubeSP_EditInclinometerSetupActivity_ViewBinding implements Unbinder {
  private View viewBack;

  private View viewCancel;

  private View viewApply;

  private View viewOk;

  /**
   * Must run after the activity's content view is set. findRequiredView throws if an id is absent,
   * and castView throws if a view has the wrong class, so a mismatched layout fails here at bind
   * time.
   */
  public CubeSP_EditInclinometerSetupActivity_ViewBinding(CubeSP_EditInclinometerSetupActivity target,
      View source){
    View view;
    // The check boxes are cast to CheckBox and the text inputs to EditText_new. A layout that
    // swaps these types fails in castView.
    view = Utils.findRequiredView(source, R.id.cb_tiltcorrbyinclinometer, "field 'cbEnableTiltCorrectionByInclinometer'");
    target.cbEnableTiltCorrectionByInclinometer = Utils.castView(view, R.id.cb_tiltcorrbyinclinometer, "field 'cbEnableTiltCorrectionByInclinometer'", CheckBox.class);
    view = Utils.findRequiredView(source, R.id.et_gndtogpsheight, "field 'etGndToGPSHeight'");
    target.etGndToGPSHeight = Utils.castView(view, R.id.et_gndtogpsheight, "field 'etGndToGPSHeight'", EditText_new.class);
    view = Utils.findRequiredView(source, R.id.cb_showinclinometerarrows, "field 'cbShowInclinometerArrows'");
    target.cbShowInclinometerArrows = Utils.castView(view, R.id.cb_showinclinometerarrows, "field 'cbShowInclinometerArrows'", CheckBox.class);
    view = Utils.findRequiredView(source, R.id.et_enctogpsheight, "field 'etEncToGPSHeight'");
    target.etEncToGPSHeight = Utils.castView(view, R.id.et_enctogpsheight, "field 'etEncToGPSHeight'", EditText_new.class);
    view = Utils.findRequiredView(source, R.id.et_encthreshold, "field 'etEncThreshold'");
    target.etEncThreshold = Utils.castView(view, R.id.et_encthreshold, "field 'etEncThreshold'", EditText_new.class);
    view = Utils.findRequiredView(source, R.id.et_encthresholdfine, "field 'etEncThresholdFine'");
    target.etEncThresholdFine = Utils.castView(view, R.id.et_encthresholdfine, "field 'etEncThresholdFine'", EditText_new.class);
    view = Utils.findRequiredView(source, R.id.cb_reverse_encoder_sign, "field 'cbReverseEncoderSign'");
    target.cbReverseEncoderSign = Utils.castView(view, R.id.cb_reverse_encoder_sign, "field 'cbReverseEncoderSign'", CheckBox.class);
    view = Utils.findRequiredView(source, R.id.button_back, "method 'OnBackClicked'");
    viewBack = view;
    // DebouncingOnClickListener ignores repeat taps until it re-enables on the next main-thread
    // pass, so one fast double tap cannot finish the activity twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.OnBackClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.button_cancel, "method 'OnCancelClicked'");
    viewCancel = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.OnCancelClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.button_apply, "method 'OnBtnApplyClick'");
    viewApply = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.OnBtnApplyClick();
      }
    });
    // OK is wired last. Like the other buttons, it keeps its view so that unbind can remove its
    // listener.
    view = Utils.findRequiredView(source, R.id.button_ok, "method 'OnOkClicked'");
    viewOk = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.OnOkClicked();
      }
    });
  }

  
  /**
   * Detaches all four listeners so the buttons stop calling the activity, then nulls the views. A
   * second call would throw NullPointerException.
   */
  public void unbind(){
    viewBack.setOnClickListener(null);
    viewBack = null;
    viewCancel.setOnClickListener(null);
    viewCancel = null;
    viewApply.setOnClickListener(null);
    viewApply = null;
    viewOk.setOnClickListener(null);
    viewOk = null;
  }
}
