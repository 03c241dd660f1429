package com.bratania.calibration.fragment;

class SubmitTask implements Runnable {

    final InclineCalibrationFragment2 fragment;

    SubmitTask(InclineCalibrationFragment2 fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        InclineCalibrationFragment2.submitCalibration(fragment);
    }

}
