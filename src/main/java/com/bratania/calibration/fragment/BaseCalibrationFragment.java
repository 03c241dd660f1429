package com.bratania.calibration.fragment;

import android.view.View;

import androidx.fragment.app.Fragment;

import gnss.data.AttitudeData;
import gnss.data.GeoPose;

public abstract class BaseCalibrationFragment extends Fragment {
    protected View rootView = null;

    public abstract void onAttitude(AttitudeData att);
    public abstract void onPose(GeoPose pose);
}
