/*
 * Connects the activity's annotated fields and click methods to views under a given root view.
 * Each of the four buttons is looked up as a required view, cast to Button and stored in the
 * activity, then given a ClickListener that forwards to its handler method. The spinner, the
 * duration row and the duration text are looked up and cast the same way, without listeners.
 */
package com.bratania.device.activity.radio;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;

import com.bratania.base.widget.GeoDropDownSpinner;
import com.bratania.cube.v5.R;

import binding.ClickListener;
import binding.ViewFinder;

public class BTRadioDeviceConnectActivity_ViewBinding implements Unbinder {
    /**
     * The four button views are kept so the binding holds each view it attached a listener to.
     */
    private View viewButtonSet;
    private View viewButtonConnect;
    private View viewButtonExit;
    private View viewBtnDebug;

    /**
     * The target's bound fields stay null until this constructor runs, so onCreate's spinner setup
     * and updateButtons depend on the binding happening first.
     */
    public BTRadioDeviceConnectActivity_ViewBinding(final BTRadioDeviceConnectActivity target, View source) {
        View view = ViewFinder.findRequiredView(source, R.id.button_set, "field 'btnSet' and method 'OnButtonSearch'");
        target.btnSet = ViewFinder.castView(view, R.id.button_set, "field 'btnSet'", Button.class);
        this.viewButtonSet = view;
        view.setOnClickListener(new ClickListener() {
            @Override
            public void doClick(View v) {
                target.OnButtonSearch();
            }
        });
        view = ViewFinder.findRequiredView(source, R.id.button_connect, "field 'btnConnect' and method 'OnBtnConnectClicked'");
        target.btnConnect = ViewFinder.castView(view, R.id.button_connect, "field 'btnConnect'", Button.class);
        this.viewButtonConnect = view;
        view.setOnClickListener(new ClickListener() {
            @Override
            public void doClick(View v) {
                target.OnBtnConnectClicked();
            }
        });
        view = ViewFinder.findRequiredView(source, R.id.button_exit, "field 'btnExit' and method 'OnBtnExitClicked'");
        target.btnExit = ViewFinder.castView(view, R.id.button_exit, "field 'btnExit'", Button.class);
        this.viewButtonExit = view;
        view.setOnClickListener(new ClickListener() {
            @Override
            public void doClick(View v) {
                target.OnBtnExitClicked();
            }
        });
        View view2 = ViewFinder.findRequiredView(source, R.id.btn_debug, "field 'btnDebug' and method 'OnBtnDebugClicked'");
        target.btnDebug = ViewFinder.castView(view2, R.id.btn_debug, "field 'btnDebug'", Button.class);
        this.viewBtnDebug = view2;
        view2.setOnClickListener(new ClickListener() {
            @Override
            public void doClick(View v) {
                target.OnBtnDebugClicked();
            }
        });
        // These three views only fill fields; the activity itself sets the spinner's selection
        // listener in onCreate.
        target.spnDevType = ViewFinder.castView(ViewFinder.findRequiredView(source, R.id.radiobt_devtype_spinner, "field 'spnDevType'"), R.id.radiobt_devtype_spinner, "field 'spnDevType'", GeoDropDownSpinner.class);
        target.llConnectionDuration = ViewFinder.castView(ViewFinder.findRequiredView(source, R.id.llconnectionduration, "field 'llConnectionDuration'"), R.id.llconnectionduration, "field 'llConnectionDuration'", LinearLayout.class);
        target.tvConnectionDuration = ViewFinder.castView(ViewFinder.findRequiredView(source, R.id.tvconnectionduration, "field 'tvConnectionDuration'"), R.id.tvconnectionduration, "field 'tvConnectionDuration'", TextView.class);
    }

  @Override
  public void unbind() {
  }
}
