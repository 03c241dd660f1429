/*
 * Connects CubeSP_EditUIOptions to its layout. The constructor finds each bound view in source by
 * id, casts it to the field's type and assigns it on target. It then attaches listeners that call
 * the activity's handler methods. cbShowFreeselByPTSNOAB gets a checked-change listener, and the
 * restore-defaults, back, cancel and OK buttons get click listeners. The views that receive
 * listeners are also kept in this object's fields.
 */
package com.bratania.cube.config;

import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioGroup;

import butterknife.Unbinder;

import com.bratania.cube.v5.R;

import binding.ClickListener;
import binding.ViewFinder;

/**
 * Each instance serves one target and source pair and keeps the views it attached listeners to.
 */
public class CubeSP_EditUIOptions_ViewBinding implements Unbinder {

  /**
   * The same view as target.cbShowFreeselByPTSNOAB, kept alongside the four button views below.
   */
  private View showFreeselView;

  private View restoreDefaultsButton;

  private View backButton;

  private View cancelButton;

  private View okButton;

  /**
   * target is final because the anonymous listeners below capture it, so every handler call goes
   * to this one activity. Each lookup passes a text that names the field or method the view is
   * for.
   */
  public CubeSP_EditUIOptions_ViewBinding(final CubeSP_EditUIOptions target, View source) {
    target.rgStkIndMode = ViewFinder.castView(ViewFinder.findRequiredView(source, R.id.rbstkindmode, "field 'rgStkIndMode'"), R.id.rbstkindmode, "field 'rgStkIndMode'", RadioGroup.class);
    target.rgMaxZoomOnmove = ViewFinder.castView(ViewFinder.findRequiredView(source, R.id.rbmaxzoomonmove, "field 'rgMaxZoomOnmove'"), R.id.rbmaxzoomonmove, "field 'rgMaxZoomOnmove'", RadioGroup.class);
    target.cbStkShowRalveLixSchema = ViewFinder.castView(ViewFinder.findRequiredView(source, R.id.cb_stkout_showdualheadposschema, "field 'cbStkShowRalveLixSchema'"), R.id.cb_stkout_showdualheadposschema, "field 'cbStkShowRalveLixSchema'", CheckBox.class);
    target.cbStkShowMastSchema = ViewFinder.castView(ViewFinder.findRequiredView(source, R.id.cb_stkout_showmastschema, "field 'cbStkShowMastSchema'"), R.id.cb_stkout_showmastschema, "field 'cbStkShowMastSchema'", CheckBox.class);
    target.cbStkShowMachineSchema = ViewFinder.castView(ViewFinder.findRequiredView(source, R.id.cb_stkout_showmachineschema, "field 'cbStkShowMachineSchema'"), R.id.cb_stkout_showmachineschema, "field 'cbStkShowMachineSchema'", CheckBox.class);
    target.rgStkDrawABAlignment = ViewFinder.castView(ViewFinder.findRequiredView(source, R.id.rbstkabline, "field 'rgStkDrawABAlignment'"), R.id.rbstkabline, "field 'rgStkDrawABAlignment'", RadioGroup.class);
    target.cbStkAllowAutoDir = ViewFinder.castView(ViewFinder.findRequiredView(source, R.id.cb_stkout_allowautodir, "field 'cbStkAllowAutoDir'"), R.id.cb_stkout_allowautodir, "field 'cbStkAllowAutoDir'", CheckBox.class);
    target.cbStkAllow360FreeDir = ViewFinder.castView(ViewFinder.findRequiredView(source, R.id.cb_stkout_allowfreedir, "field 'cbStkAllow360FreeDir'"), R.id.cb_stkout_allowfreedir, "field 'cbStkAllow360FreeDir'", CheckBox.class);
    target.cbShowRecBtnInStkScreen = ViewFinder.castView(ViewFinder.findRequiredView(source, R.id.cb_showrecbtninstkscrn, "field 'cbShowRecBtnInStkScreen'"), R.id.cb_showrecbtninstkscrn, "field 'cbShowRecBtnInStkScreen'", CheckBox.class);
    target.cbShowPtSurveyCmd = ViewFinder.castView(ViewFinder.findRequiredView(source, R.id.cb_showptsurveycmd, "field 'cbShowPtSurveyCmd'"), R.id.cb_showptsurveycmd, "field 'cbShowPtSurveyCmd'", CheckBox.class);
    target.cbHideDirChangeBtn = ViewFinder.castView(ViewFinder.findRequiredView(source, R.id.cb_hidechangedirbtn, "field 'cbHideDirChangeBtn'"), R.id.cb_hidechangedirbtn, "field 'cbHideDirChangeBtn'", CheckBox.class);
    target.cbHideCompass = ViewFinder.castView(ViewFinder.findRequiredView(source, R.id.cb_hidecompass, "field 'cbHideCompass'"), R.id.cb_hidecompass, "field 'cbHideCompass'", CheckBox.class);
    target.cbAlwaysUseCompassForMapRot = ViewFinder.castView(ViewFinder.findRequiredView(source, R.id.cb_alwaysusecompassformaprot, "field 'cbAlwaysUseCompassForMapRot'"), R.id.cb_alwaysusecompassformaprot, "field 'cbAlwaysUseCompassForMapRot'", CheckBox.class);
    target.cbHideCoordsPanelInStkScreen = ViewFinder.castView(ViewFinder.findRequiredView(source, R.id.cb_hidecoordspanelinstkout, "field 'cbHideCoordsPanelInStkScreen'"), R.id.cb_hidecoordspanelinstkout, "field 'cbHideCoordsPanelInStkScreen'", CheckBox.class);
    target.cbHideDirectionAngle = ViewFinder.castView(ViewFinder.findRequiredView(source, R.id.cb_hidedirectionangle, "field 'cbHideDirectionAngle'"), R.id.cb_hidedirectionangle, "field 'cbHideDirectionAngle'", CheckBox.class);
    View view;
    // Looked up once and used both for the field and for the listener, which is why the
    // description names both.
    view = ViewFinder.findRequiredView(source, R.id.cb_showfreesel_byptsnoab, "field 'cbShowFreeselByPTSNOAB' and method 'OnShowFreeSelCheckedChanged'");
    target.cbShowFreeselByPTSNOAB = ViewFinder.castView(view, R.id.cb_showfreesel_byptsnoab, "field 'cbShowFreeselByPTSNOAB'", CheckBox.class);
    showFreeselView = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton button, boolean checked) {
        target.OnShowFreeSelCheckedChanged();
      }
    });
    target.cbForceFreeSel = ViewFinder.castView(ViewFinder.findRequiredView(source, R.id.cb_forcefreesel, "field 'cbForceFreeSel'"), R.id.cb_forcefreesel, "field 'cbForceFreeSel'", CheckBox.class);
    target.cbAddAgainTeltanex = ViewFinder.castView(ViewFinder.findRequiredView(source, R.id.cb_sp_addagainstakeout, "field 'cbAddAgainTeltanex'"), R.id.cb_sp_addagainstakeout, "field 'cbAddAgainTeltanex'", CheckBox.class);
    target.cbDisableRecOnInclOutofthresh = ViewFinder.castView(ViewFinder.findRequiredView(source, R.id.cb_sp_disablereconincloutofthres, "field 'cbDisableRecOnInclOutofthresh'"), R.id.cb_sp_disablereconincloutofthres, "field 'cbDisableRecOnInclOutofthresh'", CheckBox.class);
    target.cbCompulsiveWarning = ViewFinder.castView(ViewFinder.findRequiredView(source, R.id.cb_sp_compulsivewarningforrtkloss, "field 'cbCompulsiveWarning'"), R.id.cb_sp_compulsivewarningforrtkloss, "field 'cbCompulsiveWarning'", CheckBox.class);
    target.cbHideCurrPosOutOfTeltanex = ViewFinder.castView(ViewFinder.findRequiredView(source, R.id.cb_sp_hidecurrposoutofstakeout, "field 'cbHideCurrPosOutOfTeltanex'"), R.id.cb_sp_hidecurrposoutofstakeout, "field 'cbHideCurrPosOutOfTeltanex'", CheckBox.class);
    target.cbShowTopBarOnSurvey = ViewFinder.castView(ViewFinder.findRequiredView(source, R.id.cb_sp_showtopbaronsurvey, "field 'cbShowTopBarOnSurvey'"), R.id.cb_sp_showtopbaronsurvey, "field 'cbShowTopBarOnSurvey'", CheckBox.class);
    target.cbEnableLog = ViewFinder.castView(ViewFinder.findRequiredView(source, R.id.cb_enablelog, "field 'cbEnableLog'"), R.id.cb_enablelog, "field 'cbEnableLog'", CheckBox.class);
    target.cbAdjustCalibAngle = ViewFinder.castView(ViewFinder.findRequiredView(source, R.id.cb_adjustcalibrationangle, "field 'cbAdjustCalibAngle'"), R.id.cb_adjustcalibrationangle, "field 'cbAdjustCalibAngle'", CheckBox.class);
    // The buttons are not stored on target. They are found only to attach a click listener that
    // calls the matching handler, and they are kept in this object.
    view = ViewFinder.findRequiredView(source, R.id.button_restoredefaults, "method 'OnRestoreDefaultsClicked'");
    restoreDefaultsButton = view;
    view.setOnClickListener(new ClickListener() {
      @Override
      public void doClick(View clicked) {
        target.OnRestoreDefaultsClicked();
      }
    });
    // Back gets its own listener, even though OnBackClicked only calls OnCancelClicked.
    view = ViewFinder.findRequiredView(source, R.id.button_back, "method 'OnBackClicked'");
    backButton = view;
    view.setOnClickListener(new ClickListener() {
      @Override
      public void doClick(View clicked) {
        target.OnBackClicked();
      }
    });
    view = ViewFinder.findRequiredView(source, R.id.button_cancel, "method 'OnCancelClicked'");
    cancelButton = view;
    view.setOnClickListener(new ClickListener() {
      @Override
      public void doClick(View clicked) {
        target.OnCancelClicked();
      }
    });
    // OK is wired last. Its handler is the only one that writes and saves the settings.
    view = ViewFinder.findRequiredView(source, R.id.button_ok, "method 'OnOkClicked'");
    okButton = view;
    view.setOnClickListener(new ClickListener() {
      @Override
      public void doClick(View clicked) {
        target.OnOkClicked();
      }
    });
  }

  /**
   * Empty, so nothing is cleared or detached. target's fields keep their views and the listeners
   * stay set.
   */
  @Override
  public void unbind() {
  }
}
