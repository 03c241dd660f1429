/*
 * View click listener that finishes the survey calculation screen it holds; it keeps no other
 * state.
 */
package com.bratania.tools;

// Close button listener
public final class SurveyCloseListener implements android.view.View.OnClickListener {
    public final ToolsSurveyCalculateActivity activity;

    public SurveyCloseListener(ToolsSurveyCalculateActivity a) { activity = a; }

    @Override
    public final void onClick(android.view.View v) {
        activity.finish();
    }
}
