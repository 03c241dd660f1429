/*
 * Wires the activity's annotated fields and handlers to the layout in the Butter Knife style. The
 * constructor finds each view in source, casts it into a target field, and attaches listeners that
 * forward to the activity's methods. Every view with a listener is also kept in a field of this
 * class so unbind can detach it. unbind then nulls the target's fields, removes those listeners
 * and drops the target, so a second call throws. Only the back button may be absent; all other
 * views are required.
 */
package com.bratania.tools;

import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bratania.base.custom.EditText_new;
import com.bratania.cube.v5.R;

public class ToolsAddRandomPointsActivity_ViewBinding implements Unbinder {
  /**
   * Non-null while bindings are live; unbind clears it, and a null here makes a second unbind
   * throw.
   */
  private ToolsAddRandomPointsActivity target;

  /**
   * Views that carry listeners, kept so unbind can remove each listener; these ten fields are set
   * in the constructor.
   */
  private View viewModeJobLimits;

  private View viewModeCR;

  private View viewModePgon;

  private View viewSymbol;

  private View viewCenterFromLib;

  private View viewCenterFromGps;

  private View viewPgonSelFromCad;

  private View viewBack;

  private View viewCancel;

  private View viewOk;

  /**
   * Each view is looked up, cast and assigned before its listener is attached, so the target field
   * is already set when a handler can first run.
   */
  public ToolsAddRandomPointsActivity_ViewBinding(final ToolsAddRandomPointsActivity target,
      View source) {
    this.target = target;

    View view;
    // findRequiredView fails when the id is absent from the layout, and the description string
    // names the field for that error message.
    view = Utils.findRequiredView(source, R.id.editText_FirstPtName, "field 'edFirstPtName'");
    target.edFirstPtName = Utils.castView(view, R.id.editText_FirstPtName, "field 'edFirstPtName'", EditText_new.class);
    view = Utils.findRequiredView(source, R.id.editText_NumPoints, "field 'edNumPoints'");
    target.edNumPoints = Utils.castView(view, R.id.editText_NumPoints, "field 'edNumPoints'", EditText_new.class);
    view = Utils.findRequiredView(source, R.id.rgMode, "field 'rgMode'");
    target.rgMode = Utils.castView(view, R.id.rgMode, "field 'rgMode'", RadioGroup.class);
    view = Utils.findRequiredView(source, R.id.rbModeJobLimits, "field 'rbModeJobLimits' and method 'OnModeChanged'");
    target.rbModeJobLimits = Utils.castView(view, R.id.rbModeJobLimits, "field 'rbModeJobLimits'", RadioButton.class);
    viewModeJobLimits = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(
        CompoundButton button,
        boolean isChecked
      ) {
        target.OnModeChanged();
      }
    });
    view = Utils.findRequiredView(source, R.id.rbModeCR, "field 'rbModeCR' and method 'OnModeChanged'");
    target.rbModeCR = Utils.castView(view, R.id.rbModeCR, "field 'rbModeCR'", RadioButton.class);
    viewModeCR = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(
        CompoundButton button,
        boolean isChecked
      ) {
        target.OnModeChanged();
      }
    });
    view = Utils.findRequiredView(source, R.id.rbModePgon, "field 'rbModePgon' and method 'OnModeChanged'");
    target.rbModePgon = Utils.castView(view, R.id.rbModePgon, "field 'rbModePgon'", RadioButton.class);
    viewModePgon = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(
        CompoundButton button,
        boolean isChecked
      ) {
        target.OnModeChanged();
      }
    });
    view = Utils.findRequiredView(source, R.id.lay_mode_centerradius, "field 'layoutModeCR'");
    target.layoutModeCR = Utils.castView(view, R.id.lay_mode_centerradius, "field 'layoutModeCR'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.editText_ModeCR_North1, "field 'edModeCRNorth1'");
    target.edModeCRNorth1 = Utils.castView(view, R.id.editText_ModeCR_North1, "field 'edModeCRNorth1'", EditText_new.class);
    view = Utils.findRequiredView(source, R.id.editText_ModeCR_East1, "field 'edModeCREast1'");
    target.edModeCREast1 = Utils.castView(view, R.id.editText_ModeCR_East1, "field 'edModeCREast1'", EditText_new.class);
    view = Utils.findRequiredView(source, R.id.editText_ModeCR_Height1, "field 'edModeCRHeight1'");
    target.edModeCRHeight1 = Utils.castView(view, R.id.editText_ModeCR_Height1, "field 'edModeCRHeight1'", EditText_new.class);
    view = Utils.findRequiredView(source, R.id.editText_ModeCR_Radius1, "field 'edModeCRRadius1'");
    target.edModeCRRadius1 = Utils.castView(view, R.id.editText_ModeCR_Radius1, "field 'edModeCRRadius1'", EditText_new.class);
    view = Utils.findRequiredView(source, R.id.lay_mode_pgon, "field 'layoutModePgon'");
    target.layoutModePgon = Utils.castView(view, R.id.lay_mode_pgon, "field 'layoutModePgon'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.tv_selectedentityinfo, "field 'tvModePgonSelEntityInfo'");
    target.tvModePgonSelEntityInfo = Utils.castView(view, R.id.tv_selectedentityinfo, "field 'tvModePgonSelEntityInfo'", TextView.class);
    // The symbol checkbox forwards every checked change to OnChipSymbol.
    view = Utils.findRequiredView(source, R.id.checkBoxSymbol, "field 'cbSymbolActive' and method 'OnChipSymbol'");
    target.cbSymbolActive = Utils.castView(view, R.id.checkBoxSymbol, "field 'cbSymbolActive'", CheckBox.class);
    viewSymbol = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(
        CompoundButton button,
        boolean isChecked
      ) {
        target.OnChipSymbol();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_center_from_lib, "method 'OnBtnCenterFromLib'");
    viewCenterFromLib = view;
    // The debouncing listener drops another click arriving before this one is handled, so a double
    // tap cannot start the library picker twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.OnBtnCenterFromLib();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_center_from_gps, "method 'OnBtnCenterFromGPS'");
    viewCenterFromGps = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.OnBtnCenterFromGPS();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_pgonsel_from_cad, "method 'OnBtnSelPgonFromCADClicked'");
    viewPgonSelFromCad = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.OnBtnSelPgonFromCADClicked();
      }
    });
    // Looked up with findViewById rather than as a required view, matching @Optional on
    // OnBtnBackClicked; viewBack stays null when the layout has no back button.
    view = source.findViewById(R.id.button_back);
    if (view != null) {
      viewBack = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View clickedView) {
          target.OnBtnBackClicked();
        }
      });
    }
    view = Utils.findRequiredView(source, R.id.button_cancel, "method 'OnBtnCancelClicked'");
    viewCancel = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.OnBtnCancelClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.button_ok, "method 'OnBtnOkClicked'");
    viewOk = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.OnBtnOkClicked();
      }
    });
  }

  @Override
  public void unbind() {
    // A second unbind fails here before anything is touched.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Clears every bound field so the activity stops referencing the views.
    target.edFirstPtName = null;
    target.edNumPoints = null;
    target.rgMode = null;
    target.rbModeJobLimits = null;
    target.rbModeCR = null;
    target.rbModePgon = null;
    target.layoutModeCR = null;
    target.edModeCRNorth1 = null;
    target.edModeCREast1 = null;
    target.edModeCRHeight1 = null;
    target.edModeCRRadius1 = null;
    target.layoutModePgon = null;
    target.tvModePgonSelEntityInfo = null;
    target.cbSymbolActive = null;

    ((CompoundButton) viewModeJobLimits).setOnCheckedChangeListener(null);
    viewModeJobLimits = null;
    ((CompoundButton) viewModeCR).setOnCheckedChangeListener(null);
    viewModeCR = null;
    ((CompoundButton) viewModePgon).setOnCheckedChangeListener(null);
    viewModePgon = null;
    ((CompoundButton) viewSymbol).setOnCheckedChangeListener(null);
    viewSymbol = null;
    // Click listeners come off the three helper buttons first.
    viewCenterFromLib.setOnClickListener(null);
    viewCenterFromLib = null;
    viewCenterFromGps.setOnClickListener(null);
    viewCenterFromGps = null;
    viewPgonSelFromCad.setOnClickListener(null);
    viewPgonSelFromCad = null;
    // the back button is optional in the layout
    if (viewBack != null) {
      // Detached only when the back button was found during binding.
      viewBack.setOnClickListener(null);
      viewBack = null;
    }
    // Cancel and OK were required during binding, so their fields are set here.
    viewCancel.setOnClickListener(null);
    viewCancel = null;
    viewOk.setOnClickListener(null);
    viewOk = null;

    // Marks the binding as cleared.
    this.target = null;
  }
}
