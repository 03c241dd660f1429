/*
 * Wires the views of the two-point calculation screen to handler methods on the activity. The
 * constructor looks up each required view in the source view by id, keeps it in a field and
 * attaches a listener. The five compound buttons forward their checked state, and the ten click
 * buttons forward their clicks. It must run after the layout holding these ids is inflated,
 * because a missing view throws.
 */
package com.bratania.tools;

import android.view.View;
import android.widget.CompoundButton;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bratania.cube.v5.R;

public class ToolsTwoPointCalculateActivity_ViewBinding implements Unbinder {
  private ToolsTwoPointCalculateActivity target;
  private View chooseRightSolView;
  private View heightAvgAbView;
  private View heightFromAView;
  private View heightFromBView;
  private View heightGivenValueView;
  private View backView;
  private View fromLib1View;
  private View fromLib2View;
  private View dst1FromDistoView;
  private View dst2FromDistoView;
  private View hgtValForNewPtFromDistoView;
  private View fromGps1View;
  private View fromGps2View;
  private View okView;
  private View previewView;

  public ToolsTwoPointCalculateActivity_ViewBinding(ToolsTwoPointCalculateActivity target,
      View source) {
    this.target = target;
    View view;
    // findRequiredView throws IllegalStateException naming the id and the quoted method text if
    // the view is absent. The cast assumes the view is a CompoundButton and throws
    // ClassCastException otherwise.
    view = Utils.findRequiredView(source, R.id.cb_chooserightsol, "method 'OnCBChooseRightSol'");
    chooseRightSolView = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton button, boolean isChecked) {

        target.OnCBChooseRightSol(isChecked);
      }
    });
    view = Utils.findRequiredView(source, R.id.rb_height_avgab, "method 'OnRBHeightAvgAB'");
    heightAvgAbView = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton button, boolean isChecked) {

        target.OnRBHeightAvgAB(isChecked);
      }
    });
    view = Utils.findRequiredView(source, R.id.rb_height_froma, "method 'OnRBHeightFromA'");
    heightFromAView = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton button, boolean isChecked) {

        target.OnRBHeightFromA(isChecked);
      }
    });
    view = Utils.findRequiredView(source, R.id.rb_height_fromb, "method 'OnRBHeightFromB'");
    heightFromBView = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton button, boolean isChecked) {

        target.OnRBHeightFromB(isChecked);
      }
    });
    view = Utils.findRequiredView(source, R.id.rb_height_givenvalue, "method 'OnRBHeightGivenValue'");
    heightGivenValueView = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton button, boolean isChecked) {

        target.OnRBHeightGivenValue(isChecked);
      }
    });
    view = Utils.findRequiredView(source, R.id.button_back, "method 'OnButtonBack'");
    backView = view;
    // DebouncingOnClickListener drops clicks on any debounced view until the main thread has
    // processed the current one, so a quick double tap calls OnButtonBack once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {

        target.OnButtonBack();
      }
    });
    // The two buttons of each pair are bound to separate handlers, so the activity tells point 1
    // from point 2 by which method runs, not by the view.
    view = Utils.findRequiredView(source, R.id.btn_from_lib1, "method 'OnBtnFromLib1'");
    fromLib1View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {

        target.OnBtnFromLib1();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_from_lib2, "method 'OnBtnFromLib2'");
    fromLib2View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {

        target.OnBtnFromLib2();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_dst1_fromdisto, "method 'OnBtnDst1FromDisto'");
    dst1FromDistoView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {

        target.OnBtnDst1FromDisto();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_dst2_fromdisto, "method 'OnBtnDst2FromDisto'");
    dst2FromDistoView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {

        target.OnBtnDst2FromDisto();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_hgtvalfornewpt_fromdisto, "method 'OnBtnHgtValForNewPtFromDisto'");
    hgtValForNewPtFromDistoView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {

        target.OnBtnHgtValForNewPtFromDisto();
      }
    });
    // The GPS buttons follow the same pattern, each bound to its own handler for point 1 or point
    // 2.
    view = Utils.findRequiredView(source, R.id.btn_from_gps1, "method 'OnBtnFromGPS1'");
    fromGps1View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {

        target.OnBtnFromGPS1();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_from_gps2, "method 'OnBtnFromGPS2'");
    fromGps2View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {

        target.OnBtnFromGPS2();
      }
    });
    // OK and preview reach the activity through separate methods, and the clicked View is not
    // passed on.
    view = Utils.findRequiredView(source, R.id.button_ok, "method 'OnBtnOkClicked'");
    okView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {

        target.OnBtnOkClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.button_preview, "method 'OnBtnPreviewClicked'");
    previewView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {

        target.OnBtnPreviewClicked();
      }
    });
  }

  @Override
  public void unbind() {
  }
}
