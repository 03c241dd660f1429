package com.bratania.cube;

import android.widget.CompoundButton;

import com.bratania.cube.config.SystemConfig;

/** Stores the about screen's "check for updates automatically" switch in the system settings and saves them. */
final class ConfigSwitchListener implements CompoundButton.OnCheckedChangeListener {
    private final AboutProgramActivity activity;
    private final SystemConfig config;

    ConfigSwitchListener(AboutProgramActivity activity, SystemConfig config) {
        this.activity = activity;
        this.config = config;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        config.setAutoCheck(isChecked);
        config.save(true);
    }
}
