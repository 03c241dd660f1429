/*
 * Binds the CAN message options activity. The timeout field and the two check boxes are found by
 * id, cast and stored in its fields, and the Restore defaults, Back, Cancel and OK buttons each
 * get a click listener that calls the matching handler.
 */
package com.bratania.cube.config;

import android.view.View;
import android.widget.CheckBox;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bratania.base.custom.EditText_new;
import com.bratania.cube.v5.R;

public class CubeSP_EditCANMsgOptions_ViewBinding implements Unbinder {

  private View backButtonView;
  private View cancelButtonView;
  private View okButtonView;
  private View restoreDefaultsButtonView;

  public CubeSP_EditCANMsgOptions_ViewBinding(final CubeSP_EditCANMsgOptions target, View source) {
    // Each lookup is required: a layout without the id makes findRequiredView throw with the
    // quoted field or method name in its message, so a missing view surfaces when ButterKnife.bind
    // runs in onCreate.
    target.edGenericTimeout = Utils.castView(Utils.findRequiredView(source, R.id.ed_generictimeout, "field 'edGenericTimeout'"), R.id.ed_generictimeout, "field 'edGenericTimeout'", EditText_new.class);
    target.cbUseOlderInclinometerPacketFmt = Utils.castView(Utils.findRequiredView(source, R.id.cb_userolderinclinpcktfmt, "field 'cbUseOlderInclinometerPacketFmt'"), R.id.cb_userolderinclinpcktfmt, "field 'cbUseOlderInclinometerPacketFmt'", CheckBox.class);
    target.cbAllowCANServerMode = Utils.castView(Utils.findRequiredView(source, R.id.cb_allowcanservermode, "field 'cbAllowCANServerMode'"), R.id.cb_allowcanservermode, "field 'cbAllowCANServerMode'", CheckBox.class);
    restoreDefaultsButtonView = Utils.findRequiredView(source, R.id.button_restoredefaults, "method 'OnRestoreDefaultsClicked'");
    // The debouncing listener ignores further clicks until its posted re-enable runs on the main
    // thread, so a fast double tap on OK cannot save and finish twice.
    restoreDefaultsButtonView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.OnRestoreDefaultsClicked();
      }
    });
    backButtonView = Utils.findRequiredView(source, R.id.button_back, "method 'OnBackClicked'");
    backButtonView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.OnBackClicked();
      }
    });
    cancelButtonView = Utils.findRequiredView(source, R.id.button_cancel, "method 'OnCancelClicked'");
    cancelButtonView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.OnCancelClicked();
      }
    });
    okButtonView = Utils.findRequiredView(source, R.id.button_ok, "method 'OnOkClicked'");
    okButtonView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.OnOkClicked();
      }
    });
  }

  @Override
  public void unbind() {
  }
}
