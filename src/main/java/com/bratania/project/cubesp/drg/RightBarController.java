/*
 * Replaces the side panel toggle's right-bar behaviour. Opening shows the position bar in place of
 * the level bar, and closing swaps them back.
 */
package com.bratania.project.cubesp.drg;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageButton;

import app.activity.AppHelper;
import app.survey.buttons.SidePanelToggle;

import com.bratania.cube.v5.R;
import com.bratania.survey.BaseSurveyActivity;

/**
 * The constructor requires the activity to be a CubeSP_SFS drg main survey activity, because it
 * casts to that type.
 */
public class RightBarController extends SidePanelToggle {
	protected CubeSP_DRG_MainSurveyActivity surveyActivity;

	public RightBarController(BaseSurveyActivity activity, String id) {
		super(activity, id);
		this.surveyActivity = (CubeSP_DRG_MainSurveyActivity) activity;
	}

	@Override
	protected void updateRightBar() {
		// The activity is held weakly, so once it is gone the update does nothing.
		final BaseSurveyActivity baseActivity = activityRef.get();
		if (baseActivity == null)
			return;

		ImageButton toggle = (ImageButton) baseActivity.findViewById(R.id.btnRightBar);
		if (toggle != null) {
			Drawable image = null;
			// The toggle image shows button_down1 while the bar is open and button_up1 while it is
			// closed.
			Bitmap bitmap = AppHelper.loadBitmap(baseActivity, rightOpen ? R.drawable.button_down1 : R.drawable.button_up1);
			image = new BitmapDrawable(baseActivity.getResources(), bitmap);
			toggle.setImageDrawable(image);
		}

		View panel = baseActivity.findViewById(R.id.rightBar);
		if (panel != null) {
			// The generic right bar is always hidden, and the position bar takes its place.
			panel.setVisibility(View.GONE);
			if (surveyActivity != null) {
				// The position bar and the level bar always have opposite visibility: open shows
				// the positions, closed shows the level bar.
				surveyActivity.setViewVisibility(R.id.ll_positionbar, rightOpen ? View.VISIBLE : View.GONE);
				View levelBar = baseActivity.findViewById(R.id.levelBar);
				if (levelBar != null) {
					levelBar.setVisibility(rightOpen ? View.GONE : View.VISIBLE);
				}
			}
		}
	}

}
