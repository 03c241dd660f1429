/*
 * Hooks the screw activity into teltanex undo: removals go through the base listener and then
 * refresh the activity's point totals, and undoLastTeltanex finds the newest record, resolves its
 * two survey points and asks for confirmation before removing them.
 */
package com.bratania.project.cubesp.sfs;

import android.widget.Toast;

import app.project.MainController;
import app.survey.db.TeltanexTable;
import app.survey.buttons.FakePosListener;

import com.bratania.cube.DialogHelper;
import com.bratania.cube.v5.R;
import com.bratania.project.data.PointLayer;
import com.bratania.project.data.SurveyPoint;
import com.bratania.survey.BaseSurveyActivity;

import teltanex.TeltanexRecord;

/**
 * Teltanex undo for the screw activity, which refreshes the point totals after a removal.
 */
public class TeltanexUndoHandler extends FakePosListener {
	protected CubeSP_SFS_ScrewActivity screwActivity;

	public TeltanexUndoHandler(BaseSurveyActivity a) {
		super(a);
		// Requires a CubeSP_SFS_ScrewActivity; another activity type fails the cast.
		screwActivity = (CubeSP_SFS_ScrewActivity)a;
	}

	@Override
	public void removeTeltanexPoints(final SurveyPoint ptA, final TeltanexRecord stake,
			final SurveyPoint ptB, final boolean forward) {
		super.removeTeltanexPoints(ptA, stake, ptB, forward);
		screwActivity.updateTotalPointsStatus();
	}

	@Override
	public void undoLastTeltanex(final boolean direction) {
		if (screwActivity == null)
			return;
		
		// Only the most recent teltanex record can be undone.
		final TeltanexRecord record = TeltanexTable
				.getLatest(MainController.getInstance().getDatabase());
		if (record == null) {
			screwActivity.showToastResource(R.string.stkerr_nostkrecordtoundo, Toast.LENGTH_SHORT, false);
		} else {
			// The two points are looked up by the record target's createTime and updateTime
			// values, and are captured together with the record when the dialog opens.
			final SurveyPoint ptA = PointLayer.getInstance().getPointById2(
					record.target.createTime);
			final SurveyPoint ptB = PointLayer.getInstance().getPointById2(
					record.target.updateTime);

			String s = screwActivity.getString(R.string.cubesp_sfs_stkask_undothisptstakeout);
			DialogHelper.showYesNoTextWithCancel(screwActivity, s,
					new Runnable() {

						@Override
						public void run() {
							// Calls the overridden removeTeltanexPoints, so the totals refresh
							// after the removal.
							removeTeltanexPoints(ptA, record, ptB, direction);
						}

					}, null);
		}
	}
}
