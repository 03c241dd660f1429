/*
 * Connects the connect screen's views to the activity: each required view is looked up by id, cast
 * into its field and given a listener that calls the matching handler. The four buttons get
 * debouncing click listeners, and both mode radio buttons share one check-change handler. Views
 * that got listeners are kept so unbind can clear those listeners and drop the references.
 */
package com.bratania.device.activity.beltabex;

import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bratania.base.widget.GeoDropDownSpinner;
import com.bratania.cube.v5.R;

/**
 * Created through ButterKnife.bind in the activity's onCreate; the constructor does all the
 * binding at once.
 */
public class BELTABEXDeviceConnectActivity_ViewBinding implements Unbinder {
    /**
     * Only views that were given listeners are kept here; the spinner and duration views are set
     * on the activity and not held.
     */
    private View debugButtonView;
    private View connectButtonView;
    private View searchButtonView;
    private View exitButtonView;
    private View clientModeView;
    private View serverModeView;

    /**
     * A missing view or one of the wrong type makes Utils throw, with a message naming the field
     * or method bound to that id.
     */
    public BELTABEXDeviceConnectActivity_ViewBinding(final BELTABEXDeviceConnectActivity target, View source) {
        View view;
        view = Utils.findRequiredView(source, R.id.button_search, "field 'btnSearch' and method 'OnButtonSearch'");
        target.btnSearch = Utils.castView(view, R.id.button_search, "field 'btnSearch'", Button.class);
        searchButtonView = view;
        // DebouncingOnClickListener ignores clicks that come too close together, so a quick double
        // tap cannot start and then stop a search at once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.OnButtonSearch();
            }
        });
        view = Utils.findRequiredView(source, R.id.button_connect, "field 'btnConnect' and method 'OnBtnConnectClicked'");
        target.btnConnect = Utils.castView(view, R.id.button_connect, "field 'btnConnect'", Button.class);
        connectButtonView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.OnBtnConnectClicked();
            }
        });
        view = Utils.findRequiredView(source, R.id.button_exit, "field 'btnExit' and method 'OnBtnExitClicked'");
        target.btnExit = Utils.castView(view, R.id.button_exit, "field 'btnExit'", Button.class);
        exitButtonView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.OnBtnExitClicked();
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_debug, "field 'btnDebug' and method 'OnBtnDebugClicked'");
        target.btnDebug = Utils.castView(view, R.id.btn_debug, "field 'btnDebug'", Button.class);
        debugButtonView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.OnBtnDebugClicked();
            }
        });
        view = Utils.findRequiredView(source, R.id.beltabex_devtype_spinner, "field 'spnBELTABEXDevType'");
        target.spnBELTABEXDevType = Utils.castView(view, R.id.beltabex_devtype_spinner, "field 'spnBELTABEXDevType'", GeoDropDownSpinner.class);
        view = Utils.findRequiredView(source, R.id.llconnectionduration, "field 'llConnectionDuration'");
        target.llConnectionDuration = Utils.castView(view, R.id.llconnectionduration, "field 'llConnectionDuration'", LinearLayout.class);
        view = Utils.findRequiredView(source, R.id.tvconnectionduration, "field 'tvConnectionDuration'");
        target.tvConnectionDuration = Utils.castView(view, R.id.tvconnectionduration, "field 'tvConnectionDuration'", TextView.class);
        // The radio buttons bind only a method and no field; the listener fires on every change in
        // checked state, whether checked or unchecked.
        view = Utils.findRequiredView(source, R.id.rbcsmode_client, "method 'OnCSModeChange'");
        clientModeView = view;
        ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean checked) {
                target.OnCSModeChange();
            }
        });
        view = Utils.findRequiredView(source, R.id.rbcsmode_server, "method 'OnCSModeChange'");
        serverModeView = view;
        ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean checked) {
                target.OnCSModeChange();
            }
        });
    }

    /**
     * Clears every listener set in the constructor and nulls the held views, so it can run only
     * once; a second call would dereference null fields.
     */
    @Override
    public void unbind() {
        searchButtonView.setOnClickListener(null);
        searchButtonView = null;
        connectButtonView.setOnClickListener(null);
        connectButtonView = null;
        exitButtonView.setOnClickListener(null);
        exitButtonView = null;
        debugButtonView.setOnClickListener(null);
        debugButtonView = null;
        ((CompoundButton) clientModeView).setOnCheckedChangeListener(null);
        clientModeView = null;
        ((CompoundButton) serverModeView).setOnCheckedChangeListener(null);
        serverModeView = null;
    }
}
