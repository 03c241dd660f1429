package com.bratania.cube;

import android.content.Intent;

import com.bratania.setting.correct.ChangeGPSBaseStnCoordsActivity;

/**
 * Opens the screen that moves the stored GNSS bases, once the user has confirmed.
 */
class GpsBaseStationLaunchTask implements Runnable {
    final MainMenuController controller;

    GpsBaseStationLaunchTask(MainMenuController controller) {
        this.controller = controller;
    }

    @Override
    public void run() {
        controller.activity.startActivityForResult(new Intent(controller.activity, ChangeGPSBaseStnCoordsActivity.class), 2000);
    }
}
