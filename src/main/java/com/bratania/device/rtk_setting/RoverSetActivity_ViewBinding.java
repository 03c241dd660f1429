/*
 * Connects RoverSetActivity's layout to the activity. The constructor looks up eight views by
 * resource id and casts them into the activity's fields. It also attaches click listeners to four
 * buttons, and each listener forwards to one handler method on the activity. Only the four button
 * views are kept, so that unbind() can detach their listeners.
 */
package com.bratania.device.rtk_setting;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.Spinner;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bratania.base.custom.EditText_new;
import com.bratania.cube.v5.R;

public class RoverSetActivity_ViewBinding implements Unbinder {
  /**
   * The four button views are held only so unbind() can remove their listeners; the activity's own
   * view fields are never cleared here.
   */
  private View okView;
  private View cancelView;
  private View saveGpsConfigView;
  private View setView;

  public RoverSetActivity_ViewBinding(final RoverSetActivity target, View source) {
    // Each lookup is "required": ButterKnife's Utils throws if the id is missing from source or
    // the view is not of the given class, and the quoted string names the field in that error.
    target.mSpnDatalink = Utils.castView(Utils.findRequiredView(source, R.id.spinner_datalink, "field 'mSpnDatalink'"), R.id.spinner_datalink, "field 'mSpnDatalink'", Spinner.class);
    target.llRawData = Utils.castView(Utils.findRequiredView(source, R.id.layout_rawdata, "field 'llRawData'"), R.id.layout_rawdata, "field 'llRawData'", LinearLayout.class);
    target.mSpnRawDataSampleRate = Utils.castView(Utils.findRequiredView(source, R.id.spinner_Collection_interval, "field 'mSpnRawDataSampleRate'"), R.id.spinner_Collection_interval, "field 'mSpnRawDataSampleRate'", Spinner.class);
    target.ll_antenna = Utils.castView(Utils.findRequiredView(source, R.id.ll_antenna, "field 'll_antenna'"), R.id.ll_antenna, "field 'll_antenna'", LinearLayout.class);
    target.et_MeasureHeight = Utils.castView(Utils.findRequiredView(source, R.id.editText_Measuringheight, "field 'et_MeasureHeight'"), R.id.editText_Measuringheight, "field 'et_MeasureHeight'", EditText_new.class);
    target.et_AntennaHeight = Utils.castView(Utils.findRequiredView(source, R.id.edittext7, "field 'et_AntennaHeight'"), R.id.edittext7, "field 'et_AntennaHeight'", EditText_new.class);
    target.llExtAntennaType = Utils.castView(Utils.findRequiredView(source, R.id.ExtAntennaType, "field 'llExtAntennaType'"), R.id.ExtAntennaType, "field 'llExtAntennaType'", LinearLayout.class);
    target.spinnerExtAntennaType = Utils.castView(Utils.findRequiredView(source, R.id.spnExtAntennaType, "field 'spinnerExtAntennaType'"), R.id.spnExtAntennaType, "field 'spinnerExtAntennaType'", Spinner.class);
    // The description string names the handler method; it only appears in the error raised when
    // the view is missing.
    okView = Utils.findRequiredView(source, R.id.button_ok, "method 'onBtnOkClickClicked'");
    // DebouncingOnClickListener drops a click that arrives before the previous debounced click has
    // finished, so a fast double tap runs onBtnOkClickClicked once.
    okView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onBtnOkClickClicked();
      }
    });
    cancelView = Utils.findRequiredView(source, R.id.button_Cannel, "method 'onClickBtnCancelClicked'");
    cancelView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickBtnCancelClicked();
      }
    });
    saveGpsConfigView = Utils.findRequiredView(source, R.id.btn_Save_GPS_config, "method 'onSaveGPSConfigClicked'");
    saveGpsConfigView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onSaveGPSConfigClicked();
      }
    });
    setView = Utils.findRequiredView(source, R.id.btn_set, "method 'onBtnSetClicked'");
    setView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onBtnSetClicked();
      }
    });
  }

  /**
   * Expects to run once after the constructor, because it dereferences each stored button before
   * setting it to null.
   */
  @Override
  public void unbind() {
    // Clearing the listener drops the anonymous class's reference to target, so the view no longer
    // holds the activity.
    okView.setOnClickListener(null);
    okView = null;
    cancelView.setOnClickListener(null);
    cancelView = null;
    saveGpsConfigView.setOnClickListener(null);
    saveGpsConfigView = null;
    setView.setOnClickListener(null);
    setView = null;
  }
}
