/*
 * Binds the system-settings screen's two toggles and the decoder row into the activity's fields,
 * and wires OK and Back to On_button_OK_Clicked and On_button_Back_Clicked. Each field is looked
 * up by ID in the source view and cast to its expected type; it fails at once if a required view
 * is missing or has another type. The two button views are kept so unbind can detach their
 * listeners. Clicks pass through DebouncingOnClickListener, which drops rapid repeat clicks.
 */
package com.bratania.setting;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ToggleButton;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bratania.cube.v5.R;

public class SettingSystemConfigActivity_ViewBinding implements Unbinder {

    /**
     * Kept only for unbind, which clears their listeners and then sets them to null.
     */
    private View button_OK;
    private View button_Back;

    public SettingSystemConfigActivity_ViewBinding(SettingSystemConfigActivity target, View source) {
        target.tb_EnableMockLocations = Utils.castView(Utils.findRequiredView(source, R.id.ToggleBtn_MockLocations, "field 'tb_EnableMockLocations'"), R.id.ToggleBtn_MockLocations, "field 'tb_EnableMockLocations'", ToggleButton.class);
        target.ll_NewRTCMDecoderForRefSys = Utils.castView(Utils.findRequiredView(source, R.id.ll_newrtcmdecoderforrefsys, "field 'll_NewRTCMDecoderForRefSys'"), R.id.ll_newrtcmdecoderforrefsys, "field 'll_NewRTCMDecoderForRefSys'", LinearLayout.class);
        target.tb_UseNewRTCMDecoderFor102xMessages = Utils.castView(Utils.findRequiredView(source, R.id.tb_usenewrtcmdecoderforrefsys, "field 'tb_UseNewRTCMDecoderFor102xMessages'"), R.id.tb_usenewrtcmdecoderforrefsys, "field 'tb_UseNewRTCMDecoderFor102xMessages'", ToggleButton.class);

        // OK writes both settings and finishes the screen, so the debounced listener keeps a quick
        // second tap from repeating that work.
        button_OK = Utils.findRequiredView(source, R.id.button_ok, "method 'On_button_OK_Clicked'");
        button_OK.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.On_button_OK_Clicked();
            }
        });
        button_Back = Utils.findRequiredView(source, R.id.button_Back, "method 'On_button_Back_Clicked'");
        button_Back.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.On_button_Back_Clicked();
            }
        });
    }

    /** Removes the click listeners that the constructor set; the bound fields stay. */
    @Override
    public void unbind() {
        if (button_OK != null) {
            button_OK.setOnClickListener(null);
            button_OK = null;
        }
        if (button_Back != null) {
            button_Back.setOnClickListener(null);
            button_Back = null;
        }
    }
}
