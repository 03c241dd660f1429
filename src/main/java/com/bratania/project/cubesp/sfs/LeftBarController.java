/*
 * Keeps the left bar toggle button and the screw activity's own side panel in step with the
 * inherited leftOpen flag, while the standard left bar view is always hidden.
 */
package com.bratania.project.cubesp.sfs;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageButton;

import app.activity.AppHelper;
import app.survey.buttons.SidePanelToggle;

import com.bratania.cube.v5.R;
import com.bratania.survey.BaseSurveyActivity;

public class LeftBarController extends SidePanelToggle {
	
	protected CubeSP_SFS_ScrewActivity screwActivity;

	public LeftBarController(BaseSurveyActivity a, String action) {
		super(a, action);
		
		// The cast requires a CubeSP_SFS_ScrewActivity; any other activity type throws
		// ClassCastException here.
		screwActivity = (CubeSP_SFS_ScrewActivity)a;
	}

	@Override
	protected void updateLeftBar() {
		BaseSurveyActivity a = activityRef.get();
		if (a == null)
			return;
		
		ImageButton btnLeftBar = (ImageButton) a.findViewById(R.id.btnLeftBar);
		if (btnLeftBar != null) {
			// Open shows button_down1, closed shows button_up1.
			Bitmap bmp = AppHelper.loadBitmap(a, leftOpen
					? R.drawable.button_down1 : R.drawable.button_up1);
			btnLeftBar.setImageDrawable(new BitmapDrawable(a.getResources(), bmp));
		}
		if (a.findViewById(R.id.leftBar) != null)
		{
			a.findViewById(R.id.leftBar).setVisibility(View.GONE);
			if (screwActivity != null)
				screwActivity.setViewVisibility(R.id.ll_cubesp_sfs_leftbar, leftOpen ? View.VISIBLE : View.GONE);
		}
	}

}
