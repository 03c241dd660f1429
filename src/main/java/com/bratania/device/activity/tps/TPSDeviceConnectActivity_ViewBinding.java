/*
 * Finds the connect screen's four buttons in the given parent view by id and stores them in the
 * activity's fields. Each lookup fails with an error naming the field when the id is absent, and
 * castView checks that the view really is a Button.
 */
package com.bratania.device.activity.tps;

import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bratania.cube.v5.R;

public class TPSDeviceConnectActivity_ViewBinding implements Unbinder {

    /**
     * @param activity TPSDeviceConnectActivity
     * @param source   parentView
     */
    public TPSDeviceConnectActivity_ViewBinding(TPSDeviceConnectActivity activity, View source) {
        // The quoted field descriptions appear only in the failure message, when the view is
        // missing or is of another class.
        activity.btnConnect = Utils.castView(Utils.findRequiredView(source, R.id.button_connect, "field 'btnConnect'"), R.id.button_connect, "field 'btnConnect'", Button.class);
        activity.btnSet = Utils.castView(Utils.findRequiredView(source, R.id.button_set, "field 'btnSet'"), R.id.button_set, "field 'btnSet'", Button.class);
        activity.btnDebug = Utils.castView(Utils.findRequiredView(source, R.id.btn_debug, "field 'btnDebug'"), R.id.btn_debug, "field 'btnDebug'", Button.class);
        activity.btnExit = Utils.castView(Utils.findRequiredView(source, R.id.button_exit, "field 'btnExit'"), R.id.button_exit, "field 'btnExit'", Button.class);
    }

  @Override
  public void unbind() {
  }
}
