/*
 * Click listener whose constructor and onClick both do nothing, so this choice starts no import.
 */
package com.bratania.project;

import android.content.DialogInterface;

class ImportRtkCancelListener implements DialogInterface.OnClickListener
{

	ImportRtkCancelListener(ProjectImportRtkFileActivity activity)
	{
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
	}

}
