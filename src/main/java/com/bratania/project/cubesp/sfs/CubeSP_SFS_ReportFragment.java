/*
 * Fills the report screen with counts read from the project database, each zero-padded to five
 * digits. These are all stakeouts, all input points, their difference as the points still to do,
 * and the count that findPointsByTime returns for the shared project data. updateStatus does this
 * work and runs both when the view is created and on every resume. The numbers and the optional
 * status image are therefore refreshed each time the screen returns.
 */
package com.bratania.project.cubesp.sfs;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bratania.cube.v5.R;
import com.bratania.project.ProjectManager;
import com.bratania.project.data.PointType;

import app.survey.db.PointQueries;
import app.survey.db.TeltanexTable;
import app.files.SqliteHelper;
import app.project.MainController;

import java.io.File;

import text.StringFormat;

/**
 * Shows teltanex and point counts and an optional status image for the current project.
 */
public class CubeSP_SFS_ReportFragment extends BaseSfsFragment
{



	@BindView(R.id.sfs_tv_report_allpoints)
	TextView tvReportAllPts;

	@BindView(R.id.sfs_tv_report_allscrew)
	TextView tvReportAllScrews;

	@BindView(R.id.sfs_tv_report_sessionscrew)
	TextView tvReportCurrScrews;

	@BindView(R.id.sfs_tv_report_pointstofinish)
	TextView tvReportRemainingPts;

	@BindView(R.id.img_report_status_prj)
	ImageView imgReportStatus;



	/**
	 * Stores the wizard step in the inherited state field without refreshing the display.
	 */
	@Override
	protected void setState(WizardStepBuilder.WizardStep state)
	{
		this.state = state;
	}



	/**
	 * Synchronized so that two refreshes cannot interleave their writes to the views. It returns
	 * early while the views are unbound, because they are bound only in onCreateView.
	 */
	private synchronized void updateStatus ()
	{
		if ( tvReportAllScrews == null )
		{
			return;
		}

		SqliteHelper db = MainController.getInstance ().getDatabase ();
		int iStks = TeltanexTable.countStakeouts (db);
		int iPnts = PointQueries.countPointsByType (db, PointType.POINT_TYPE_INPUT);

		tvReportAllScrews.setText (StringFormat.format("%05d", iStks));
		tvReportAllPts.setText (StringFormat.format("%05d", iPnts));
		// The points not screwed yet: the input-point count minus the teltanex count, for example 120
		// points and 45 stakeouts show 00075.
		tvReportRemainingPts.setText (StringFormat.format("%05d", iPnts - iStks));

		// iStks is reused here for the count from findPointsByTime, which is called with a null
		// second argument and the screw activity's shared project data.
		iStks = TeltanexTable.findPointsByTime (db, null, CubeSP_SFS_ScrewActivity.getSharedProjectData ());
		tvReportCurrScrews.setText (StringFormat.format("%05d", iStks));

		// The status image is optional. When reportstatus.png is missing from the project folder,
		// the ImageView keeps whatever it showed before.
		String sImg = ProjectManager.getInstance ().getProjectPath () + File.separator + "reportstatus.png";
		if ( new File (sImg).exists () )
		{
			Bitmap bt = BitmapFactory.decodeFile (sImg);
			imgReportStatus.setImageBitmap (bt);
		}


	}




	@Override
	public void onCreate (Bundle savedInstanceState)
	{
		super.onCreate (savedInstanceState);
		getArguments ();
	}



	@Override
	public View onCreateView (LayoutInflater inflater, ViewGroup container,
				  Bundle savedInstanceState)
	{
		View rootView = inflater.inflate (R.layout.cubesp_sfs_fragment_report, container, false);
		ButterKnife.bind (this, rootView);

		updateStatus ();

		return rootView;
	}



	@Override
	public void onResume ()
	{
		super.onResume ();

		updateStatus ();
	}



	@Override
	public boolean consumeBack (boolean forced)
	{
		return true;
	}



}
