/*
 * Connects the views of the debug I/O layout to BELTABEXDebugIODataActivity. It assigns the list
 * view and gives the two log checkboxes and the four buttons listeners that call the matching
 * activity methods.
 */
package com.bratania.device.activity.beltabex;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bratania.cube.v5.R;

/**
 * Wires each view in the layout to the matching method of BELTABEXDebugIODataActivity. mListview is
 * set here, so it is null until this constructor has run.
 */
public class BELTABEXDebugIODataActivity_ViewBinding implements Unbinder {
    private View logDataCheckBox;
    private View logHexCheckBox;

    private View sendButton;
    private View stopButton;
    private View clearButton;
    private View backButton;

    /**
     * ButterKnife.bind(activity, view) builds this class with the activity and the root view.
     * findRequiredView fails if its id is absent from the layout, and castView checks the list's
     * type, so a mismatched layout surfaces here.
     */
    public BELTABEXDebugIODataActivity_ViewBinding(BELTABEXDebugIODataActivity target, View source) {
        target.mListview = Utils.castView(Utils.findRequiredView(source, R.id.listView_data, "field 'mListview'"), R.id.listView_data, "field 'mListview'", ListView.class);

        logDataCheckBox = Utils.findRequiredView(source, R.id.checkBox_LogData, "method 'OnLogDataCheckedChanged'");
        ((CompoundButton) logDataCheckBox).setOnCheckedChangeListener(  new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {  target.OnLogDataCheckedChanged(b);  }
        } );

        logHexCheckBox = Utils.findRequiredView(source, R.id.checkBox_LogDataAsHexForNonASCII, "method 'OnLogDataAsHexForNonASCII'");
        ((CompoundButton) logHexCheckBox).setOnCheckedChangeListener(  new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {  target.OnLogDataAsHexForNonASCII(b);  }
        } );

        stopButton = Utils.findRequiredView(source, R.id.button_nema_stop, "method 'OnStopBtnClicked'");
        // DebouncingOnClickListener ignores further clicks until the main thread runs the
        // re-enable it posts, so a fast double tap toggles running only once.
        stopButton.setOnClickListener(  new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {   target.OnStopBtnClicked();   }
        } );

        sendButton = Utils.findRequiredView(source, R.id.button_nema_send, "method 'OnBtnSendClicked'");
        sendButton.setOnClickListener(  new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {   target.OnBtnSendClicked();   }
        } );

        clearButton = Utils.findRequiredView(source, R.id.button_nema_clear, "method 'OnBtnClearClicked'");
        clearButton.setOnClickListener(  new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {   target.OnBtnClearClicked();   }
        } );

        backButton = Utils.findRequiredView(source, R.id.button_back, "method 'OnBtnBackClicked'");
        backButton.setOnClickListener(  new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {   target.OnBtnBackClicked();   }
        } );
    }

  @Override
  public void unbind() {
  }
}
