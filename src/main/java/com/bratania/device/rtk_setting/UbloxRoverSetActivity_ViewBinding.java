/*
 * Connects the rover settings layout to UbloxRoverSetActivity. The constructor looks up each view
 * by id, casts it to the type of its field and assigns it, then attaches click listeners that pass
 * the OK, cancel, save-config and set buttons on to the activity's handlers. The button views stay
 * in fields for as long as the binding exists.
 */
package com.bratania.device.rtk_setting;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.Spinner;

import binding.ClickListener;
import binding.ViewFinder;
import butterknife.Unbinder;

import com.bratania.base.custom.EditText_new;
import com.bratania.cube.v5.R;

public class UbloxRoverSetActivity_ViewBinding implements Unbinder {
    private View buttonOk;
    private View buttonCancel;
    private View buttonSaveConfig;
    private View buttonSet;


    public UbloxRoverSetActivity_ViewBinding(UbloxRoverSetActivity object, View view) {
        // The layout must hold every id used here with a view of the matching type, since castView
        // is asked for a Spinner, LinearLayout or EditText_new in each case.
        object.mSpnDatalink = ViewFinder.castView(ViewFinder.findView(view, R.id.spinner1, "field 'mSpnDatalink'"), R.id.spinner1, "field 'mSpnDatalink'", Spinner.class);
        object.mSpnRawDataSampleRate = ViewFinder.castView(ViewFinder.findView(view, R.id.spinner_Collection_interval, "field 'mSpnRawDataSampleRate'"), R.id.spinner_Collection_interval, "field 'mSpnRawDataSampleRate'", Spinner.class);
        object.ll_antenna = ViewFinder.castView(ViewFinder.findView(view, R.id.ll_antenna, "field 'll_antenna'"), R.id.ll_antenna, "field 'll_antenna'", LinearLayout.class);
        object.llExtAntennaType = ViewFinder.castView(ViewFinder.findView(view, R.id.ExtAntennaType, "field 'llExtAntennaType'"), R.id.ExtAntennaType, "field 'llExtAntennaType'", LinearLayout.class);
        object.spinnerExtAntennaType = ViewFinder.castView(ViewFinder.findView(view, R.id.spnExtAntennaType, "field 'spinnerExtAntennaType'"), R.id.spnExtAntennaType, "field 'spinnerExtAntennaType'", Spinner.class);
        object.et_MeasureHeight = ViewFinder.castView(ViewFinder.findView(view, R.id.editText_Measuringheight, "field 'et_MeasureHeight'"), R.id.editText_Measuringheight, "field 'et_MeasureHeight'", EditText_new.class);
        object.et_AntennaHeight = ViewFinder.castView(ViewFinder.findView(view, R.id.edittext7, "field 'et_AntennaHeight'"), R.id.edittext7, "field 'et_AntennaHeight'", EditText_new.class);
        // The button ids do not match the handler names: button_ok, button_Cannel,
        // btn_Save_GPS_config and btn_set go to the OK, cancel, save and set handlers in that
        // order. Each listener captures the activity passed to the constructor.
        this.buttonOk = ViewFinder.findView(view, R.id.button_ok, "method 'onBtnOkClickClicked'");
        this.buttonOk.setOnClickListener(new ClickListener() {
            @Override
            public void doClick(View v) {
                object.onBtnOkClickClicked();
            }
        });
        this.buttonCancel = ViewFinder.findView(view, R.id.button_Cannel, "method 'onClickBtnCancelClicked'");
        this.buttonCancel.setOnClickListener(new ClickListener() {
            @Override
            public void doClick(View v) {
                object.onClickBtnCancelClicked();
            }
        });
        this.buttonSaveConfig = ViewFinder.findView(view, R.id.btn_Save_GPS_config, "method 'onSaveGPSConfigClicked'");
        this.buttonSaveConfig.setOnClickListener(new ClickListener() {
            @Override
            public void doClick(View v) {
                object.onSaveGPSConfigClicked();
            }
        });
        this.buttonSet = ViewFinder.findView(view, R.id.btn_set, "method 'onBtnSetClicked'");
        this.buttonSet.setOnClickListener(new ClickListener() {
            @Override
            public void doClick(View v) {
                object.onBtnSetClicked();
            }
        });
    }

  /**
   * Does no work, so the listeners and the field references set in the constructor stay in place.
   */
  @Override
  public void unbind() {
  }
}
