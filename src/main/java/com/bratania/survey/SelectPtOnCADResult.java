/*
 * On an OK result with data, stores a copy of the returned intent on the activity and refreshes
 * its selected-item label. Other results change nothing.
 */
package com.bratania.survey;

import android.app.Activity;
import android.content.Intent;

import com.bratania.base.ActivityResultHandler;

class SelectPtOnCADResult extends ActivityResultHandler 
{
	final SelectPtOnCADViewActivity activity;
	
	SelectPtOnCADResult(SelectPtOnCADViewActivity activity)
	{
		this.activity = activity;
	}
	
	@Override
	public void dispatchResult(int resultCode, Intent data) 
	{
		if (resultCode == Activity.RESULT_OK) do
		{
			if (data == null) break;
			
			activity.selectedIntent = (Intent)data.clone();
			Intent intent = activity.selectedIntent;
			activity.updateSelectedLabel();
			
		} while (false);	
	}

}
