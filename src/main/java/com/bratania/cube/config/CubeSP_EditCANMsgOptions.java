/*
 * Edits three CAN settings in the shared ServiceSettings. The generic message timeout is stored as
 * an int under "cangenericmsgtmout" with 2000 as its default, and the two flags are stored as
 * "yes" or "no" strings. onCreate reads the "readonly" extra and fills the views from settings. OK
 * writes all three back and saves, Cancel and Back close with RESULT_CANCELED, and Restore
 * defaults only resets the views.
 */
package com.bratania.cube.config;

import android.app.Activity;
import android.os.Bundle;
import android.widget.CheckBox;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import app.survey2.ServiceSettings;
import util.NumberParser;

import com.bratania.base.GeoBaseActivity;
import com.bratania.base.custom.EditText_new;
import com.bratania.cube.v5.R;

public class CubeSP_EditCANMsgOptions extends GeoBaseActivity {

  private boolean readOnly = false;
  private final ServiceSettings settings = ServiceSettings.getInstance();

  @BindView(R.id.cb_allowcanservermode)
  CheckBox cbAllowCANServerMode;

  @BindView(R.id.cb_userolderinclinpcktfmt)
  CheckBox cbUseOlderInclinometerPacketFmt;

  @BindView(R.id.ed_generictimeout)
  EditText_new edGenericTimeout;

  private void loadSettings() {
    edGenericTimeout.setText(String.valueOf(settings.getInt("cangenericmsgtmout", 2000)));
    // A flag shows as checked only for the exact string "yes"; a missing key reads as "" and so
    // shows unchecked.
    cbUseOlderInclinometerPacketFmt.setChecked(settings.getString("canuseolderinclinometerpkt", "").equals("yes"));
    cbAllowCANServerMode.setChecked(settings.getString("can2btallowservermode", "").equals("yes"));
  }

  @OnClick
  void OnBackClicked() {

    // cancel everything and just go out
    OnCancelClicked();
  }

  @OnClick
  void OnCancelClicked() {

    // Leave and don't save, close activity
    setResult(Activity.RESULT_CANCELED);
    finish();
  }

  @OnClick
  void OnOkClicked() {

    if (readOnly) {
      showToastResource(R.string.msg_cannotdo_readonlyaccess, 0, false);
      return;
    }

    int defValue = 2000;
    // defValue is handed to NumberParser as the fallback and matches the 2000 default used by
    // loadSettings and Restore defaults.
    int timeout = NumberParser.parseIntOrDefault(edGenericTimeout.getText().toString(), defValue);

    boolean useOlderInclinometerPacketFmt = cbUseOlderInclinometerPacketFmt.isChecked();
    boolean allowCANServerMode = cbAllowCANServerMode.isChecked();

    settings.putInt("cangenericmsgtmout", timeout);
    settings.putString("canuseolderinclinometerpkt", (useOlderInclinometerPacketFmt ? "yes" : "no"));
    // Both flags map checked to "yes" and unchecked to "no"; the negated ternary here gives the
    // same mapping as the line above.
    settings.putString("can2btallowservermode", (!allowCANServerMode ? "no" : "yes"));

    settings.save();

    setResult(Activity.RESULT_OK);
    finish();
  }

  @OnClick
  void OnRestoreDefaultsClicked() {

    // Only the views show the defaults (those of putCommunicationDefaults); OK saves them.
    edGenericTimeout.setText(String.valueOf(2000));
    // Read-only mode does not block this reset, but OnOkClicked still refuses to save it.
    cbUseOlderInclinometerPacketFmt.setChecked(false);
    cbAllowCANServerMode.setChecked(false);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_cubesp_editcanmsgoptions);
    ButterKnife.bind(this, getWindow().getDecorView());

    readOnly = getIntent().getBooleanExtra("readonly", false);

    if (readOnly) {
      setTextOrButtonText(R.id.header_text_view, readText(R.id.header_text_view) + "\n(" + getString(R.string.readonly) + ")");
    }

    loadSettings();
  }
}
