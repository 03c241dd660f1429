package com.bratania.survey.fragment;

import com.bratania.survey.WorkMode;

/**
 * Told by the survey screen when its work mode changes (MainSurveyActivity.setWorkMode).
 */
public interface WorkModeListener {
    void onWorkModeChanged(WorkMode mode);
}
