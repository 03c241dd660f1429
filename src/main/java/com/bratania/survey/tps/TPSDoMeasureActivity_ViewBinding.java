/*
 * Connects a TPSDoMeasureActivity to its layout. For each view, the constructor finds it in the
 * source hierarchy by resource id, casts it to the widget type of the matching target field, and
 * assigns it. For views that react to taps, it also attaches a ClickListener whose doClick calls
 * the matching handler on the target. Taps on those views therefore reach the activity only
 * through listeners set here. Each clickable view is also kept in a private field of the binding.
 */
package com.bratania.survey.tps;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import binding.ClickListener;
import binding.ViewFinder;

import butterknife.Unbinder;

import com.bratania.base.custom.EditText_new;
import com.bratania.cube.v5.R;

public class TPSDoMeasureActivity_ViewBinding implements Unbinder {
  /**
   * Every id looked up here has to exist in source. The code writes straight into the target's
   * fields, so those fields must be visible from this package and cannot be private.
   */
  public TPSDoMeasureActivity_ViewBinding(TPSDoMeasureActivity target, View source) {
    // Views that take no clicks are looked up and cast in one expression, because no listener
    // needs the uncast view.
    target.tvTitle = ViewFinder.castView(ViewFinder.findRequiredView(source, R.id.textview_title, "field 'tvTitle'"), R.id.textview_title, "field 'tvTitle'", TextView.class);
    target.llInstructionsPanel = ViewFinder.castView(ViewFinder.findRequiredView(source, R.id.instructionspanel, "field 'llInstructionsPanel'"), R.id.instructionspanel, "field 'llInstructionsPanel'", LinearLayout.class);
    target.tvInstructionsText = ViewFinder.castView(ViewFinder.findRequiredView(source, R.id.instructionstext, "field 'tvInstructionsText'"), R.id.instructionstext, "field 'tvInstructionsText'", TextView.class);
    // The local view is reused for each clickable view in four steps: look it up, cast it into the
    // target field, store it in this binding, then give it a listener.
    View view;
    // The description names both the field and the handler, since this one view fills both roles.
    view = ViewFinder.findRequiredView(source, R.id.btn_zeroset, "field 'btnHAZeroSet' and method 'OnBtnHAZeroSetClicked'");
    target.btnHAZeroSet = ViewFinder.castView(view, R.id.btn_zeroset, "field 'btnHAZeroSet'", Button.class);
    haZeroSetButtonView = view;
    // The anonymous listener captures target, so the handler runs on the activity instance passed
    // to this constructor. The View argument of doClick is not used.
    view.setOnClickListener(new ClickListener() {
      @Override
      public void doClick(View view) {
        target.OnBtnHAZeroSetClicked();
      }
    });
    view = ViewFinder.findRequiredView(source, R.id.btn_setazm, "field 'btnSetHA' and method 'OnBtnHASetClicked'");
    target.btnSetHA = ViewFinder.castView(view, R.id.btn_setazm, "field 'btnSetHA'", Button.class);
    setHAButtonView = view;
    view.setOnClickListener(new ClickListener() {
      @Override
      public void doClick(View view) {
        target.OnBtnHASetClicked();
      }
    });
    view = ViewFinder.findRequiredView(source, R.id.btn_doms_ha, "field 'btnDoMsHA' and method 'OnBtnDoHAMsClicked'");
    target.btnDoMsHA = ViewFinder.castView(view, R.id.btn_doms_ha, "field 'btnDoMsHA'", Button.class);
    doHAMsButtonView = view;
    view.setOnClickListener(new ClickListener() {
      @Override
      public void doClick(View view) {
        target.OnBtnDoHAMsClicked();
      }
    });
    // The id btn_doms_hasd decides which layout view ends up in btnDoMsFull; the field name plays
    // no part in the lookup.
    view = ViewFinder.findRequiredView(source, R.id.btn_doms_hasd, "field 'btnDoMsFull' and method 'OnBtnDoFullMsClicked'");
    target.btnDoMsFull = ViewFinder.castView(view, R.id.btn_doms_hasd, "field 'btnDoMsFull'", Button.class);
    doFullMsButtonView = view;
    view.setOnClickListener(new ClickListener() {
      @Override
      public void doClick(View view) {
        target.OnBtnDoFullMsClicked();
      }
    });
    target.llMSDataPanel = ViewFinder.castView(ViewFinder.findRequiredView(source, R.id.tps_msdata_panel, "field 'llMSDataPanel'"), R.id.tps_msdata_panel, "field 'llMSDataPanel'", LinearLayout.class);
    // The HA, VA, SD and HD labels all call the same OnClickOnMsLabels with no argument. That
    // handler cannot tell from the call which label was tapped.
    view = ViewFinder.findRequiredView(source, R.id.tps_label_ha, "field 'tvLabelHA' and method 'OnClickOnMsLabels'");
    target.tvLabelHA = ViewFinder.castView(view, R.id.tps_label_ha, "field 'tvLabelHA'", TextView.class);
    haLabelView = view;
    view.setOnClickListener(new ClickListener() {
      @Override
      public void doClick(View view) {
        target.OnClickOnMsLabels();
      }
    });
    // The edit fields get no listener here; only their TextView counterparts react to taps.
    target.editHAValue = ViewFinder.castView(ViewFinder.findRequiredView(source, R.id.tps_edit_havalue, "field 'editHAValue'"), R.id.tps_edit_havalue, "field 'editHAValue'", EditText_new.class);
    // Like the labels, all four value TextViews share OnClickOnMsValueLabels and pass it nothing
    // about which one was tapped.
    view = ViewFinder.findRequiredView(source, R.id.tps_tv_havalue, "field 'tvHAValue' and method 'OnClickOnMsValueLabels'");
    target.tvHAValue = ViewFinder.castView(view, R.id.tps_tv_havalue, "field 'tvHAValue'", TextView.class);
    haValueView = view;
    view.setOnClickListener(new ClickListener() {
      @Override
      public void doClick(View view) {
        target.OnClickOnMsValueLabels();
      }
    });
    view = ViewFinder.findRequiredView(source, R.id.tps_label_va, "field 'tvLabelVA' and method 'OnClickOnMsLabels'");
    target.tvLabelVA = ViewFinder.castView(view, R.id.tps_label_va, "field 'tvLabelVA'", TextView.class);
    vaLabelView = view;
    view.setOnClickListener(new ClickListener() {
      @Override
      public void doClick(View view) {
        target.OnClickOnMsLabels();
      }
    });
    target.editVAValue = ViewFinder.castView(ViewFinder.findRequiredView(source, R.id.tps_edit_vavalue, "field 'editVAValue'"), R.id.tps_edit_vavalue, "field 'editVAValue'", EditText_new.class);
    view = ViewFinder.findRequiredView(source, R.id.tps_tv_vavalue, "field 'tvVAValue' and method 'OnClickOnMsValueLabels'");
    target.tvVAValue = ViewFinder.castView(view, R.id.tps_tv_vavalue, "field 'tvVAValue'", TextView.class);
    vaValueView = view;
    view.setOnClickListener(new ClickListener() {
      @Override
      public void doClick(View view) {
        target.OnClickOnMsValueLabels();
      }
    });
    // The VA percent label is bound as a field but gets no click handler.
    target.tvLabelVAPercent = ViewFinder.castView(ViewFinder.findRequiredView(source, R.id.tps_label_vapercent, "field 'tvLabelVAPercent'"), R.id.tps_label_vapercent, "field 'tvLabelVAPercent'", TextView.class);
    view = ViewFinder.findRequiredView(source, R.id.tps_label_sd, "field 'tvLabelSD' and method 'OnClickOnMsLabels'");
    target.tvLabelSD = ViewFinder.castView(view, R.id.tps_label_sd, "field 'tvLabelSD'", TextView.class);
    sdLabelView = view;
    view.setOnClickListener(new ClickListener() {
      @Override
      public void doClick(View view) {
        target.OnClickOnMsLabels();
      }
    });
    target.editSDValue = ViewFinder.castView(ViewFinder.findRequiredView(source, R.id.tps_edit_sdvalue, "field 'editSDValue'"), R.id.tps_edit_sdvalue, "field 'editSDValue'", EditText_new.class);
    view = ViewFinder.findRequiredView(source, R.id.tps_tv_sdvalue, "field 'tvSDValue' and method 'OnClickOnMsValueLabels'");
    target.tvSDValue = ViewFinder.castView(view, R.id.tps_tv_sdvalue, "field 'tvSDValue'", TextView.class);
    sdValueView = view;
    view.setOnClickListener(new ClickListener() {
      @Override
      public void doClick(View view) {
        target.OnClickOnMsValueLabels();
      }
    });
    view = ViewFinder.findRequiredView(source, R.id.tps_label_hd, "field 'tvLabelHD' and method 'OnClickOnMsLabels'");
    target.tvLabelHD = ViewFinder.castView(view, R.id.tps_label_hd, "field 'tvLabelHD'", TextView.class);
    hdLabelView = view;
    view.setOnClickListener(new ClickListener() {
      @Override
      public void doClick(View view) {
        target.OnClickOnMsLabels();
      }
    });
    target.editHDValue = ViewFinder.castView(ViewFinder.findRequiredView(source, R.id.tps_edit_hdvalue, "field 'editHDValue'"), R.id.tps_edit_hdvalue, "field 'editHDValue'", EditText_new.class);
    view = ViewFinder.findRequiredView(source, R.id.tps_tv_hdvalue, "field 'tvHDValue' and method 'OnClickOnMsValueLabels'");
    target.tvHDValue = ViewFinder.castView(view, R.id.tps_tv_hdvalue, "field 'tvHDValue'", TextView.class);
    hdValueView = view;
    view.setOnClickListener(new ClickListener() {
      @Override
      public void doClick(View view) {
        target.OnClickOnMsValueLabels();
      }
    });
    // The checkbox gets a click listener, not a checked-change listener, so the handler runs on
    // user taps. A state change made in code with setChecked does not call it.
    view = ViewFinder.findRequiredView(source, R.id.cb_entervaluesmanually, "field 'cbEnterValuesManually' and method 'OnCBEnterValuesManuallyClicked'");
    target.cbEnterValuesManually = ViewFinder.castView(view, R.id.cb_entervaluesmanually, "field 'cbEnterValuesManually'", CheckBox.class);
    enterValuesManuallyView = view;
    view.setOnClickListener(new ClickListener() {
      @Override
      public void doClick(View view) {
        target.OnCBEnterValuesManuallyClicked();
      }
    });
    // The last four views have no matching field in target; they serve only as click targets, so
    // they are found without a cast.
    view = ViewFinder.findRequiredView(source, R.id.button_ts_ctrlpanel, "method 'OnBtnTSCtrlPanelClicked'");
    tsCtrlPanelButtonView = view;
    view.setOnClickListener(new ClickListener() {
      @Override
      public void doClick(View view) {
        target.OnBtnTSCtrlPanelClicked();
      }
    });
    view = ViewFinder.findRequiredView(source, R.id.button_exit, "method 'OnBtnExitClicked'");
    exitButtonView = view;
    view.setOnClickListener(new ClickListener() {
      @Override
      public void doClick(View view) {
        target.OnBtnExitClicked();
      }
    });
    // button_1 goes to cancel and button_2 to OK. Swapping these ids in the layout would swap the
    // two actions.
    view = ViewFinder.findRequiredView(source, R.id.button_1, "method 'OnBtnCancelClicked'");
    cancelButtonView = view;
    view.setOnClickListener(new ClickListener() {
      @Override
      public void doClick(View view) {
        target.OnBtnCancelClicked();
      }
    });
    view = ViewFinder.findRequiredView(source, R.id.button_2, "method 'OnBtnOkClicked'");
    okButtonView = view;
    view.setOnClickListener(new ClickListener() {
      @Override
      public void doClick(View view) {
        target.OnBtnOkClicked();
      }
    });
  }

  /**
   * unbind does no work, so the target's fields and the listeners set in the constructor stay in
   * place after it is called.
   */
  @Override
  public void unbind() {
  }

  /**
   * Each field below holds one view that received a listener in the constructor.
   */
  private View haZeroSetButtonView;

  private View setHAButtonView;

  private View doHAMsButtonView;

  private View doFullMsButtonView;

  private View haLabelView;

  private View haValueView;

  private View vaLabelView;

  private View vaValueView;

  private View sdLabelView;

  private View sdValueView;

  private View hdLabelView;

  private View hdValueView;

  private View enterValuesManuallyView;

  private View tsCtrlPanelButtonView;

  private View exitButtonView;

  private View cancelButtonView;

  private View okButtonView;
}
