/*
 * Binds the report fragment's four count TextViews and its status ImageView by id into the
 * fragment's fields, casting each one to its declared type. No listeners are attached, so unbind
 * has nothing to undo and the fields stay set.
 */
package com.bratania.project.cubesp.sfs;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;

import com.bratania.cube.v5.R;

import binding.ViewFinder;

public class CubeSP_SFS_ReportFragment_ViewBinding implements Unbinder
{



	/**
	 * source must hold the inflated report layout. Each field is looked up and cast with the same
	 * id and description string, so a changed id has to be edited in both calls.
	 */
	public CubeSP_SFS_ReportFragment_ViewBinding (CubeSP_SFS_ReportFragment target, View source)
	{
		target.tvReportAllPts = ViewFinder.castView (ViewFinder.findRequiredView (source, R.id.sfs_tv_report_allpoints, "field 'tvReportAllPts'"), R.id.sfs_tv_report_allpoints, "field 'tvReportAllPts'", TextView.class);
		target.tvReportAllScrews = ViewFinder.castView (ViewFinder.findRequiredView (source, R.id.sfs_tv_report_allscrew, "field 'tvReportAllScrews'"), R.id.sfs_tv_report_allscrew, "field 'tvReportAllScrews'", TextView.class);
		target.tvReportCurrScrews = ViewFinder.castView (ViewFinder.findRequiredView (source, R.id.sfs_tv_report_sessionscrew, "field 'tvReportCurrScrews'"), R.id.sfs_tv_report_sessionscrew, "field 'tvReportCurrScrews'", TextView.class);
		target.tvReportRemainingPts = ViewFinder.castView (ViewFinder.findRequiredView (source, R.id.sfs_tv_report_pointstofinish, "field 'tvReportRemainingPts'"), R.id.sfs_tv_report_pointstofinish, "field 'tvReportRemainingPts'", TextView.class);
		target.imgReportStatus = ViewFinder.castView (ViewFinder.findRequiredView (source, R.id.img_report_status_prj, "field 'imgReportStatus'"), R.id.img_report_status_prj, "field 'imgReportStatus'", ImageView.class);
	}

    @Override
    public void unbind() {
    }
}
