package com.bratania.device.activity.tps;

import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;

import com.bratania.cube.v5.R;

import k1.d_2;

/**
 * Every line repeats its id and label twice; change both copies together when a layout id or field
 * is renamed. The activity fields are assigned directly, so they must stay visible to this
 * package.
 */
public class TPSDeviceConnectActivity_ViewBinding implements Unbinder {

    /**
     * @param activity TPSDeviceConnectActivity
     * @param source   parentView
     */
    public TPSDeviceConnectActivity_ViewBinding(TPSDeviceConnectActivity activity, View source) {
        activity.btnConnect = d_2.b(d_2.c(source, R.id.button_connect, "field 'btnConnect'"), R.id.button_connect, "field 'btnConnect'", Button.class);
        activity.btnSet = d_2.b(d_2.c(source, R.id.button_set, "field 'btnSet'"), R.id.button_set, "field 'btnSet'", Button.class);
        activity.btnDebug = d_2.b(d_2.c(source, R.id.btn_debug, "field 'btnDebug'"), R.id.btn_debug, "field 'btnDebug'", Button.class);
        activity.btnExit = d_2.b(d_2.c(source, R.id.button_exit, "field 'btnExit'"), R.id.button_exit, "field 'btnExit'", Button.class);
    }

  @Override
  public void unbind() {
  }
}
