/*
 * Fills the calibration activity's background image field from a source view.
 */
package com.bratania.project.cubesp.sfs;

import android.view.View;
import android.widget.ImageView;

import binding.ViewFinder;
import butterknife.Unbinder;

import com.bratania.cube.v5.R;

public class CubeSP_SFS_CompassCalibActivity_ViewBinding implements Unbinder {
	public CubeSP_SFS_CompassCalibActivity_ViewBinding(CubeSP_SFS_CompassCalibActivity target, View source) {
		// Fails through ViewFinder when the view is absent or not an ImageView, since the view is
		// required.
		target.ivBackground = ViewFinder.castView(ViewFinder.findRequiredView(source, R.id.iv_bg_compasscalib, "field 'ivBackground'"), R.id.iv_bg_compasscalib, "field 'ivBackground'",
				ImageView.class);
	}

    /**
     * Nothing is released, so the target keeps its view reference after unbinding.
     */
    @Override
    public void unbind() {
    }
}
