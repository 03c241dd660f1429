/*
 * Binds the stop-and-go screen's sample-rate spinner and raw-data toggle into the activity's
 * fields, and wires the back, cancel and save buttons to its handlers. Each view is looked up by
 * ID in the source view and fails at once if a required view is missing or has the wrong type. The
 * button views are kept so unbind can detach their listeners later. Clicks pass through
 * DebouncingOnClickListener, which drops rapid repeat clicks.
 */
package com.bratania.setting;

import android.view.View;
import android.widget.Spinner;
import android.widget.ToggleButton;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bratania.cube.v5.R;

public class SettingStopAndGoConfigActivity_ViewBinding implements Unbinder {

    /**
     * Button views kept only so unbind can clear their click listeners; each is null after unbind.
     */
    private View button_back;
    private View button_cancel;
    private View btn_save;

    public SettingStopAndGoConfigActivity_ViewBinding(SettingStopAndGoConfigActivity target, View source) {
        target.Spinner_StaticNSampleRate = Utils.castView(Utils.findRequiredView(source, R.id.spinner_Collection_interval, "field 'Spinner_StaticNSampleRate'"), R.id.spinner_Collection_interval, "field 'Spinner_StaticNSampleRate'", Spinner.class);
        target.ToggleButton_RawData = Utils.castView(Utils.findRequiredView(source, R.id.CheckBox_RoverRecordRaw, "field 'ToggleButton_RawData'"), R.id.CheckBox_RoverRecordRaw, "field 'ToggleButton_RawData'", ToggleButton.class);

        // Back and cancel both end in OnBtnCancel in the activity; the back button gets there
        // through OnBtnBackClicked.
        button_back = Utils.findRequiredView(source, R.id.button_back, "method 'OnBtnBackClicked'");
        button_back.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.OnBtnBackClicked();
            }
        });
        button_cancel = Utils.findRequiredView(source, R.id.button_cancel, "method 'OnBtnCancel'");
        button_cancel.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.OnBtnCancel();
            }
        });
        // Debouncing matters most here, since each accepted save click can build and send a
        // command list.
        btn_save = Utils.findRequiredView(source, R.id.btn_save, "method 'OnBtnSaveClicked'");
        btn_save.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.OnBtnSaveClicked();
            }
        });
    }

    /** Removes the click listeners that the constructor set; the bound fields stay. */
    @Override
    public void unbind() {
        if (button_back != null) {
            button_back.setOnClickListener(null);
            button_back = null;
        }
        if (button_cancel != null) {
            button_cancel.setOnClickListener(null);
            button_cancel = null;
        }
        if (btn_save != null) {
            btn_save.setOnClickListener(null);
            btn_save = null;
        }
    }
}
