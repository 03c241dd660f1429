/*
 * Stores a measured point from the current GNSS solution snapshot, named by the current time and
 * given a cursor one past the newest listed point. It then selects the first row of the activity's
 * position list.
 */
package com.bratania.project.cubesp.drg;

import android.text.format.DateFormat;

import com.bratania.project.data.PointLayer;
import com.bratania.project.data.SurveyPoint;

import gnss.solution.SessionHandle;
import gnss.solution.SolutionManager;

import app.survey.buttons.MeasureButtonListener;

import java.lang.ref.WeakReference;
import java.util.Date;

/** CubeSP专用打点接口 */
public class StakePointSaver extends MeasureButtonListener {

	/**
	 * Held weakly so a pending measurement does not keep a destroyed activity alive; storing is
	 * skipped when it has been collected.
	 */
	WeakReference<CubeSP_DRG_MainSurveyActivity> activityRef2;

	public StakePointSaver(CubeSP_DRG_MainSurveyActivity sv, boolean fakeRelease) {
		super(sv, fakeRelease);
		activityRef2 = new WeakReference<CubeSP_DRG_MainSurveyActivity>(sv);
	}

	/**
	 * The snapshot is taken under the solution manager's traced lock, and the trace is always
	 * ended in the finally block, even if taking the snapshot throws.
	 */
	@Override
	public void storeTeltanexPoint() {
		CubeSP_DRG_MainSurveyActivity activity = activityRef2.get();
		if (activity == null) return;

		SessionHandle session = SolutionManager.getSharedInstance();
		SurveyPoint sp1;
		try {
			sp1 = ((SolutionManager) session).lockWithTrace("DoStoreCubeSPStakePoint()").getSnapshot().toProjectPoint();
		} finally {
			((SolutionManager) session).profiler.endTrace("DoStoreCubeSPStakePoint()");
		}
		sp1.setSymbol(activity.getPointSymbol());
		// Index 0 of the adapter's descending-by-name list is the newest point, which is the one
		// whose cursor is continued.
		SurveyPoint p_drg = activity.pointAdapter.positions.size() == 0 ? null : activity.pointAdapter.positions.getPoint(0);
		// Cursor numbering starts at 0 for an empty list; otherwise it is the newest point's
		// cursor plus one, e.g. 7 becomes 8.
		int currCursor = (p_drg == null) ? 0 : p_drg.getCursorPosition() + 1;
		sp1.setCursorPosition(currCursor);
		// The timestamp name is what the adapter's comparator sorts on, so points stored within
		// the same second get equal names.
		sp1.setPointName(DateFormat.format("yyyyMMddHHmmss", new Date()).toString());

		PointLayer.getInstance().addPoint(sp1, false, false);
		// Selects the first row without scrolling the list.
		activity.pointAdapter.selectPosition(0);
	}

}
