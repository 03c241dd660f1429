/*
 * Shows the compass calibration screen and, as soon as it is created, runs a CompassCalibTask
 * inside a long-operation dialog that shows the move-on message.
 */
package com.bratania.project.cubesp.sfs;

import android.os.Bundle;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bratania.base.GeoBaseActivity;
import com.bratania.base.LongOpDialog;
import com.bratania.cube.v5.R;

/** 电子罗盘校正窗口 */
public class CubeSP_SFS_CompassCalibActivity extends GeoBaseActivity {
	/**
	 * Filled by ButterKnife.bind in onCreate through the generated view binding.
	 */
	@BindView(R.id.iv_bg_compasscalib)
	ImageView ivBackground;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.cubesp_sfs_activity_compass_calib);
		// Binding has to follow setContentView, because the image view is looked up in the decor
		// view.
		ButterKnife.bind(this, getWindow().getDecorView());

		// The task starts at once on creation, so there is no separate start step.
		LongOpDialog.showMessage(this, getString(R.string.cubesp_sfs_compasscalib_moveon), new CompassCalibTask(this), true, false);
	}

}
