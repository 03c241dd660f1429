/*
 * Connects each widget field of CubeSP_ForceCustomizationCodeActivity to its view by id and wires
 * the back, cancel and OK buttons to the activity's handlers. Every lookup goes through
 * ViewFinder.findRequiredView, which gets the id and a label naming the field or method it serves.
 * castView then casts the widgets to RadioGroup or RadioButton. The activity's @OnClick
 * annotations carry no ids, so the mapping from button ids to handlers exists only here.
 */
package com.bratania.cube.config;

import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import binding.ClickListener;
import binding.ViewFinder;
import butterknife.Unbinder;

import com.bratania.cube.v5.R;

public class CubeSP_ForceCustomizationCodeActivity_ViewBinding implements Unbinder {
  @Override
  public void unbind() {
  }

  /**
   * These hold the three clickable views; they are set in the constructor and are not read again
   * within this class.
   */
  private View backButton;
  private View cancelButton;
  private View okButton;

  /**
   * view is the root that every id is looked up in, so it must contain the whole inflated layout;
   * target receives the widget fields and the click callbacks.
   */
  public CubeSP_ForceCustomizationCodeActivity_ViewBinding(final CubeSP_ForceCustomizationCodeActivity target, View view) {

    // Binds the custom-type group first, then its seven buttons. Note that rbCCAuto maps to the id
    // rbcust_fromactivationcode, not to an "auto" id.
    target.rgCustType = ViewFinder.castView(ViewFinder.findRequiredView(view, R.id.rbcusttype, "field 'rgCustType'"),
        R.id.rbcusttype, "field 'rgCustType'", RadioGroup.class);
    target.rbCCAuto = ViewFinder.castView(ViewFinder.findRequiredView(view, R.id.rbcust_fromactivationcode, "field 'rbCCAuto'"),
        R.id.rbcust_fromactivationcode, "field 'rbCCAuto'", RadioButton.class);
    target.rbCCByRows = ViewFinder.castView(ViewFinder.findRequiredView(view, R.id.rbcust_byrows, "field 'rbCCByRows'"),
        R.id.rbcust_byrows, "field 'rbCCByRows'", RadioButton.class);
    target.rbCCByPtsAB = ViewFinder.castView(ViewFinder.findRequiredView(view, R.id.rbcust_bypts_ab, "field 'rbCCByPtsAB'"),
        R.id.rbcust_bypts_ab, "field 'rbCCByPtsAB'", RadioButton.class);
    target.rbCCByPtsNoAB = ViewFinder.castView(ViewFinder.findRequiredView(view, R.id.rbcust_bypts_noab, "field 'rbCCByPtsNoAB'"),
        R.id.rbcust_bypts_noab, "field 'rbCCByPtsNoAB'", RadioButton.class);
    target.rbCCPosInclAndAzmCheck = ViewFinder.castView(ViewFinder.findRequiredView(view, R.id.rbcust_posinclandazmcheck,
        "field 'rbCCPosInclAndAzmCheck'"), R.id.rbcust_posinclandazmcheck, "field 'rbCCPosInclAndAzmCheck'",
        RadioButton.class);
    target.rbCCRoofTrolley = ViewFinder.castView(ViewFinder.findRequiredView(view, R.id.rbcust_rooftrolley, "field 'rbCCRoofTrolley'"),
        R.id.rbcust_rooftrolley, "field 'rbCCRoofTrolley'", RadioButton.class);
    target.rbCCDredge = ViewFinder.castView(ViewFinder.findRequiredView(view, R.id.rbcust_dredge, "field 'rbCCDredge'"),
        R.id.rbcust_dredge, "field 'rbCCDredge'", RadioButton.class);
    target.rgGPSType = ViewFinder.castView(ViewFinder.findRequiredView(view, R.id.rggpstype, "field 'rgGPSType'"),
        R.id.rggpstype, "field 'rgGPSType'", RadioGroup.class);
    // The GPS buttons use plain ids (rb_auto, rb_calribex, rb_ralvelix), so they must stay
    // unique within this layout.
    target.rbGPSTypeAuto = ViewFinder.castView(ViewFinder.findRequiredView(view, R.id.rb_auto, "field 'rbGPSTypeAuto'"),
        R.id.rb_auto, "field 'rbGPSTypeAuto'", RadioButton.class);
    target.rbGPSTypeCalriBex = ViewFinder.castView(ViewFinder.findRequiredView(view, R.id.rb_calribex, "field 'rbGPSTypeCalriBex'"),
        R.id.rb_calribex, "field 'rbGPSTypeCalriBex'", RadioButton.class);
    target.rbGPSTypeRalveLix = ViewFinder.castView(ViewFinder.findRequiredView(view, R.id.rb_ralvelix, "field 'rbGPSTypeRalveLix'"),
        R.id.rb_ralvelix, "field 'rbGPSTypeRalveLix'", RadioButton.class);

    // Each listener captures the final target and forwards doClick to the matching handler. Back
    // goes to OnBackClicked, which itself calls OnCancelClicked.
    backButton = ViewFinder.findRequiredView(view, R.id.button_back, "method 'OnBackClicked'");
    backButton.setOnClickListener(new ClickListener() {
      @Override
      public void doClick(View v) {

        target.OnBackClicked();
      }
    });
    cancelButton = ViewFinder.findRequiredView(view, R.id.button_cancel, "method 'OnCancelClicked'");
    cancelButton.setOnClickListener(new ClickListener() {
      @Override
      public void doClick(View v) {

        target.OnCancelClicked();
      }
    });
    // OK forwards to OnOkClicked, which saves the settings and finishes unless the screen is
    // read-only.
    okButton = ViewFinder.findRequiredView(view, R.id.button_ok, "method 'OnOkClicked'");
    okButton.setOnClickListener(new ClickListener() {
      @Override
      public void doClick(View v) {

        target.OnOkClicked();
      }
    });
  }
}
