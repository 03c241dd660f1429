/*
 * Wires the calibration activity's layout to its code. The constructor looks up two text views by
 * resource id and writes them straight into the target's fields. It then finds six buttons and
 * gives each a listener that forwards the click to a no-argument handler on the target. unbind
 * does nothing, so the listeners and button references stay in place for the life of this object.
 */
package com.bratania.cube.config;

import android.view.View;
import android.widget.TextView;

import binding.ClickListener;
import binding.ViewFinder;

import butterknife.Unbinder;

import com.bratania.cube.v5.R;

public class CubeSP_CalriBexCalibrateActivity_ViewBinding implements Unbinder {
   @Override
   public void unbind() {
   }

   /**
    * The buttons are held on this binding, not on the target, and nothing here reads them after
    * the constructor has run.
    */
   private View btnFromLib1;
   private View btnFromLib2;
   private View buttonCalculate;
   private View buttonBack;
   private View buttonCancel;
   private View buttonOk;

   public CubeSP_CalriBexCalibrateActivity_ViewBinding(
      final CubeSP_CalriBexCalibrateActivity target, View source
   ) {
      // Writing directly into the target's fields requires those fields to be non-private in the
      // activity; castView is given TextView.class as the expected type.
      target.tvCorrectPtName = ViewFinder.castView(
         ViewFinder.findRequiredView(source, R.id.tv_correctpt_name, "field 'tvCorrectPtName'"),
         R.id.tv_correctpt_name,
         "field 'tvCorrectPtName'",
         TextView.class
      );
      target.tvIncorrectPtName = ViewFinder.castView(
         ViewFinder.findRequiredView(source, R.id.tv_incorrectpt_name, "field 'tvIncorrectPtName'"),
         R.id.tv_incorrectpt_name,
         "field 'tvIncorrectPtName'",
         TextView.class
      );
      // Every handler takes no argument, so the clicked view passed to doClick is ignored; target
      // is final so the anonymous listeners can capture it.
      this.btnFromLib1 = ViewFinder.findRequiredView(source, R.id.btn_from_lib1, "method 'OnSelectCorrectPtClicked'");
      this.btnFromLib1.setOnClickListener(new ClickListener() {
         @Override
         public void doClick(View p) {
            target.OnSelectCorrectPtClicked();
         }
      });
      this.btnFromLib2 = ViewFinder.findRequiredView(source, R.id.btn_from_lib2, "method 'OnSelectIncorrectPtClicked'");
      this.btnFromLib2.setOnClickListener(new ClickListener() {
         @Override
         public void doClick(View p) {
            target.OnSelectIncorrectPtClicked();
         }
      });
      this.buttonCalculate = ViewFinder.findRequiredView(source, R.id.button_calculate, "method 'OnBtnCalculateClicked'");
      this.buttonCalculate.setOnClickListener(new ClickListener() {
         @Override
         public void doClick(View p) {
            target.OnBtnCalculateClicked();
         }
      });
      this.buttonBack = ViewFinder.findRequiredView(source, R.id.button_back, "method 'OnBackClicked'");
      this.buttonBack.setOnClickListener(new ClickListener() {
         @Override
         public void doClick(View p) {
            target.OnBackClicked();
         }
      });
      this.buttonCancel = ViewFinder.findRequiredView(source, R.id.button_cancel, "method 'OnCancelClicked'");
      this.buttonCancel.setOnClickListener(new ClickListener() {
         @Override
         public void doClick(View p) {
            target.OnCancelClicked();
         }
      });
      this.buttonOk = ViewFinder.findRequiredView(source, R.id.button_ok, "method 'OnOkClicked'");
      this.buttonOk.setOnClickListener(new ClickListener() {
         @Override
         public void doClick(View p) {
            target.OnOkClicked();
         }
      });
   }
}
