/*
 * Binds AdvGPSConfigActivity's toggle and two spinners to their views by id and attaches click
 * listeners that call the activity's OK, cancel and back handlers. The constructor does all
 * lookups at once against source; the button views are kept only so unbind can detach their
 * listeners.
 */
package com.bratania.setting;

import android.view.View;
import android.widget.ToggleButton;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bratania.base.widget.GeoDropDownSpinner;
import com.bratania.cube.v5.R;

public class AdvGPSConfigActivity_ViewBinding implements Unbinder {
    /**
     * Button views are kept so unbind can clear their listeners; each is null after unbind.
     */
    private View buttonOkView;
    private View buttonCancelView;
    private View buttonBackView;

    public AdvGPSConfigActivity_ViewBinding(final AdvGPSConfigActivity target, View source) {
        // findRequiredView fails if the id is absent from source, and the quoted text names the
        // field in that error; castView then checks the view's type.
        target.mToggleBtnEnableGPSWiFi = Utils.castView(Utils.findRequiredView(source, R.id.cb_EnableGPSWiFi, "field 'mToggleBtnEnableGPSWiFi'"),
                R.id.cb_EnableGPSWiFi, "field 'mToggleBtnEnableGPSWiFi'", ToggleButton.class);
        target.soluTypeSpinner = Utils.castView(Utils.findRequiredView(source, R.id.spinner_SoluType, "field 'soluTypeSpinner'"),
                R.id.spinner_SoluType, "field 'soluTypeSpinner'", GeoDropDownSpinner.class);
        target.lbandZoneTypeSpinner = Utils.castView(Utils.findRequiredView(source, R.id.spinner_AtlasLbandZone, "field 'lbandZoneTypeSpinner'"),
                R.id.spinner_AtlasLbandZone, "field 'lbandZoneTypeSpinner'", GeoDropDownSpinner.class);
        buttonOkView = Utils.findRequiredView(source, R.id.button_ok, "method 'OnBtnOkClicked'");
        // DebouncingOnClickListener ignores a tap that arrives too soon after the last one, so a
        // double tap does not run OnBtnOkClicked twice.
        buttonOkView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.OnBtnOkClicked();
            }
        });
        buttonCancelView = Utils.findRequiredView(source, R.id.button_cancel, "method 'OnBtnCancelClicked'");
        buttonCancelView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.OnBtnCancelClicked();
            }
        });
        // Back and cancel map to separate handlers here, though both close with RESULT_CANCELED.
        buttonBackView = Utils.findRequiredView(source, R.id.button_Back, "method 'OnBtnBackClicked'");
        buttonBackView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.OnBtnBackClicked();
            }
        });
    }

    /** Removes the click listeners that the constructor set; the bound fields stay. */
    @Override
    public void unbind() {
        // The null checks make a second unbind call do nothing.
        if (buttonOkView != null) {
            buttonOkView.setOnClickListener(null);
            buttonOkView = null;
        }
        if (buttonCancelView != null) {
            buttonCancelView.setOnClickListener(null);
            buttonCancelView = null;
        }
        if (buttonBackView != null) {
            buttonBackView.setOnClickListener(null);
            buttonBackView = null;
        }
    }
}
