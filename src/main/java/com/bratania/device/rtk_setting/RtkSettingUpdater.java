package com.bratania.device.rtk_setting;

import com.bratania.cube.config.GpsConfigManager;

import gnss.receiver.ReceiverBase;

/**
 * Hands the rover settings just saved in GpsConfigManager on to the receiver's working copy
 * (ReceiverBase.config). UbloxRoverSetActivity calls it after loadGpsConfig: a u-blox receiver
 * reports no settings back (no GETALL readback), so the app's view of it is the saved config.
 * GUESS from the caller and the name: no other behaviour is derivable.
 */
final class RtkSettingUpdater {

    private RtkSettingUpdater() {
    }

    static void update() {
        ReceiverBase.ensureInstance().config.copyFrom(GpsConfigManager.getInstance().getConfig());
    }
}
