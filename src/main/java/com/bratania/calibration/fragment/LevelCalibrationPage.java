package com.bratania.calibration.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import angle.AngleConverter;
import com.bratania.cube.v5.R;
import gnss.data.AttitudeData;
import gnss.data.GeoPose;

public class LevelCalibrationPage extends BaseCalibrationFragment {
    public final static int DEFAULT_MODE = 0;

    private TextView verticalText;
    private TextView horizontalText;
    private ElectronBubbleView bubbleView;

    @Override
    public void onAttitude(AttitudeData att) {
        if (rootView != null) {
            AttitudeData.PolarResult result = att.toPolar();
            bubbleView.setTilt(result.length, result.angleDegrees);
            verticalText.setText(AngleConverter.formatAngle(result.angleDegrees, AngleConverter.AngleFormat.DEG, 6));
            horizontalText.setText(AngleConverter.formatAngle(result.length, AngleConverter.AngleFormat.DEG, 6));
        }
    }

    @Override
    public void onPose(GeoPose pose) {
        if (rootView != null) {
            bubbleView.setTilt(pose.getTiltAngle(), pose.getAzimuth());
            verticalText.setText(AngleConverter.formatAngle(pose.getAzimuth(), AngleConverter.AngleFormat.DMS, 6));
            horizontalText.setText(AngleConverter.formatAngle(pose.getTiltAngle(), AngleConverter.AngleFormat.DMS, 6));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.cbjz_horizon_coorect, container, false);
        horizontalText =  rootView.findViewById(R.id.tv_h);
        verticalText = rootView.findViewById(R.id.tv_v);
        bubbleView = rootView.findViewById(R.id.iv_target);
        Button btn = rootView.findViewById(R.id.btn_l);
        btn.setOnClickListener(new LevelButtonListener(this));

        return rootView;
    }

}
