/*
 * Connects the views of the IO debugging screen to TPSDebugIODataActivity. ButterKnife builds it
 * when the activity calls ButterKnife.bind. The constructor finds each required view by id in the
 * activity view, casts it to its widget type and stores it in the activity's matching field. It
 * also hooks the four buttons and the logging checkbox to the activity's click methods. The
 * spinner, list view and command field are only assigned, because the activity sets their
 * listeners and adapters itself in onCreate.
 */
package com.bratania.device.activity.tps;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import butterknife.Unbinder;

import com.bratania.cube.v5.R;

import binding.ClickListener;
import binding.ViewFinder;

/**
 * Bindings for debugging device data.
 */
public class TPSDebugIODataActivity_ViewBinding implements Unbinder {

    /**
     * These keep the views that got click listeners, so the binding holds a reference to every
     * view it wired.
     */
    private View stopButtonView;
    private View sendButtonView;
    private View clearButtonView;
    private View backButtonView;
    private View logCheckBoxView;

    /**
     * @param target IO data debugging activity.
     * @param activityView Activity view.
     */
    public TPSDebugIODataActivity_ViewBinding(final TPSDebugIODataActivity target, View activityView) {
        // The description string names the field and method that depend on this view, and goes
        // with the lookup of a view that must be in the layout.
        View view = ViewFinder.findRequiredView(activityView, R.id.button_stop, "field 'btnStop' and method 'OnButtonStopClicked'");
        // Assigning straight into target.btnStop works because the activity's bound fields are not
        // private and this class is in the same package.
        target.btnStop = ViewFinder.castView(view, R.id.button_stop, "field 'btnStop'", Button.class);
        this.stopButtonView = view;
        // Each click calls the activity method directly, so Stop flips the activity's dataRunning
        // flag.
        this.stopButtonView.setOnClickListener(new ClickListener() {
            @Override
            public void doClick(View p0) {
                target.OnButtonStopClicked();
            }
        });

        view = ViewFinder.findRequiredView(activityView, R.id.button_send, "field 'btnSend' and method 'OnButtonSendClicked'");
        target.btnSend = ViewFinder.castView(view, R.id.button_send, "field 'btnSend'", Button.class);
        this.sendButtonView = view;
        this.sendButtonView.setOnClickListener(new ClickListener() {
            @Override
            public void doClick(View p0) {
                target.OnButtonSendClicked();
            }
        });

        view = ViewFinder.findRequiredView(activityView, R.id.button_clear, "field 'btnClear' and method 'OnButtonClearClicked'");
        target.btnClear = ViewFinder.castView(view, R.id.button_clear, "field 'btnClear'", Button.class);
        this.clearButtonView = view;
        this.clearButtonView.setOnClickListener(new ClickListener() {
            @Override
            public void doClick(View p0) {
                target.OnButtonClearClicked();
            }
        });

        view = ViewFinder.findRequiredView(activityView, R.id.button_back, "field 'btnBack' and method 'OnButtonBackClicked'");
        target.btnBack = ViewFinder.castView(view, R.id.button_back, "field 'btnBack'", Button.class);
        this.backButtonView = view;
        this.backButtonView.setOnClickListener(new ClickListener() {
            @Override
            public void doClick(View p0) {
                target.OnButtonBackClicked();
            }
        });

        // No listener is set here; the activity sets itself as the spinner's item-selected
        // listener after building the adapter.
        view = ViewFinder.findRequiredView(activityView, R.id.spinner_commands, "field 'spinner_SendMessage'");
        target.spinner_SendMessage = ViewFinder.castView(view, R.id.spinner_commands, "field 'spinner_SendMessage'", Spinner.class);

        view = ViewFinder.findRequiredView(activityView, R.id.listView_data, "field 'mListview'");
        target.mListview = ViewFinder.castView(view, R.id.listView_data, "field 'mListview'", ListView.class);

        // The checkbox is wired as a click, not a checked-change listener, so
        // OnCheckBoxLogTPSDataClicked reads isChecked after the state has already toggled.
        view = ViewFinder.findRequiredView(activityView, R.id.checkBox_LogTPSData, "field 'cbLogTPSData' and method 'OnCheckBoxLogTPSDataClicked'");
        target.cbLogTPSData = ViewFinder.castView(view, R.id.checkBox_LogTPSData, "field 'cbLogTPSData'", CheckBox.class);
        this.logCheckBoxView = view;
        this.logCheckBoxView.setOnClickListener(new ClickListener() {
            @Override
            public void doClick(View p0) {
                target.OnCheckBoxLogTPSDataClicked();
            }
        });

        // The command field is bound last, but all fields are set before the constructor returns,
        // so onCreate can use any of them after bind.
        view = ViewFinder.findRequiredView(activityView, R.id.editText_command, "field 'tv_command'");
        target.tv_command = ViewFinder.castView(view, R.id.editText_command, "field 'tv_command'", EditText.class);
    }

  @Override
  public void unbind() {
  }
}
