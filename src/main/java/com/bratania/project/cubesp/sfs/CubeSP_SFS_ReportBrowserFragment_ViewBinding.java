/*
 * Binds the fragment's report ListView by id into mListViewReports. No listeners are attached
 * here, so unbind has nothing to release and leaves the field set.
 */
package com.bratania.project.cubesp.sfs;

import android.view.View;
import android.widget.ListView;

import butterknife.Unbinder;

import com.bratania.cube.v5.R;

import binding.ViewFinder;

public class CubeSP_SFS_ReportBrowserFragment_ViewBinding implements Unbinder
{



	public CubeSP_SFS_ReportBrowserFragment_ViewBinding (CubeSP_SFS_ReportBrowserFragment target, View source)
	{
		target.mListViewReports = ViewFinder.castView (ViewFinder.findRequiredView (source, R.id.listViewReports, "field 'mListViewReports'"), R.id.listViewReports, "field 'mListViewReports'", ListView.class);
	}

    @Override
    public void unbind() {
    }
}
