package com.bratania.calibration.fragment;

import android.widget.EditText;
import android.widget.Toast;

import com.bratania.cube.v5.R;
import com.bratania.device.activity.gps.GPSCommandSendActivity;
import gnss.solution.MagneticInclineCalibration;
import numbers.NumberParser;

class DeclinationInputTask implements Runnable {

    final InclineCalibrationFragment fragment;
    final EditText text;

    DeclinationInputTask(InclineCalibrationFragment fragment, EditText text) {
        this.fragment = fragment;
        this.text = text;
    }

    @Override
    public void run() {
        double declination;
        double inclination;
        String input = EditTextUtils.readTrimmed(text);
        try {
            if (input.contains(",")) {
                String[] values = input.split(",");
                if (values.length == 1) {
                    declination= NumberParser.parseDouble(values[0].trim(), 0);
                    inclination = declination;
                } else if (values.length >= 2) {
                    declination = 0.0;
                    inclination = 0.0;
                    if (!values[0].equals(""))
                        declination = NumberParser.parseDouble(values[0].trim(), 0);
                    if (!values[1].equals(""))
                        inclination = NumberParser.parseDouble(values[1].trim(), 0);
                    if (values[0].equals(""))
                        declination = inclination;
                    if (values[1].equals(""))
                        inclination = declination;
                } else {
                    declination = 0.0;
                    inclination = 0.0;
                }
            } else {
                declination = NumberParser.parseDouble(input, 0);
                inclination = declination;
            }
        } catch (NumberFormatException ex) {
            Toast.makeText(fragment.getActivity(), "Exception: Invalid input", Toast.LENGTH_SHORT).show();
            return;
        }

        if (!MagneticInclineCalibration.getInstance().saveCalibration(declination,inclination))
            Toast.makeText(fragment.getActivity(), R.string.toast_failed_magnetic_declination, Toast.LENGTH_SHORT).show();
        else {
            GPSCommandSendActivity.launchAfterGeoidWait(fragment.getActivity());
        }
    }

}
