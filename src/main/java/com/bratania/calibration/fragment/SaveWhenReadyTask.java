package com.bratania.calibration.fragment;

import gnss.receiver.DeviceManager;

class SaveWhenReadyTask implements Runnable {

    final InclineCalibrationFragment fragment;

    SaveWhenReadyTask(InclineCalibrationFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {

        int mode = DeviceManager.getInstance().getMode();
        if (mode == 1) {
            InclineCalibrationFragment.saveCalibration(fragment);
        }

    }

}
