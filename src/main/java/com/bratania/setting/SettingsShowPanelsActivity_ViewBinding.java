/*
 * Binds the show-panels toggle into the activity's field, failing at once if the view is missing
 * or is not a ToggleButton; no click listeners are set, so unbind has nothing to undo.
 */
package com.bratania.setting;

import android.view.View;
import android.widget.ToggleButton;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bratania.cube.v5.R;

public class SettingsShowPanelsActivity_ViewBinding implements Unbinder {
    public SettingsShowPanelsActivity_ViewBinding(SettingsShowPanelsActivity target, View source) {
        target.m_oCheckShowGPSonMainPage = Utils.castView(Utils.findRequiredView(source, R.id.showGPSonMainPage, "field 'm_oCheckShowGPSonMainPage'"), R.id.showGPSonMainPage, "field 'm_oCheckShowGPSonMainPage'", ToggleButton.class);

    }

    /** Sets no listeners to remove; the bound fields stay. */
    @Override
    public void unbind() {
    }
}
