/*
 * Dialog button handler that opens the new-scan-area screen, but only when ensureStationDefined
 * returns true; otherwise the click does nothing here.
 */
package com.bratania.survey.tps;

import android.content.DialogInterface;
import android.content.Intent;

import com.bratania.survey.MainSurveyActivity;

class NewScanAreaClickListener implements DialogInterface.OnClickListener
{
	final TSRoboGriddedScanMenuActivity activity;

	NewScanAreaClickListener(final TSRoboGriddedScanMenuActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void onClick(final DialogInterface dialog, final int which)
	{
		if (MainSurveyActivity.ensureStationDefined(this.activity))
		{
			final Intent intent = new Intent(this.activity, TSRoboNewScanAreaActivity.class);
			this.activity.startActivity(intent);
		}
	}
}
