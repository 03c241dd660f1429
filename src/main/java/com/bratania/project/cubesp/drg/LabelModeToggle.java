/*
 * Sets point labels to show their index when constructed, and each toggle switches labels between
 * showing nothing and showing the index, then redraws the survey panel.
 */
package com.bratania.project.cubesp.drg;

import com.bratania.cube.config.DisplayConfig;
import com.bratania.cube.config.PtLabelMode;
import com.bratania.survey.BaseSurveyActivity;

import app.survey.buttons.FakePosListener;

public class LabelModeToggle extends FakePosListener {

	/**
	 * Held as the concrete survey activity so the panel can be redrawn after a change; the
	 * constructor fails with a ClassCastException for any other activity type.
	 */
	CubeSP_DRG_MainSurveyActivity surveyActivity;

	public LabelModeToggle(BaseSurveyActivity activity) {
		super(activity);
		this.surveyActivity = (CubeSP_DRG_MainSurveyActivity) activity;
		DisplayConfig.getInstance().setPtLabelMode(PtLabelMode.PTLABEL_SHOWIDX);
	}

	@Override
	public void togglePointNames() {
		PtLabelMode mode = DisplayConfig.getInstance().getPtLabelMode();
		// Only an exact PTLABEL_SHOWNOTHING becomes PTLABEL_SHOWIDX; any other current mode,
		// including modes set elsewhere, becomes PTLABEL_SHOWNOTHING.
		mode = (mode == PtLabelMode.PTLABEL_SHOWNOTHING) ? PtLabelMode.PTLABEL_SHOWIDX : PtLabelMode.PTLABEL_SHOWNOTHING;
		DisplayConfig.getInstance().setPtLabelMode(mode);
		// The new mode only appears on screen once the draw panel is refreshed.
		surveyActivity.refreshDrawPanel();
	}

}
