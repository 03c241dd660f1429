/*
 * When clicked, imports the activity's data file through ProjectManager and then the RTK file,
 * reading both paths from the activity at click time.
 */
package com.bratania.project;

import android.content.DialogInterface;

class ImportRtkConfirmListener implements DialogInterface.OnClickListener
{
	final ProjectImportRtkFileActivity activity;
	
	ImportRtkConfirmListener(ProjectImportRtkFileActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		ProjectManager.getInstance().importDataFile(activity.fullDataFileName, null, 0, 100);
		activity.importRtkFile(activity.rtkFilePath);		
	}

}
